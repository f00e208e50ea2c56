/*
 * Collects a mobile number, an old and a new PIN and a transaction type through setters; with no
 * getters, only reflective serialization such as Gson reads the fields.
 */
package com.quaveria.library.registration.pojo;

public class CustomerActivationRequest {
    private String mobileNumber;
    private String oldPin;
    private String newPin;
    private String g_transType;

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setOldPin(String oldPin) {
        this.oldPin = oldPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public void setG_transType(String g_transType) {
        this.g_transType = g_transType;
    }
}
