/*
 * Two steps run in order. initNative loads through MMAdFeed and passes the first ad of a non-empty
 * list to showNative. showNative builds the view, adds it to the container and then registers it
 * with the ad; only after that is onAdReady sent. Icon and main image arrive later from two
 * ImageLoadTask threads. The close listener, the image setters and the interaction and video
 * listeners get the feed, container or activity they need through fields set right after each is
 * constructed.
 */
package com.hn.union.miad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hn.union.ad.sdk.Ut;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads one Xiaomi native ad for feed's adPosId and shows it as a plain view in the container:
 * icon, title, close, description and main image. The load's outcome goes to the listener handed
 * in; the ad's own events go to feed's listener through FeedInteractionListener.
 */
class FeedOther {
    Feed feed;

    void initNative(final Activity activity, final ViewGroup container, JSONObject params, final IHNAdListener listener) {
        // onCreate is called before load, on a fresh MMAdFeed for each call.
        MMAdFeed adFeed = new MMAdFeed(activity, feed.adPosId);
        adFeed.onCreate();
        adFeed.load(new MMAdConfig(), new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> list) {
                // Only the first ad of the list is used. An empty or null list ends with the
                // no-fill failure, and nothing is added to the container.
                if (list == null || list.size() <= 0) {
                    listener.onAdFailed(new HNAdError("无广告填充."));
                    return;
                }
                // The view is already in the container and registered when onAdReady fires, so the
                // listener can rely on it being placed.
                showNative(activity, container, list.get(0));
                listener.onAdReady();
            }

            @Override
            public void onFeedAdLoadError(MMAdError error) {
                // The message is the native-error prefix, the code, two spaces, two dashes, two
                // spaces and the message. For example, code -2 with "empty tag id" gives the
                // prefix followed by "-2  --  empty tag id".
                listener.onAdFailed(new HNAdError("原生广告错误:" + error.errorCode + "  --  " + error.errorMessage));
            }
        });
    }

    private void showNative(Activity activity, ViewGroup container, MMFeedAd ad) {
        // The layout is a white column. Its header row holds a 40 dp icon, the title and a 25 dp
        // close square. Below the header come the description and the main image.
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = Ut.dip2px(activity, 40);
        ImageView icon = new ImageView(activity);
        header.addView(icon, iconSize, iconSize);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        title.setTextColor(Color.BLACK);
        // A width of 0 with weight 1 makes the title take all the width that the icon and close
        // button leave.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.CENTER);
        int closeSize = Ut.dip2px(activity, 25);
        header.addView(close, closeSize, closeSize);
        view.addView(header);
        TextView description = new TextView(activity);
        description.setText(ad.getDescription());
        description.setTextColor(Color.DKGRAY);
        view.addView(description);
        ImageView image = new ImageView(activity);
        // With adjustViewBounds and WRAP_CONTENT height, the full-width image takes a height that
        // follows the picture's aspect ratio once it loads.
        image.setAdjustViewBounds(true);
        view.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each image loads on its own thread, and the views stay empty until then. FeedTest checks
        // that a load that fails leaves the ImageView as it was.
        FeedImageSetter iconSetter = new FeedImageSetter();
        iconSetter.imageView = icon;
        new ImageLoadTask(ad.getIconUrl(), iconSetter).start();
        FeedImageSetterAlt imageSetter = new FeedImageSetterAlt();
        imageSetter.imageView = image;
        new ImageLoadTask(ad.getImageUrl(), imageSetter).start();

        // The close button is not in the list passed to registerView, so tapping it reaches only
        // FeedCloseListener and is never reported to the ad as a click.
        FeedCloseListener closeListener = new FeedCloseListener();
        closeListener.adContainer = container;
        closeListener.feed = feed;
        close.setOnClickListener(closeListener);

        // The view goes after any children the container already holds, so it is the last child.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FeedInteractionListener interactionListener = new FeedInteractionListener();
        interactionListener.adContainer = container;
        interactionListener.feed = feed;
        FeedVideoListener videoListener = new FeedVideoListener();
        videoListener.activity = activity;
        videoListener.feed = feed;
        // The view is registered only after it has been added to the container. Only these four
        // children are clickable for the ad; the header row and the close button are not.
        ad.registerView(view, Arrays.<View>asList(icon, title, description, image), interactionListener, videoListener);
    }
}
