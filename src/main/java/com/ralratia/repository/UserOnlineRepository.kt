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

class UserOnlineRepository {

    /**
     * Nothing is reported back: the reply is only logged and failures are dropped.
     */
    fun callChangeUserOnlineStatusAPI(status: String) {
        val params = JSONObject()
        try {
            params.put("status", status)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.userStatus(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }
}
