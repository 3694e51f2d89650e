/*
 * Close-click handler that removes the feed's ad, logs a close when tracking is enabled and
 * reports a dismissal.
 */
package com.hn.union.miad;

import android.view.View;
import android.view.ViewGroup;

import com.hn.union.ad.sdk.Ut;

class FeedCloseListener implements View.OnClickListener {
    ViewGroup adContainer;
    Feed feed;

    @Override
    public void onClick(View view) {
        feed.onDestroyAd(adContainer);
        if(Entry.trackEnabled)
            Ut.vOnClose(feed.adPosId);
        if(feed.listener!=null) feed.listener.onAdDismissed();
    }
}
