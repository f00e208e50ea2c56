/*
 * Holds the server endpoint URLs used by the registration screens, each built in the constructor
 * by appending a fixed path to the base address.
 */
package com.quaveria.library.registration.pojo;

public class TransType {
    public String ADDRESS_BASE = "";
    public String WALLET_USER = "";

    public String CHECK_BY_MOBILE_NUMBER = "";

    public String LOGIN_CUSTOMER = "";
    public String REGISTER = "";
    public String REGISTER_ACTIVATION = "";

    public String REJECT_EDIT_REQUEST = "";
    public String REJECT_SUBMIT_REQUEST = "";
    public String UPDATE_DEVICE_ID_REQUEST = "";

    /**
     * Paths are appended with no separator, so ADDRESS_BASE must end with one: a base of "base/"
     * gives "base/customer/registerMobileWallet" for REGISTER. The login, reject-edit,
     * reject-submit and device-update fields all get the same URL, so those requests differ only
     * by the trans type in the request body, as the device-change screen sets it. WALLET_USER is
     * only stored.
     */
    public TransType(String ADDRESS_BASE, String WALLET_USER) {
        this.ADDRESS_BASE = ADDRESS_BASE;
        this.WALLET_USER = WALLET_USER;

        CHECK_BY_MOBILE_NUMBER = ADDRESS_BASE + "customer"+"/"+"checkCustomerMobileNo";
        LOGIN_CUSTOMER = ADDRESS_BASE + "ooredooServerRequest";
        REGISTER = ADDRESS_BASE + "customer"+"/"+"registerMobileWallet";
        REGISTER_ACTIVATION = ADDRESS_BASE + "customer"+"/"+"updateLoginPin";
        REJECT_EDIT_REQUEST = ADDRESS_BASE + "ooredooServerRequest";
        REJECT_SUBMIT_REQUEST = ADDRESS_BASE + "ooredooServerRequest";
        UPDATE_DEVICE_ID_REQUEST = ADDRESS_BASE + "ooredooServerRequest";
    }
}
