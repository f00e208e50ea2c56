package com.ralratia.repository

import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import org.json.JSONException
import org.json.JSONObject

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

        aPIInterface.userStatus(getJsonRequestBody(params)).send()
    }
}
