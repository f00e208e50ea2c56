/*
 * Builds each Quaveria request from its arguments, the stored profile or the three constants, and
 * hands the Retrofit call to postTo, so every caller supplies a progress LiveData and a result
 * LiveData of the reply type. Four interfaces are reached: aPIInterface for the game server,
 * getAPIInterfaceQuaveria for the mno requests, getAPIInterfaceQuaveriaWallet for balance,
 * transfers and the payment page, and the payment-link interface for diamond purchases. No state
 * is kept between calls beyond the constants, so a transfer is two independent calls:
 * callQuaveriaSendMoneyAPI, then callQuaveriaSendMoneyConfirmAPI with a txnId the caller already
 * holds. A failed network call only clears progress and leaves the result LiveData unchanged.
 */
package com.ralratia.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quaveria.library.registration.pojo.RegistrationResponse
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getAPIInterfaceQuaveria
import com.ralratia.helper.getAPIInterfaceQuaveriaMyFatorah
import com.ralratia.helper.getAPIInterfaceQuaveriaWallet
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.helper.profile
import com.ralratia.helper.getSha512
import com.ralratia.helper.getStringRequestBody
import com.ralratia.response.CustomerLoginRequest
import com.ralratia.response.CustomerMobileNumber
import com.ralratia.response.GeneralResponse
import com.ralratia.response.MobileBookey
import com.ralratia.response.QuaveriaDiamondRequestResponse
import com.ralratia.response.QuaveriaLoginResponse
import com.ralratia.response.QuaveriaMobileNumberVerificationResponse
import com.ralratia.response.QuaveriaPaymentUrlGenerateResponse
import com.ralratia.response.QuaveriaRegisteration
import com.ralratia.response.QuaveriaRegistrationResponse
import com.ralratia.response.QuaveriaSendMoneyConfirmResponse
import com.ralratia.response.QuaveriaSendMoneyResponse
import com.ralratia.response.QuaveriaWalletResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * The Quaveria wallet calls. The mno requests go to the Quaveria API as a Gson string in the form
 * field "d"; the wallet and payment requests carry the merchant's x-api-key; the game server is
 * told which Quaveria number the user linked. Each call shows progress before enqueueing, clears it
 * in both callbacks and posts the parsed body, or error body.
 */
class QuaveriaRepository {

    /**
     * Passed with walletBalance, requestDiamondPurchase, sendMoney and sendMoneyConfirmation;
     * mobileQuaveriaPg and the mno and game-server calls go without it.
     */
    private val xApiKey = "YOUR_QUAVERIA_API_KEY"
    /**
     * Read only by callMobileQuaveriaAPI, where it is both sent as merchantId and part of the
     * MobileBookey that is hashed.
     */
    private val merchantId = "YOUR_QUAVERIA_MERCHANT_ID"
    /**
     * Reaches only MobileBookey in callMobileQuaveriaAPI; no request body below puts it.
     */
    private val secreatKey = "YOUR_QUAVERIA_SECRET_KEY"

    /**
     * Tells the game server about a finished Quaveria registration; of the library's
     * RegistrationResponse only mobileNumaber is used.
     */
    fun callUserRegisterQuaveriaAPI(
        progressVisibility: MutableLiveData<Boolean>,
        userRegisterQuaveriaResponse: MutableLiveData<GeneralResponse>,
        registrationResponse: RegistrationResponse
    ) {
        val params = JSONObject()
        try {
            // If mobileNumaber is null, JSONObject.put removes the key, so the body goes out as {}
            // rather than with a null number.
            params.put("quaveriaMobileNumber", registrationResponse.mobileNumaber)
        } catch (e: JSONException) {
            // Only logged: the request is still sent with whatever params already holds.
            e.printStackTrace()
        }
        aPIInterface.quaveriaRegistration(getJsonRequestBody(params)).postTo(progressVisibility, userRegisterQuaveriaResponse, GeneralResponse::class.java)
    }

    /**
     * Same body shape as callUserRegisterQuaveriaAPI, sent to quaveriaLogin instead; the number is
     * taken as given.
     */
    fun callUserLoginQuaveriaAPI(
        progressVisibility: MutableLiveData<Boolean>,
        userLoginQuaveriaResponse: MutableLiveData<GeneralResponse>,
        mobileNumber: String
    ) {
        val params = JSONObject()
        try {
            params.put("quaveriaMobileNumber", mobileNumber)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.quaveriaLogin(getJsonRequestBody(params)).postTo(progressVisibility, userLoginQuaveriaResponse, GeneralResponse::class.java)
    }

    /**
     * Links the Quaveria number to the user on the game server, after a registration or a login.
     */
    fun callUserLoginRegisterInQuaveriaAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaConnectResponse: MutableLiveData<GeneralResponse>,
        mobileNumber: String
    ) {
        val params = JSONObject()
        try {
            // This endpoint reads the key number, not quaveriaMobileNumber as the two calls above
            // do.
            params.put("number", mobileNumber)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.quaveriaConnect(getJsonRequestBody(params)).postTo(progressVisibility, quaveriaConnectResponse, GeneralResponse::class.java)
    }

    /**
     * Asks the wallet server for the balance of mobileNumber and posts it as
     * QuaveriaWalletResponse.
     */
    fun callQuaveriaWalletBalanceAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaWalletResponse: MutableLiveData<QuaveriaWalletResponse>,
        mobileNumber: String
    ) {
        val params = JSONObject()
        try {
            params.put("mobileNumber", mobileNumber)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getAPIInterfaceQuaveriaWallet().walletBalance(xApiKey, getJsonRequestBody(params)).postTo(progressVisibility, quaveriaWalletResponse, QuaveriaWalletResponse::class.java)
    }

    /**
     * Opens a wallet: the form, with both civil ID images in base64, goes out as QuaveriaRegisteration.
     */
    fun callQuaveriaRegisterAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaRegistrationResponse: MutableLiveData<QuaveriaRegistrationResponse>,
        firstname: String,
        lastname: String,
        civilId: String,
        emailId: String,
        mobile: String,
        frontBase: String,
        backBase: String
    ) {
        // The image strings are passed unchanged, so any encoding has to happen before this call;
        // the JSON field names come from QuaveriaRegisteration.
        val request = QuaveriaRegisteration(firstname, lastname, civilId, emailId, mobile, frontBase, backBase)
        getAPIInterfaceQuaveria().registerMobileWalletSingle(Gson().toJson(request)).postTo(progressVisibility, quaveriaRegistrationResponse, QuaveriaRegistrationResponse::class.java)
    }

