// Stand-in for the Xiaomi ad mediation SDK: a native feed ad whose images are the placeholder PNGs
// shipped beside this file. Once its view is registered it reports the impression, and a click on
// a registered click view reports a click.
package com.xiaomi.ad.mediation.feedad;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.List;

/**
 * The title, description and image URLs here are built from the tag id and bundled files, where
 * the real SDK returns those of the ad it served.
 */
public class MMFeedAd {
    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    public interface FeedAdVideoListener {
        void onVideoLoaded(int duration);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();

        void onProgressUpdate(long position, long duration);

        void onVideoError(MMAdError error);
    }

    private final String tagId;

    MMFeedAd(String tagId) {
        this.tagId = tagId;
    }

    public String getTitle() {
        return "Ad " + tagId;
    }

    public String getDescription() {
        return "A native ad served for " + tagId;
    }

    public String getIconUrl() {
        return MMFeedAd.class.getResource("icon.png").toString();
    }

    public String getImageUrl() {
        return MMFeedAd.class.getResource("image.png").toString();
    }

    public void registerView(ViewGroup adView, List<View> clickViews, FeedAdInteractionListener listener,
                             FeedAdVideoListener videoListener) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> listener.onAdClicked(this));
        }
        MMAdSdk.post(() -> {
            if (MMAdSdk.fails("error")) {
                listener.onAdError(this, new MMAdError(-3, "ad error"));
                return;
            }
            listener.onAdShown(this);
            if (MMAdSdk.fails("video")) {
                videoListener.onVideoError(new MMAdError(-4, "video error"));
            }
        });
    }
}
