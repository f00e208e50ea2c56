/*
 * Holds a payment URL generation reply; Gson maps the JSON key named in each annotation onto its
 * property.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class QuaveriaPaymentUrlGenerateResponse(
    @SerializedName("quaveriaUrl")
    val quaveriaUrl: String,
    @SerializedName("g_response_trans_type")
    val gResponseTransType: String,
    @SerializedName("g_status")
    val gStatus: Int
)
