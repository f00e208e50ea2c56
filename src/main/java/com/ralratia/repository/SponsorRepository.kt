/*
 * Two calls against aPIInterface: one loads the sponsor list into a LiveData, and the other
 * reports a sponsor by id and ignores the reply. The list call sets the progress flag before
 * enqueueing and clears it in both callbacks. It then parses the body, or the error body for a
 * non-2xx reply, into SponsorListResponse. Neither method keeps state between calls.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.SponsorListResponse
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SponsorRepository {

    fun callSponsorListAPI(
        progressVisibility: MutableLiveData<Boolean>,
        sponsorListResponse: MutableLiveData<SponsorListResponse>,
    ) {
        // Must run on the main thread, since value is assigned directly rather than posted.
        progressVisibility.value = true
        aPIInterface.sponsorList()
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    Log.e("call", "success")
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        // string() consumes the body, so it is read once and kept in
                        // stringResponse.
                        var stringResponse = response.body()?.string()
                        if (stringResponse == null) {
                            stringResponse = response.errorBody()?.string()
                        }
                        sponsorListResponse.value = gson.fromJson(
                            stringResponse,
                            SponsorListResponse::class.java
                        )
                    } catch (e: Exception) {
                        // A malformed reply is logged here, and sponsorListResponse keeps its
                        // previous value.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // Failure posts no list, so observers only see the flag drop.
                    progressVisibility.value = false
                }
            })
    }

    /**
     * Sends {"sponsor_id": sponsorId} with the id as a JSON string. The caller gets no result
     * either way, since one callback only logs and the other does nothing.
     */
    fun callSponsorViewAPI(sponsorId: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("sponsor_id", sponsorId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.sponsorView(getJsonRequestBody(jsonObject))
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
