// Stand-in for the Xiaomi ad mediation SDK: loads template ads for a tag id.
package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;

import java.util.List;

public class MMAdTemplate {
    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> list);

        void onTemplateAdLoadError(MMAdError error);
    }

    private final String tagId;

    public MMAdTemplate(Context context, String tagId) {
        this.tagId = tagId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        // Here ads come from MMAdSdk.serve and one prebuilt ad, where the real SDK requests them
        // over the network.
        MMAdSdk.serve(tagId, new MMTemplateAd(config, tagId), new MMAdSdk.LoadListener<MMTemplateAd>() {
            @Override
            public void onLoaded(List<MMTemplateAd> ads) {
                listener.onTemplateAdLoaded(ads);
            }

            @Override
            public void onError(MMAdError error) {
                listener.onTemplateAdLoadError(error);
            }
        });
    }
}
