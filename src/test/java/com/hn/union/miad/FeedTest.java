/*
 * Drives Feed and its helpers under Robolectric. Every MMAdSdk answer is posted to the main
 * looper, and MMAdSdk.failNext makes one named step fail once. Each test calls load, show,
 * setVisibility, initControlParam or onResume, idles the main looper so the posted answers run,
 * and then compares the ordered listener events, the views under container, the CTR counters or
 * the lines captured by ShadowLog.
 */
package com.hn.union.miad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private Activity activity;
    private RelativeLayout container;
    /**
     * Keeps the events in order. A failure is recorded with its error's text, so messages are
     * compared exactly.
     */
    private final List<String> events = new ArrayList<>();
    private final IHNAdListener listener = new IHNAdListener() {
        public void onAdFailed(HNAdError error) { events.add("onAdFailed " + error); }
        public void onAdShow() { events.add("onAdShow"); }
        public void onAdReward() { events.add("onAdReward"); }
        public void onAdDismissed() { events.add("onAdDismissed"); }
        public void onAdClick() { events.add("onAdClick"); }
        public void onAdReady() { events.add("onAdReady"); }
    };

    @Before
    public void setUp() {
        // Entry, MMAdSdk and GlobalControlMgr keep their state in statics that outlive one test,
        // so each test resets init, tracking, any pending failure and the counters.
        Entry.initialized = false;
        Entry.trackEnabled = true;
        MMAdSdk.failNext("");
        GlobalControlMgr.ctrData.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
    }

    /**
     * A single idle lets the posted init answer and load answer run before the caller asserts.
     */
    private Feed load(String adPosId, String params) throws Exception {
        Feed feed = new Feed();
        feed.load(activity, container, adPosId, new JSONObject(params), listener);
        idle();
        return feed;
    }

    private Feed show(String params) throws Exception {
        Feed feed = new Feed();
        feed.show(activity, container, "pos", new JSONObject(params), listener);
        idle();
        return feed;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling each time so results that
        // worker threads post get run. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The template view that the ad rendered into feedLayout, beside the close button. */
    private static LinearLayout rendered(Feed feed) {
        return (LinearLayout) feed.feedLayout.getChildAt(1);
    }

    @Test
    public void loadPreloadsATemplateAd() throws Exception {
        Feed feed = load("pos", "{}");
        // load alone reports ready but not shown.
        assertEquals(List.of("onAdReady"), events);
        assertTrue(feed.isReady());
        assertSame(feed.feedLayout, container.getChildAt(0));
        // feedLayout holds only the close button until an ad is shown.
        assertEquals(1, feed.feedLayout.getChildCount());
    }

    @Test
    public void loadFailuresReachTheListener() throws Exception {
        // "fill" makes the SDK answer with an empty list, which gives the no-fill message.
        MMAdSdk.failNext("fill");
        Feed noFill = load("pos", "{}");
        assertEquals(List.of("onAdFailed 无广告填充."), events);
        assertFalse(noFill.isReady());

        events.clear();
        // An empty tag id gives error -2, reported with the template-error prefix.
        Feed error = load("", "{}");
        assertEquals(List.of("onAdFailed 模板广告错误:-2  --  empty tag id"), events);
        assertFalse(error.isReady());
        // Failed loads leave nothing in the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void initRunsOncePerProcessAndRetriesAfterAFailure() throws Exception {
        MMAdSdk.failNext("init");
        // A failed init answers the load with the SDK's message and leaves initialized false, so
        // the next load retries.
        load("pos", "{}");
        assertEquals(List.of("onAdFailed sdk init failed"), events);
        assertFalse(Entry.initialized);

        events.clear();
        // Both loads are issued before one idle. The second joins the pending init, and both then
        // report ready.
        new Feed().load(activity, container, "pos", new JSONObject(), listener);
        new Feed().load(activity, container, "pos", new JSONObject(), listener);
        idle();
        assertEquals(List.of("onAdReady", "onAdReady"), events);

        events.clear();
        // Once init has succeeded, Entry answers at once without calling MMAdSdk.init, so this
        // pending init failure is never consumed and the load succeeds.
        MMAdSdk.failNext("init");
        load("pos", "{}");
        assertEquals(List.of("onAdReady"), events);
    }

    @Test
    public void showRendersTheAdAndReportsItsClickAndDismiss() throws Exception {
        // A width of 50 percent and an aspect ratio of 2 give a width of half the screen and a
        // height of half that width. On a 320 px screen that is 160 by 80, hence the expected
        // widthPixels / 2 and widthPixels / 4.
        Feed feed = show("{\"width_size_percent\":\"50\",\"aspect_ratio\":\"2\"}");
        assertEquals(List.of("onAdReady", "onAdShow"), events);
        LinearLayout ad = rendered(feed);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels / 2, ad.getLayoutParams().width);
        assertEquals(metrics.widthPixels / 4, ad.getLayoutParams().height);

        // Clicking the rendered view's first child reports a click; clicking its second child
        // dismisses the ad and empties the container.
        ad.getChildAt(0).performClick();
        idle();
        assertEquals("onAdClick", events.get(2));
        ad.getChildAt(1).performClick();
        idle();
        assertEquals(List.of("onAdReady", "onAdShow", "onAdClick", "onAdDismissed"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void showFailuresClearTheContainer() throws Exception {
        // A render failure still comes after onAdReady, because the load succeeded first.
        MMAdSdk.failNext("render");
        show("{}");
        assertEquals(List.of("onAdReady", "onAdFailed 渲染失败"), events);
        assertEquals(0, container.getChildCount());

        events.clear();
        MMAdSdk.failNext("error");
        show("{}");
        // Error -3 uses the template-error prefix. Both failures leave the container empty.
        assertEquals(List.of("onAdReady", "onAdFailed 模板广告错误:-3  --  ad error"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void paramsPlaceTheAd() throws Exception {
        // On a 320 by 480 screen, the width is 160 and the height is 80. x_offset_percent 50 gives
        // leftMargin (320 - 160) * 0.5 = 80, and y_offset_percent 10 gives bottomMargin (480 - 80)
        // * 0.1 = 40. adPosition 2 aligns to the parent's right and not its left, and hbFeedDebug
        // gives feedLayout the asserted solid background.
        Feed feed = load("pos", "{\"width_size_percent\":\"50\",\"aspect_ratio\":\"2\",\"x_offset_percent\":\"50\","
                + "\"y_offset_percent\":\"10\",\"adPosition\":\"2\",\"hbFeedDebug\":true}");
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels / 2;
        int height = width / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feed.feedLayout.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals((int) ((metrics.widthPixels - width) * 0.5f), params.leftMargin);
        assertEquals((int) ((metrics.heightPixels - height) * 0.1f), params.bottomMargin);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(Color.parseColor("#ff523652"), ((ColorDrawable) feed.feedLayout.getBackground()).getColor());
    }

    @Test
    public void closeButtonShowsAfterItsDelayAndDismisses() throws Exception {
        // closeBtnDelayDisplayTime 3 keeps the close button invisible at 2.9 s and shows it at 3.0
        // s.
        Feed feed = load("pos", "{\"closeBtnDelayDisplayTime\":3}");
        View close = feed.feedLayout.getChildAt(0);
        assertEquals("×", ((TextView) close).getText().toString());
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, close.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Closing reports only onAdDismissed, with no click, and removes everything from the
        // container.
        close.performClick();
        idle();
        assertEquals(List.of("onAdReady", "onAdDismissed"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void setVisibilityShowsOnceAndHides() throws Exception {
        Feed feed = load("pos", "{}");
        feed.setVisibility(true);
        idle();
        // A second show request while the ad is visible reports nothing more.
        feed.setVisibility(true);
        idle();
        assertEquals(List.of("onAdReady", "onAdShow"), events);
        assertEquals(View.VISIBLE, container.getVisibility());

        // Hiding sets the container to GONE, removes feedLayout and clears feed.visible.
        feed.setVisibility(false);
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertFalse(feed.visible);

        // Showing again loads anew, so a second ready and show follow and feedLayout is back as
        // the first child.
        feed.setVisibility(true);
        idle();
        assertSame(feed.feedLayout, container.getChildAt(0));
        assertEquals(List.of("onAdReady", "onAdShow", "onAdReady", "onAdShow"), events);
    }

    @Test
    public void iconRefreshesAfterTwoVisibleTicks() throws Exception {
        // With autoIconRefreshInterval 5, the first 5 s tick keeps the same view. The second tick
        // loads and shows a new one, which replaces the old view beside the close button, leaving
        // two children.
        Feed feed = load("pos", "{\"aspect_ratio\":\"1\",\"autoIconRefreshInterval\":5}");
        feed.setVisibility(true);
        idle();
        View first = rendered(feed);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertSame(first, rendered(feed));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of("onAdReady", "onAdShow", "onAdReady", "onAdShow"), events);
        assertTrue(first != rendered(feed));
        assertEquals(2, feed.feedLayout.getChildCount());
    }

    @Test
    public void onResumeFixesWebViewsNowAndTwoSecondsLater() throws Exception {
        Feed feed = load("pos", "{}");
        ShadowLog.clear();
        // The fix runs once at once and once more two seconds later; ten more seconds add no
        // further run.
        feed.onResume(activity);
        assertEquals(1, logged("fix ok."));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, logged("fix ok."));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2, logged("fix ok."));
    }

    @Test
    public void getFeedAdWithAnEmptyQueuePreloads() throws Exception {
        Feed feed = load("pos", "{}");
        feed.setVisibility(true);
        idle();
        // After a show, getFeedAd returns null and clears both visible and shown.
        assertNull(feed.getFeedAd());
        assertFalse(feed.visible || feed.shown);
        // The next idle delivers the preload that the empty queue started, as a third event.
        idle();
        assertEquals(List.of("onAdReady", "onAdShow", "onAdReady"), events);
    }

    @Test
    public void trackingReportsOnlyWhileEnabled() throws Exception {
        // One show reports ready, the vShow line with platform, version, type and position, and
        // then onShow, each exactly once.
        show("{}");
        assertEquals(1, logged("vOnReady pos"));
        assertEquals(1, logged("vShow miad 1.8.8.1 Feed pos"));
        assertEquals(1, logged("vOnShow pos"));

        ShadowLog.clear();
        Entry.trackEnabled = false;
        show("{}");
        // With tracking off, nothing at all is logged under the track tag.
        assertEquals(0, ShadowLog.getLogsForTag("HNAd.track").size());
    }

    private static long logged(String msg) {
        // Counts lines from every tag whose message ends with msg, so any other message with the
        // same ending also counts.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith(msg)).count();
    }

    /** The native view that FeedOther adds last to the container. */
    private ViewGroup nativeView(Feed feed, String params) throws Exception {
        // initControlParam starts a native load, and after one idle its view is the container's
        // last child.
        feed.initControlParam(new JSONObject(params));
        idle();
        return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void nativeAdShowsReportsAndEndsOnClickOrClose() throws Exception {
        Feed feed = load("pos", "{}");
        ViewGroup view = nativeView(feed, "{}");
        ViewGroup header = (ViewGroup) view.getChildAt(0);
        ImageView icon = (ImageView) header.getChildAt(0);
        ImageView image = (ImageView) view.getChildAt(2);
        // Title and description come from the served ad for tag "pos".
        assertEquals("Ad pos", ((TextView) header.getChildAt(1)).getText().toString());
        assertEquals("A native ad served for pos", ((TextView) view.getChildAt(1)).getText().toString());
        // The icon and image arrive from worker threads, so the test waits for them.
        waitFor(() -> icon.getDrawable() != null && image.getDrawable() != null);
        // The native load adds a second ready, and its show is counted as one Feed impression at
        // index 0.
        assertEquals(List.of("onAdReady", "onAdReady", "onAdShow"), events);
        assertEquals(1, GlobalControlMgr.ctrData.get(GlobalControlMgr.AdTypeCTR.Feed)[0]);

        // Clicking the image reports the click, counts it at index 1, then dismisses the ad and
        // empties the container.
        image.performClick();
        idle();
        assertEquals(List.of("onAdReady", "onAdReady", "onAdShow", "onAdClick", "onAdDismissed"), events);
        assertEquals(1, GlobalControlMgr.ctrData.get(GlobalControlMgr.AdTypeCTR.Feed)[1]);
        assertEquals(0, container.getChildCount());

        events.clear();
        header = (ViewGroup) nativeView(feed, "{}").getChildAt(0);
        // Header child 2 is the close button. It dismisses the ad without a click.
        header.getChildAt(2).performClick();
        idle();
        assertEquals(List.of("onAdReady", "onAdShow", "onAdDismissed"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeAdFailuresReachTheListener() throws Exception {
        Feed feed = load("", "{}");
        feed.initControlParam(new JSONObject());
        idle();
        // The event is at index 1 because the template load for the empty tag id failed first.
        assertEquals("onAdFailed 原生广告错误:-2  --  empty tag id", events.get(1));

        events.clear();
        feed = load("pos", "{}");
        MMAdSdk.failNext("fill");
        feed.initControlParam(new JSONObject());
        idle();
        // "fill" set after the template load empties only the native answer.
        assertEquals(List.of("onAdReady", "onAdFailed 无广告填充."), events);

        events.clear();
        MMAdSdk.failNext("error");
        nativeView(load("pos", "{}"), "{}");
        // This failure arrives in the error's own "code: message" form, not the prefixed one, and
        // leaves the container empty.
        assertEquals(List.of("onAdReady", "onAdReady", "onAdFailed -3: ad error"), events);
        assertEquals(0, container.getChildCount());

        events.clear();
        MMAdSdk.failNext("video");
        nativeView(load("pos", "{}"), "{}");
        // A video failure comes after onAdShow, because the view had already been shown.
        assertEquals(List.of("onAdReady", "onAdReady", "onAdShow", "onAdFailed -4: video error"), events);
    }

    @Test
    public void imageThatDoesNotLoadLeavesTheViewAsItWas() throws Exception {
        ImageView view = new ImageView(activity);
        Drawable before = new ColorDrawable(Color.RED);
        view.setImageDrawable(before);
        FeedImageSetter setter = new FeedImageSetter();
        setter.imageView = view;
        boolean[] done = new boolean[1];
        // A missing file makes ImageLoadTask deliver null. done records that the callback ran on
        // the main thread, so a callback off that thread makes waitFor time out.
        new ImageLoadTask("file:///nonexistent/icon.png", drawable -> {
            setter.onRecived(drawable);
            done[0] = Looper.getMainLooper().isCurrentThread();
        }).start();
        waitFor(() -> done[0]);
        // The null drawable must not replace the drawable the view already had.
        assertSame(before, view.getDrawable());
    }
}
