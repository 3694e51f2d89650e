/*
 * Asserts nothing and only prints. Listener events appear on standard out as the looper runs them.
 * print then walks the container depth first, one line per view. Each line gives the view's class,
 * its layout width and height, its left and bottom margins where the params carry margins, its
 * visibility and any TextView text.
 */
package com.hn.union.miad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, as the README's start command runs it: shows a Feed for -DadPosId with the
 * params JSON in -Dparams, runs the main looper for a few seconds, then prints the container.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedExample {
    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so views can be attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup container = new RelativeLayout(activity);
        activity.setContentView(container);
        Feed feed = new Feed();
        // Without properties, adPosId is empty and params is an empty object. Params that are not
        // valid JSON throw here and end the run.
        feed.show(activity, container, System.getProperty("adPosId", ""), new JSONObject(System.getProperty("params", "{}")),
                new IHNAdListener() {
                    public void onAdFailed(HNAdError error) { System.out.println("onAdFailed: " + error); }
                    public void onAdShow() { System.out.println("onAdShow"); }
                    public void onAdReward() { System.out.println("onAdReward"); }
                    public void onAdDismissed() { System.out.println("onAdDismissed"); }
                    public void onAdClick() { System.out.println("onAdClick"); }
                    public void onAdReady() { System.out.println("onAdReady"); }
                });
        // Advances the main looper clock by five seconds and runs the tasks that fall due. Images
        // from worker threads show only if they were posted by then.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        print(container, "");
    }

    private static void print(View view, String indent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only left and bottom margins are printed, and only for params that carry margins.
        String margins = params instanceof ViewGroup.MarginLayoutParams
                ? " margins l" + ((ViewGroup.MarginLayoutParams) params).leftMargin + " b" + ((ViewGroup.MarginLayoutParams) params).bottomMargin : "";
        String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Width and height are printed as raw layout values, so -1 means MATCH_PARENT and -2
        // WRAP_CONTENT.
        System.out.println(indent + view.getClass().getSimpleName() + " " + params.width + "x" + params.height + margins + " " + visibility + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting indents by two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
