/*
 * Viewability measurement vendors the ad SDK could report to. The SDK ships no vendor SDK, so the
 * only thing a game can do with them is switch a vendor off for the whole process
 * (LansaNia.disableViewability); the switched-off vendors are kept here.
 */
package com.lansania.common;

import java.util.EnumSet;
import java.util.Set;

public class ExternalViewabilitySessionManager {
    private static final Set<ViewabilityVendor> sDisabledVendors = EnumSet.noneOf(ViewabilityVendor.class);

    public enum ViewabilityVendor {
        AVID, MOAT, ALL;

        public void disable() {
            synchronized (sDisabledVendors) {
                if (this == ALL) {
                    sDisabledVendors.addAll(EnumSet.allOf(ViewabilityVendor.class));
                } else {
                    sDisabledVendors.add(this);
                }
            }
        }
    }
}