    fun callMobileNumberVerificationAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaMobileNumberVerificationResponse: MutableLiveData<QuaveriaMobileNumberVerificationResponse>,
        mobileNumber: String
    ) {
        // Wrapping in CustomerMobileNumber gives the number the field name that class declares
        // instead of a bare string.
        getAPIInterfaceQuaveria().checkCustomerMobileNo(Gson().toJson(CustomerMobileNumber(mobileNumber))).postTo(progressVisibility, quaveriaMobileNumberVerificationResponse, QuaveriaMobileNumberVerificationResponse::class.java)
    }

    fun callQuaveriaLoginAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaLoginResponse: MutableLiveData<QuaveriaLoginResponse>,
        customerLoginRequest: CustomerLoginRequest
    ) {
        // The caller builds the whole CustomerLoginRequest; nothing is added or checked here
        // before it is serialised.
        getAPIInterfaceQuaveria().ooredooServerRequest(Gson().toJson(customerLoginRequest)).postTo(progressVisibility, quaveriaLoginResponse, QuaveriaLoginResponse::class.java)
    }

    /**
     * data is the JSON of the payment-link request, sent as it is.
     */
    fun callQuaveriaDiamondPurchaseRequestAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaDiamondRequestResponse: MutableLiveData<QuaveriaDiamondRequestResponse>,
        data: String
    ) {
        // getStringRequestBody is used instead of getJsonRequestBody because data is already a
        // string; a malformed data string goes out unchanged.
        getAPIInterfaceQuaveriaMyFatorah().requestDiamondPurchase(xApiKey, getStringRequestBody(data)).postTo(progressVisibility, quaveriaDiamondRequestResponse, QuaveriaDiamondRequestResponse::class.java)
    }

    /**
     * Asks for a Quaveria payment page for the wallet amount. The request is signed with
     * getSha512, and the secret key itself is not sent.
     */
    fun callMobileQuaveriaAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaPaymentUrlGenerateResponse: MutableLiveData<QuaveriaPaymentUrlGenerateResponse>
    ) {
        // price falls back to "0" when profile, user or wallet is null, so the page is still
        // requested, for zero; txntime is the current epoch milliseconds as a string, so the
        // hashed values differ from one request to the next.
        val mobileBookey = MobileBookey(
            merchantId,
            "https://payments.example/admin/payment/success",
            "https://payments.example/admin/payment/failed",
            profile?.user?.wallet ?: "0",
            System.currentTimeMillis().toString(),
            secreatKey
        )
        val params = JSONObject()
        try {
            // Each sent value is read back from mobileBookey, so what is sent and what is hashed
            // stay the same values.
            params.put("merchantId", mobileBookey.merchantId)
            params.put("surl", mobileBookey.surl)
            params.put("furl", mobileBookey.furl)
            params.put("price", mobileBookey.price)
            params.put("txntime", mobileBookey.txntime)
            params.put("hash", getSha512(mobileBookey))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Unlike the other wallet calls, the body is params.toString() through mobileQuaveriaPg
        // and no x-api-key is passed.
        getAPIInterfaceQuaveriaWallet().mobileQuaveriaPg(params.toString()).postTo(progressVisibility, quaveriaPaymentUrlGenerateResponse, QuaveriaPaymentUrlGenerateResponse::class.java)
    }

    /**
     * Sends money to the user's linked Quaveria number.
     */
    fun callQuaveriaSendMoneyAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaSendMoneyResponse: MutableLiveData<QuaveriaSendMoneyResponse>,
        money: String
    ) {
        val params = JSONObject()
        try {
            // With no profile or no linked Quaveria this is null, and JSONObject.put then drops
            // mobileNumber, sending only amount.
            params.put("mobileNumber", profile?.user?.quaveria?.number)
            // money is sent as the caller formatted it; no conversion or range check happens here.
            params.put("amount", money)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getAPIInterfaceQuaveriaWallet().sendMoney(xApiKey, getJsonRequestBody(params)).postTo(progressVisibility, quaveriaSendMoneyResponse, QuaveriaSendMoneyResponse::class.java)
    }

    /**
     * Second step of a transfer: only txnId is sent, so the amount and number are not repeated.
     */
    fun callQuaveriaSendMoneyConfirmAPI(
        progressVisibility: MutableLiveData<Boolean>,
        quaveriaSendMoneyConfirmResponse: MutableLiveData<QuaveriaSendMoneyConfirmResponse>,
        txnId: String
    ) {
        val params = JSONObject()
        try {
            params.put("txnId", txnId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        getAPIInterfaceQuaveriaWallet().sendMoneyConfirmation(xApiKey, getJsonRequestBody(params)).postTo(progressVisibility, quaveriaSendMoneyConfirmResponse, QuaveriaSendMoneyConfirmResponse::class.java)
    }
}
