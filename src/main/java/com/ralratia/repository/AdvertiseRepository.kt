/*
 * Reports an advertisement view or click to the server and does not wait on the outcome. It builds
 * a JSON body with the id and type, posts it through advertiseViewClick, and uses the reply only
 * for a log line.
 */
package com.ralratia.repository

import android.util.Log
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdvertiseRepository {

    fun callUpdateAdvertiseViewClickCountAPI(
        advertisementId: String,
        advertise: Int
    ) {

        val params = JSONObject()
        // A JSONException from put is only printed, so the request still goes out with whatever
        // fields were set before it.
        try {
            params.put("id", advertisementId)
            params.put("type", advertise)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.advertiseViewClick(getJsonRequestBody(params))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Log.e("call", "success")
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }
            })
    }
}
