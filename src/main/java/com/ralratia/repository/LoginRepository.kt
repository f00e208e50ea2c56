package com.ralratia.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.GeneralResponse
import com.ralratia.response.LoginRegisterResponse
import com.ralratia.response.VerifiyOtpResponse
import com.ralratia.sharedPreference
import org.json.JSONException
import org.json.JSONObject

class LoginRepository {

    /**
     * Sends the credentials with the same device fields as registration. On success the user is
     * stored as "loginUserData" before the value is posted; the screens store the tokens.
     */
    fun callLoginAPI(
        progressVisibility: MutableLiveData<Boolean>,
        loginRegisterResponse: MutableLiveData<LoginRegisterResponse>,
        userName: String,
        password: String
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("username", userName)
            jsonObject.put("password", password)
            jsonObject.putDeviceFields()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.login(getJsonRequestBody(jsonObject)).postTo(progressVisibility, loginRegisterResponse, LoginRegisterResponse::class.java) {
            if (it.status) {
                sharedPreference.setValue("loginUserData", Gson().toJson(it.data))
            }
        }
    }

    fun callVerifyOtpAPI(
        progressVisibility: MutableLiveData<Boolean>,
        verifyOtpResponse: MutableLiveData<VerifiyOtpResponse>,
        otp: String
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("otp", otp)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.verifyPhoneNumber(getJsonRequestBody(jsonObject)).postTo(progressVisibility, verifyOtpResponse, VerifiyOtpResponse::class.java)
    }

    /**
     * The server sends the code to the logged-in user's number, so the body is empty.
     */
    fun callResendOtpAPI(
        progressVisibility: MutableLiveData<Boolean>,
        resendOtpResponse: MutableLiveData<GeneralResponse>
    ) {
        aPIInterface.resendOtp(getJsonRequestBody(JSONObject())).postTo(progressVisibility, resendOtpResponse, GeneralResponse::class.java)
    }
}
