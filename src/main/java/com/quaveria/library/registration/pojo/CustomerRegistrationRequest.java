/*
 * RegistrationActivity fills it from the form, the device's Android ID and the wallet user, then
 * turns it into JSON with Gson, which leaves out any field never set.
 */
package com.quaveria.library.registration.pojo;

/**
 * Registration request of the wallet server, also sent to resubmit a rejected registration.
 */
public class CustomerRegistrationRequest {
    private String firstName;
    private String lastName;
    /**
     * RegistrationActivity sends this only once it is exactly 12 characters long; the class itself
     * takes any string.
     */
    private String civilID;
    private String emailID;
    private String mobileNumber;
    private String deviceIdNumber;
    private String walletUser;
    /**
     * RegistrationActivity puts "REGISTER" here and UpdateRegistrationActivity
     * "REJECT_SUBMIT_REQUEST"; each accepts only a reply of its own paired response type.
     */
    private String g_transType;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCivilID(String civilID) {
        this.civilID = civilID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setDeviceIdNumber(String deviceIdNumber) {
        this.deviceIdNumber = deviceIdNumber;
    }

    public void setWalletUser(String walletUser) {
        this.walletUser = walletUser;
    }

    public void setG_transType(String g_transType) {
        this.g_transType = g_transType;
    }
}
