/*
 * Gson model of a purchase-token reply whose data holds the order id, the token and the payment,
 * success and failure URLs. Unlike the other replies, status comes from a "status" key rather than
 * "ok".
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class GeneratePurchaseTokenResponse(
    @SerializedName("data")
    val `data`: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    data class Data(
        @SerializedName("failureUrl")
        val failureUrl: String = "",
        @SerializedName("orderId")
        val orderId: String = "",
        @SerializedName("paymenturl")
        val paymenturl: String = "",
        @SerializedName("successUrl")
        val successUrl: String = "",
        @SerializedName("token")
        val token: String = ""
    )
}
