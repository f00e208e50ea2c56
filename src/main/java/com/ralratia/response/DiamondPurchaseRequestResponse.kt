/*
 * Holds a Gson-parsed reply to a diamond purchase request, with the JSON key ok mapped to status.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class DiamondPurchaseRequestResponse(
    @SerializedName("data")
    val data: Data,
    @SerializedName("ok")
    val status: Boolean,
    @SerializedName("message")
    val message: String
) {
    /**
     * Nested payment details; no defaults are declared, so building it directly needs all three
     * strings.
     */
    data class Data(
        @SerializedName("ErrorMessage")
        val errorMessage: String,
        @SerializedName("PayUrl")
        val payUrl: String,
        @SerializedName("PaymentGateway")
        val paymentGateway: String
    )
}
