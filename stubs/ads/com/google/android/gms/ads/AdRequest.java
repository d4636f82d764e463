/*
 * Stand-in for the ads SDK's AdRequest, which is not served: an ad service is not rebuilt. A request
 * carries nothing, since there is no ad server to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
