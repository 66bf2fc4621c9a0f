package com.tornerel.ads.core.api.ad;

/**
 * The rewards of rewarded video ads.
 */
public class RewardedVideoAd {

    /** What the user earned by watching. */
    public static class RewardItem {
        /**
         * There are no getters. toString is the only way to read the reward.
         */
        private final String name;
        private final int amount;

        public RewardItem(String name, int amount) {
            this.name = name;
            this.amount = amount;
        }

        @Override
        public String toString() {
            // Prints the amount then the name, for example "10 coins".
            return amount + " " + name;
        }
    }

    /** What the app once handed to a network about the reward; no longer used. */
    @Deprecated
    public static class RewardInData {
    }
}
