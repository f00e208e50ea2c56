package com.ralratia.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The withdrawal started on the game server. Data.Initial holds the pending Quaveria transfer,
 * which the confirmation screen receives as an Intent extra and sends back to confirm or cancel.
 */
data class InitiateWithdrawAmountResponse(
    @SerializedName("data") val data: Data = Data(),
    @SerializedName("message") val message: String = "",
    @SerializedName("ok") val status: Boolean = false
) {
    data class Data(
        @SerializedName("initial") val initial: Initial = Initial()
    ) {
        data class Initial(
            @SerializedName("txnId") val txnId: String = "",
            @SerializedName("mobileNumber") val mobileNumber: String = "",
            @SerializedName("status") val status: String = "",
            @SerializedName("txnamt") val txnamt: String = "",
            @SerializedName("processingFee") val processingFee: String = "",
            @SerializedName("customerID") val customerID: String = "",
            @SerializedName("serverTime") val serverTime: Long = 0
        ) : Serializable
    }
}
