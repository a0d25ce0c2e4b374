package com.quavador.auth;

/**
 * The device identity an authorization gave: name and secret of the device, key and id of its
 * profile.
 */
public class AuthSession {

    private final String deviceName;
    private final String deviceSecret;
    private final String profileKey;
    private final String profileId;

    public AuthSession(String deviceName, String deviceSecret, String profileKey, String profileId) {
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;
        this.profileKey = profileKey;
        this.profileId = profileId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public String getProfileId() {
        return profileId;
    }
}
