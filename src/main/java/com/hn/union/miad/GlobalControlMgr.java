/*
 * Keeps a zeroed pair of counters per ad type, created on that type's first event. Because the
 * method is synchronized, each call adds exactly one to one counter.
 */
package com.hn.union.miad;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts impressions and clicks per ad type in memory, for the click-through rate.
 */
public class GlobalControlMgr {
    public enum AdTypeCTR { Feed, FeedIcon }

    /** Per type: {impressions, clicks}. */
    static final Map<AdTypeCTR, int[]> ctrData = new EnumMap<>(AdTypeCTR.class);

    public static synchronized void setDataForCTR(AdTypeCTR type, boolean isClick) {
        int[] counts = ctrData.get(type);
        if (counts == null) {
            counts = new int[2];
            ctrData.put(type, counts);
        }
        // For example, one impression and then one click for Feed leave {1, 1}.
        counts[isClick ? 1 : 0]++;
    }
}
