// Stand-in for the Pangle (CSJ) ad SDK's ad request. Keeps what the placeholder ads use: how many ads,
// and the reward's name and amount.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    final int adCount;
    final String rewardName;
    final int rewardAmount;

    private AdSlot(Builder builder) {
        adCount = builder.adCount;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
    }

    /** The setters without a field describe the request to the ad server, which the placeholder has not. */
    public static class Builder {
        private int adCount = 1;
        private String rewardName;
        private int rewardAmount;

        public Builder setCodeId(String codeId) {
            // The code id is dropped here, while Pangle's builder keeps it and the load uses it to
            // pick the ad slot to request.
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
