/*
 * Gson maps a payment request's JSON reply into its error message, payment URL and gateway name.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName ties a capitalized JSON key to its camelCase property.
 */
data class QuaveriaDiamondRequestResponse(
    @SerializedName("ErrorMessage" ) val errorMessage:String,
    @SerializedName("PayUrl" ) val payUrl:String,
    @SerializedName("PaymentGateway" ) val paymentGateway:String
)
