package com.quaveria.library.registration.pojo;

import com.google.gson.Gson;

/**
 * The part of the login reply that the library hands on.
 */
public class CustomerLoginRequestReponse {
    private String mobileNumber;
    private String walletBalance;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
