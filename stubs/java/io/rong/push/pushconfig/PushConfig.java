// Stand-in for the RongCloud IM SDK (not obtainable here): PushConfig holds the push channels the
// app turns on (only FCM here), built with PushConfig.Builder.
package io.rong.push.pushconfig;

public class PushConfig {

    private final boolean fcmEnabled;

    private PushConfig(Builder builder) {
        this.fcmEnabled = builder.fcmEnabled;
    }

    public boolean isFCMEnabled() {
        return fcmEnabled;
    }

    public static class Builder {
        private boolean fcmEnabled;

        public Builder() {
        }

        public Builder enableFCM(boolean enable) {
            this.fcmEnabled = enable;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
