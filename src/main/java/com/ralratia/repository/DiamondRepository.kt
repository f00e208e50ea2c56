/*
 * Lists diamond plans, creates a purchase token and confirms a purchase. All three methods follow
 * one pattern: they set progressVisibility true, enqueue a Retrofit call, clear progress in both
 * callbacks, and use Gson to parse the success body, or else the error body, into the LiveData the
 * caller supplied. The repository stores nothing itself. If one progress LiveData is passed to
 * overlapping calls, the first call to finish clears it.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.DiamondListResponse
import com.ralratia.response.DiamondPurchaseRequestResponse
import com.ralratia.response.GeneratePurchaseTokenResponse
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiamondRepository {

    fun callDiamondListAPI(
        progressVisibility: MutableLiveData<Boolean>,
        diamondListResponse: MutableLiveData<DiamondListResponse>
    ) {
        // The caller must be on the main thread, because value is set directly here and LiveData's
        // setValue rejects other threads.
        progressVisibility.value = true

        aPIInterface.diamondList()
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Log.e("call", "success")
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        // When both bodies are null, Gson's fromJson returns null and the LiveData
                        // is set to null; malformed JSON throws, the exception is only printed,
                        // and the previous value stays.
                        diamondListResponse.value = gson.fromJson(
                            response.body()?.string()
                                ?: response.errorBody()?.string(), DiamondListResponse::class.java
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A transport failure, such as no network, only clears progress, so observers of
                // diamondListResponse see no new value.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressVisibility.value = false
                }
            })
    }

    /**
     * Sends the plan and transaction id to diamondPurchase. The parsed reply, whether success or
     * error, lands in generatePurchaseTokenResponse.
     */
    fun callGeneratePayamentTokenAPI(
        progressVisibility: MutableLiveData<Boolean>,
        generatePurchaseTokenResponse: MutableLiveData<GeneratePurchaseTokenResponse>,
        planId: String,
        transactionId: String
    ) {
        progressVisibility.value = true

        // A JSONException is only printed, and the request is still sent with the fields added
        // before it.
        val params = JSONObject()
        try {
            // deviceType is sent as the string "0" rather than a number, while planId and
            // transactionId pass through unchanged.
            params.put("deviceType", "0")
            params.put("planId", planId)
            params.put("transactionId", transactionId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        aPIInterface.diamondPurchase(getJsonRequestBody(params))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Log.e("call", "success")
                    // Progress is cleared before parsing, so a parse failure cannot leave
                    // progressVisibility set to true.
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        // Because of the errorBody fallback, a rejected request is still parsed
                        // into GeneratePurchaseTokenResponse, so observers must read its fields
                        // rather than assume success.
                        generatePurchaseTokenResponse.value = gson.fromJson(
                            response.body()?.string()
                                ?: response.errorBody()?.string(),
                            GeneratePurchaseTokenResponse::class.java
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Transport failures only clear progress. generatePurchaseTokenResponse keeps its
                // previous value.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressVisibility.value = false
                }
            })
    }

    /**
     * Confirms a purchase by posting plan_id and pay_method to purchaseSucess. These keys are
     * snake_case, unlike the camelCase keys in callGeneratePayamentTokenAPI. The parsed reply,
     * success or error, goes to diamondPurchaseResponse.
     */
    fun callCheckDiamondPurchaseAPI(
        progressVisibility: MutableLiveData<Boolean>,
        diamondPurchaseResponse: MutableLiveData<DiamondPurchaseRequestResponse>,
        planId: String,
        paymentMethod: String
    ) {
        progressVisibility.value = true

        val params = JSONObject()
        try {
            params.put("plan_id", planId)
            params.put("pay_method", paymentMethod)
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        aPIInterface.purchaseSucess(getJsonRequestBody(params))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Log.e("call", "success")
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        diamondPurchaseResponse.value = gson.fromJson(
                            response.body()?.string()
                                ?: response.errorBody()?.string(),
                            DiamondPurchaseRequestResponse::class.java
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A transport failure leaves diamondPurchaseResponse untouched, so a confirmation
                // that never reached the server gives observers no value to react to.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressVisibility.value = false
                }
            })
    }
}
