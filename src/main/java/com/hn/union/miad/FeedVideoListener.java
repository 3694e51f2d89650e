/*
 * Video callback for native feed ads that ignores every event except errors, which are reported to
 * the feed's listener on the UI thread.
 */
package com.hn.union.miad;

import android.app.Activity;

import com.hn.union.ad.sdk.platform.HNAdError;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

class FeedVideoListener implements MMFeedAd.FeedAdVideoListener {
    Activity activity;
    Feed feed;

    @Override
    public void onProgressUpdate(long position, long duration) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onVideoError(MMAdError error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (feed.listener != null) {
                    feed.listener.onAdFailed(new HNAdError(error.toString()));
                }
                // Passing null is fine here because onDestroy ignores the activity; it only stops
                // the icon refresh task and leaves the ad views in place.
                feed.onDestroy(null);
            }
        });
    }

    @Override
    public void onVideoLoaded(int duration) {

    }
}
