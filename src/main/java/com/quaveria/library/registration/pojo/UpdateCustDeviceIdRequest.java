/*
 * Write-only request pairing a wallet PIN, civil ID and mobile number with a device id and
 * transaction type; under Gson its lower-case field names become the JSON keys.
 */
package com.quaveria.library.registration.pojo;

public class UpdateCustDeviceIdRequest {
    private String walletPin;
    private String civilid;
    private String mobilenumber;
    private String deviceid;
    private String g_transType;

    public void setWalletPin(String walletPin) {
        this.walletPin = walletPin;
    }

    public void setCivilid(String civilid) {
        this.civilid = civilid;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setG_transType(String g_transType) {
        this.g_transType = g_transType;
    }
}
