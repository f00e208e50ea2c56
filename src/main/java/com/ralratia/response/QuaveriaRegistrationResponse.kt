/*
 * Holds the reply to a registration request, with the customer, wallet customer and mobile number
 * plus status fields; Gson fills each property from the JSON key named in its annotation.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class QuaveriaRegistrationResponse(

    @SerializedName("customerId")
    val customerId: String,
    @SerializedName("g_errorDescription")
    val gErrorDescription: String,
    @SerializedName("g_response_trans_type")
    val gResponseTransType: String,
    @SerializedName("g_status")
    val gStatus: Int,
    @SerializedName("g_status_description")
    val gStatusDescription: String,
    @SerializedName("mobileNumber")
    val mobileNumber: String,
    @SerializedName("walletCustomerId")
    val walletCustomerId: String
)
