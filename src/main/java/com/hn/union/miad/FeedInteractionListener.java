/*
 * Relays native feed-ad show, error and click events from the mediation SDK to the owning Feed's
 * listener, adding tracking calls and CTR data. Both adContainer and feed must be set before any
 * event arrives.
 */
package com.hn.union.miad;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.hn.union.ad.sdk.Ut;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

class FeedInteractionListener implements MMFeedAd.FeedAdInteractionListener {
    ViewGroup adContainer;
    Feed feed;


    @Override
    public void onAdShown(MMFeedAd ad) {
    Ut.logD("信息流插屏 mINativeAdvanceData setInteractListener onShow");
    if(Entry.trackEnabled)
            Ut.vOnShow(feed.adPosId);
    if(null != feed.listener) feed.listener.onAdShow();
    GlobalControlMgr.setDataForCTR(GlobalControlMgr.AdTypeCTR.Feed,false);
    }
    @Override
    public void onAdError(MMFeedAd ad, MMAdError error) {
    Ut.logD("信息流插屏 mINativeAdvanceData setInteractListener onError msg="+error.toString());
    if(Entry.trackEnabled)
            Ut.vOnFail(feed.adPosId);

                // An error removes the ad from the container before the failure is reported.
                feed.onDestroyAd(adContainer);
    if(null!= feed.listener) feed.listener.onAdFailed(new HNAdError(error.toString()));

    }

    @Override
    public void onAdClicked(MMFeedAd ad) {
        Ut.logD("信息流插屏 mINativeAdvanceData setInteractListener onClick");
        if(Entry.trackEnabled) Ut.vOnClick(feed.adPosId);
        // A click also ends the ad: on the main thread it reports the click, logs a close, removes
        // the ad and reports a dismissal, in that order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(null!= feed.listener) feed.listener.onAdClick();
                if(Entry.trackEnabled)
                    Ut.vOnClose(feed.adPosId);
                feed.onDestroyAd(adContainer);
                if(null!= feed.listener) feed.listener.onAdDismissed();
            }
        });
        // Records a click for CTR; onAdShown records a show by passing false.
        GlobalControlMgr.setDataForCTR(GlobalControlMgr.AdTypeCTR.Feed,true);
    }
}
