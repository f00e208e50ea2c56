/*
 * Wraps four endpoints of the shared aPIInterface in asynchronous Retrofit calls that report back
 * only through the MutableLiveData holders the caller passes in. Where a progress holder is given,
 * the flag is switched on before enqueueing and off in either callback. The reply text is then
 * parsed with Gson and published into the result holder. Contact-us and logout send a JSON body
 * built from their arguments, while the two document calls send none. The terms call keeps no
 * progress flag, and logout publishes nothing at all.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.DocumentResponse
import com.ralratia.response.GeneralResponse
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingRepository {

    /**
     * The request body carries email, title and message under the keys email, title and
     * description, and the outcome reaches the caller only through the two LiveData holders.
     */
    fun callSendContactUsAPI(
        progressVisibility: MutableLiveData<Boolean>,
        generalResponse: MutableLiveData<GeneralResponse>,
        name: String,
        email: String,
        title: String,
        message: String
    ) {
        // Set before enqueue so the flag stays on for the whole request; assigning value directly
        // requires the caller to be on the main thread.
        progressVisibility.value = true
        val jsonObject = JSONObject()
        try {
            jsonObject.put("email", email)
            jsonObject.put("title", title)
            jsonObject.put("description", message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // enqueue returns at once and the callbacks below run later; with Retrofit's Android
        // defaults they run on the main thread, which the value assignments inside them need.
        aPIInterface.contactUs(getJsonRequestBody(jsonObject))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    Log.e("call", "success")
                    // Cleared before parsing so that a parse failure still hides the progress
                    // indicator.
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        // string() reads and closes the body, so it can be read only once. For a
                        // non-2xx reply body() is null and the server payload comes from
                        // errorBody() instead, so a 400 reply carrying JSON still yields a
                        // GeneralResponse for observers to inspect.
                        var stringResponse = response.body()?.string()
                        if(stringResponse == null) {
                            stringResponse = response.errorBody()?.string()
                        }
                        generalResponse.value = gson.fromJson(
                            stringResponse,
                            GeneralResponse::class.java
                        )
                    } catch (e: Exception) {
                        // A malformed payload ends up here, and generalResponse keeps its previous
                        // value.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // On network failure only the flag is reset; no response is posted, so
                    // observers of generalResponse are not notified.
                    progressVisibility.value = false
                }
            })
    }

    /**
     * Fetches the document through aPIInterface.document(), which takes no arguments, and
     * publishes it to documentResponse using the same body-then-errorBody parsing as the contact
     * call.
     */
    fun callGetDocumentPageAPI(
        progressVisibility: MutableLiveData<Boolean>,
        documentResponse: MutableLiveData<DocumentResponse>,
        documentPage: String
    ) {
        progressVisibility.value = true
        aPIInterface.document()
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    Log.e("call", "success")
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        var stringResponse = response.body()?.string()
                        if(stringResponse == null) {
                            stringResponse = response.errorBody()?.string()
                        }
                        documentResponse.value = gson.fromJson(
                            stringResponse,
                            DocumentResponse::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    progressVisibility.value = false
                }
            })
    }

    /**
     * Same flow as callGetDocumentPageAPI but without a progress flag, and onFailure is empty, so
     * a failed request leaves documentResponse unchanged and gives no signal.
     */
    fun callQuaveriaTermsConditionAPI(
        documentResponse: MutableLiveData<DocumentResponse>
    ) {
        aPIInterface.quaveriaTermsCondition()
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    Log.e("call", "success")
                    try {
                        val gson = Gson()
                        var stringResponse = response.body()?.string()
                        if(stringResponse == null) {
                            stringResponse = response.errorBody()?.string()
                        }
                        documentResponse.value = gson.fromJson(
                            stringResponse,
                            DocumentResponse::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                }
            })
    }

    /**
     * Fire-and-forget: sends the given refresh token under the key refresh, the same key
     * TokenRepository uses, and ignores the reply, so nothing here changes on success or failure.
     */
    fun callLogoutAPI(refreshToken: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("refresh", refreshToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.logout(getJsonRequestBody(jsonObject))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    Log.e("call", "success")
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                }
            })
    }
}
