/*
 * Pairs an app version with a partner client id, both set only through the constructor or through
 * get, which is a static shorthand for it. The id is an Integer and may be null.
 */
package com.cyretra.essenzaapp.data.models.core;

public class ApplicationInfo {
    private String appVersion;
    private Integer partnerClientId;

    public ApplicationInfo(String appVersion, Integer partnerClientId) {
        this.appVersion = appVersion;
        this.partnerClientId = partnerClientId;
    }

    public static ApplicationInfo get(String appVersion, Integer partnerClientId) {
        return new ApplicationInfo(appVersion, partnerClientId);
    }
}
