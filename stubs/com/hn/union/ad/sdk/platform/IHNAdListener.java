// Stand-in for the host ad SDK, the program that loads this adapter: the events an adapter reports.
package com.hn.union.ad.sdk.platform;

public interface IHNAdListener {
    void onAdFailed(HNAdError error);

    void onAdShow();

    void onAdReward();

    void onAdDismissed();

    void onAdClick();

    void onAdReady();
}
