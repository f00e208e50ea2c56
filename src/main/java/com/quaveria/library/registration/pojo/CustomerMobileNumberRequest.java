/*
 * Write-only request of a mobile number, device id, device type, wallet user and transaction type;
 * toString gives its Gson JSON, without the fields never set.
 */
package com.quaveria.library.registration.pojo;

import com.google.gson.Gson;

public class CustomerMobileNumberRequest {
    private String customerMobileNumber;
    private String deviceId;
    /**
     * Unlike CustomerLoginRequest's int deviceType, this one is a String, so Gson writes it as a
     * JSON string.
     */
    private String deviceType;
    private String walletUser;
    private String g_transType;

    public void setCustomerMobileNumber(String customerMobileNumber) {
        this.customerMobileNumber = customerMobileNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setWalletUser(String walletUser) {
        this.walletUser = walletUser;
    }

    public void setG_transType(String g_transType) {
        this.g_transType = g_transType;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
