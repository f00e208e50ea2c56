/*
 * A mutable bean of login fields with a getter and setter for each, filled by the caller and then
 * serialized as a whole; it checks nothing, so any value, null included, passes through unchanged.
 */
package com.quaveria.library.registration.pojo;

/**
 * Login request of the wallet server. The app's own wallet login screen uses this class too.
 */
public class CustomerLoginRequest {
    /**
     * RegistrationActivity registers the device under Constant.getThisDeviceUniqueAndroidId, so a
     * login meant to match that registration must carry the same value here.
     */
    private String deviceIdNumber;
    private String ipAddress;
    private String login_pin;
    private String mobileNumber;
    /**
     * The only primitive field: under Gson it is always written, as 0 when never set, while unset
     * String fields stay null and Gson leaves them out by default.
     */
    private int deviceType;
    /**
     * Coordinates are kept as strings, so their format is whatever the caller puts in; no numeric
     * range is checked.
     */
    private String lat;
    private String lon;
    /**
     * If filled from CustomSharedPreferences.getGCMRegId, an absent id arrives as "" rather than
     * null, so the field is sent empty instead of being left out.
     */
    private String gcmRegistrationId;
    private String walletUser;
    private String walletApplicationVersion;
    private String deviceOsVersionDetails1;
    private String deviceOsVersionDetails2;
    private String g_transType;

    public String getDeviceIdNumber() {
        return deviceIdNumber;
    }

    public void setDeviceIdNumber(String deviceIdNumber) {
        this.deviceIdNumber = deviceIdNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLogin_pin() {
        return login_pin;
    }

    public void setLogin_pin(String login_pin) {
        this.login_pin = login_pin;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getGcmRegistrationId() {
        return gcmRegistrationId;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public String getWalletUser() {
        return walletUser;
    }

    public void setWalletUser(String walletUser) {
        this.walletUser = walletUser;
    }

    public String getWalletApplicationVersion() {
        return walletApplicationVersion;
    }

    public void setWalletApplicationVersion(String walletApplicationVersion) {
        this.walletApplicationVersion = walletApplicationVersion;
    }

    public String getDeviceOsVersionDetails1() {
        return deviceOsVersionDetails1;
    }

    public void setDeviceOsVersionDetails1(String deviceOsVersionDetails1) {
        this.deviceOsVersionDetails1 = deviceOsVersionDetails1;
    }

    public String getDeviceOsVersionDetails2() {
        return deviceOsVersionDetails2;
    }

    public void setDeviceOsVersionDetails2(String deviceOsVersionDetails2) {
        this.deviceOsVersionDetails2 = deviceOsVersionDetails2;
    }

    public String getG_transType() {
        return g_transType;
    }

    public void setG_transType(String g_transType) {
        this.g_transType = g_transType;
    }
}
