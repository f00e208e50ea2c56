/*
 * Registers a new account by posting the form fields plus the shared device fields as JSON, then
 * stores and reports the server's reply. The putDeviceFields extension adds the device_id,
 * device_token, device_type and app_version entries after the form fields. On a reply, the parsed
 * LoginRegisterResponse is saved when its status is true and then set on the caller's LiveData.
 * The progress flag clears on both reply and failure.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.LoginRegisterResponse
import com.ralratia.sharedPreference
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterRepository {

    fun callRegisterAPI(
        progressVisibility: MutableLiveData<Boolean>,
        loginRegisterResponse: MutableLiveData<LoginRegisterResponse>,
        userName: String,
        password: String,
        fullname: String,
        countryId: String,
        countryMobileId: String,
        mobile: String,
        email: String,
        birthDay: String,
        gender: String
    ) {
        progressVisibility.value = true
        val jsonObject = JSONObject()
        try {
            jsonObject.put("username", userName)
            jsonObject.put("password", password)
            jsonObject.put("fullname", fullname)
            jsonObject.put("country", countryId)
            jsonObject.put("mobilecodeid", countryMobileId)
            jsonObject.put("mobile", mobile)
            // This follows the same rule as the profile edit: "0" only when languageStatus equals
            // "en", otherwise "1".
            jsonObject.put("language", if (sharedPreference.languageStatus.equals("en")) "0" else "1")
            jsonObject.put("email", email)
            jsonObject.put("birth_date", birthDay)
            jsonObject.put("gender", gender)
            jsonObject.putDeviceFields()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.register(getJsonRequestBody(jsonObject)).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    // If both the body and the error body are null, registerModel is null and
                    // reading status throws. The catch swallows that, and observers get no value.
                    val registerModel = Gson().fromJson<LoginRegisterResponse>(
                        response.body()?.string() ?: response.errorBody()?.string(),
                        LoginRegisterResponse::class.java
                    )
                    // The new user is stored for getLoginUser() before observers see the reply.
                    if (registerModel.status) sharedPreference.setValue("loginUserData", Gson().toJson(registerModel.data))
                    // When status is false nothing is stored, but the reply still reaches
                    // observers.
                    loginRegisterResponse.value = registerModel
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }
        })
    }
}

/**
 * The device fields that registration and login both send.
 */
internal fun JSONObject.putDeviceFields() {
    put("device_id", sharedPreference.deviceId)
    // An absent or empty stored deviceToken is sent as "0".
    put("device_token", if (sharedPreference.getString("deviceToken").isNullOrEmpty().not()) sharedPreference.getString("deviceToken") else "0")
    put("device_type", "0")
    // device_type and app_version are sent as the strings "0" and "10", not as numbers.
    put("app_version", 10.toString())
}
