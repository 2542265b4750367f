// Stand-in for the maker's ad SDK (com.superpro.commercialize): the ad debug switch, always off.
package com.superpro.commercialize;

public final class AdDebugConfig {
    private AdDebugConfig() {
    }

    public static final class AdDebugSettings {
        private AdDebugSettings() {
        }

        public static boolean isEnabled() {
            return false;
        }
    }
}
