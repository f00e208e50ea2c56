/*
 * Holds the fields Gson reads from a send-money confirmation reply, with each JSON key bound to a
 * property by its SerializedName annotation.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The amounts, the fee and the wallet balance come in as strings and are not parsed here; only
 * gStatus is an Int and serverTime a Long.
 */
data class QuaveriaSendMoneyConfirmResponse(
    @SerializedName("amountToDebit")
    val amountToDebit: String,
    @SerializedName("customerID")
    val customerID: String,
    @SerializedName("g_errorDescription")
    val gErrorDescription: String,
    @SerializedName("g_response_trans_type")
    val gResponseTransType: String,
    @SerializedName("g_status")
    val gStatus: Int,
    @SerializedName("mobileNumber")
    val mobileNumber: String,
    @SerializedName("processingFee")
    val processingFee: String,
    @SerializedName("serverTime")
    val serverTime: Long,
    @SerializedName("status")
    val status: String,
    @SerializedName("txnId")
    val txnId: String,
    @SerializedName("txnamt")
    val txnamt: String,
    @SerializedName("walletBalance")
    val walletBalance: String
)
