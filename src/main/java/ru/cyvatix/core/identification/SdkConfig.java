package ru.cyvatix.core.identification;

/**
 * What the app tells the SDK about itself in CyvatixSDK.init: its name and version, the partner
 * id that goes into the search marker, and the marker suffix of this build.
 */
public class SdkConfig {
    private final String appName;
    private final String appVersion;
    private final String partnerId;
    private final String sdkSuffix;

    public SdkConfig(String appName, String appVersion, String partnerId, String sdkSuffix) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.partnerId = partnerId;
        this.sdkSuffix = sdkSuffix;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSdkSuffix() {
        return sdkSuffix;
    }
}
