/*
 * Holds a mobile number verification reply, which Gson fills by matching each annotated JSON key
 * to a camel-case property.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class QuaveriaMobileNumberVerificationResponse(

    @SerializedName("g_errorDescription")
    val gErrorDescription: String,
    @SerializedName("g_response_trans_type")
    val gResponseTransType: String,
    @SerializedName("g_status")
    val gStatus: Int,
    @SerializedName("g_status_description")
    val gStatusDescription: String
)
