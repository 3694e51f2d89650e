// Stand-in for the Xiaomi ad mediation SDK: a template ad that renders a plain view of the config's
// size into the config's template container, in place of the one rendered there before.
package com.xiaomi.ad.mediation.template;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;

public class MMTemplateAd {
    public interface TemplateAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFailed();

        void onAdLoaded();

        void onError(MMAdError error);
    }

    private static final String RENDERED = "MMTemplateAd";
    private final MMAdConfig config;
    private final String tagId;

    MMTemplateAd(MMAdConfig config, String tagId) {
        this.config = config;
        this.tagId = tagId;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        MMAdSdk.post(() -> {
            if (MMAdSdk.fails("render")) {
                listener.onAdRenderFailed();
                return;
            }
            if (MMAdSdk.fails("error")) {
                listener.onError(new MMAdError(-3, "ad error"));
                return;
            }
            // The view rendered here is a tag-id label over a Dismiss button, sized by imageWidth
            // and imageHeight, instead of the served creative the real SDK renders.
            ViewGroup container = config.getTemplateContainer();
            LinearLayout view = new LinearLayout(container.getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setTag(RENDERED);
            TextView body = control(view, "Ad " + tagId, Color.rgb(0x1e, 0x4f, 0xa8), 1);
            body.setOnClickListener(v -> listener.onAdClicked());
            TextView dismiss = control(view, "Dismiss", Color.rgb(0x55, 0x55, 0x55), 0);
            dismiss.setOnClickListener(v -> listener.onAdDismissed());
            View old = container.findViewWithTag(RENDERED);
            if (old != null) {
                container.removeView(old);
            }
            container.addView(view, new ViewGroup.LayoutParams(config.imageWidth, config.imageHeight));
            listener.onAdLoaded();
            listener.onAdShow();
        });
    }

    private static TextView control(LinearLayout parent, String text, int color, float weight) {
        TextView control = new TextView(parent.getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(color);
        control.setGravity(Gravity.CENTER);
        parent.addView(control, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return control;
    }
}
