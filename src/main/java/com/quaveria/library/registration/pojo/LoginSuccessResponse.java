/*
 * An immutable login outcome of title, mobile number and wallet balance, fixed by the constructor
 * and Serializable for an Intent extra; the balance stays a String, so nothing parses it here.
 */
package com.quaveria.library.registration.pojo;

import java.io.Serializable;

public class LoginSuccessResponse implements Serializable {
    private String title;
    private String mobileNumber;
    private String walletBalance;

    public LoginSuccessResponse(String title, String mobileNumber, String walletBalance) {
        this.title = title;
        this.mobileNumber = mobileNumber;
        this.walletBalance = walletBalance;
    }

    public String getTitle() {
        return title;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getWalletBalance() {
        return walletBalance;
    }
}
