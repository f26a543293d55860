package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; the stand-in ads are the same for every request.
 */
public class AdRequest {

    public static class Builder {

        /**
         * The agent is ignored here, unlike the SDK, which records it.
         */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
