// Stand-in for the Xiaomi ad mediation SDK: loads native feed ads for a tag id.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.List;

public class MMAdFeed {
    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }

    private final String tagId;

    public MMAdFeed(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FeedAdListener listener) {
        // Builds one ad locally from the tag id; the Xiaomi SDK fetches ads from its server
        // instead.
        MMAdSdk.serve(tagId, new MMFeedAd(tagId), new MMAdSdk.LoadListener<MMFeedAd>() {
            @Override
            public void onLoaded(List<MMFeedAd> ads) {
                listener.onFeedAdLoaded(ads);
            }

            @Override
            public void onError(MMAdError error) {
                listener.onFeedAdLoadError(error);
            }
        });
    }
}
