/*
 * Gson fills this from the withdraw amount reply; the key ok becomes status, and every property
 * has a default, so a missing key keeps it.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The amounts a user can withdraw; withdrawAmount is in dollars and withdrawAmountKD in dinars.
 */
data class WithdrawAmountResponse(
    @SerializedName("data") val data: Data = Data(),
    @SerializedName("message") val message: String = "",
    @SerializedName("ok") val status: Boolean = false
) {
    /**
     * A reply without withdrawAmountList gives an empty list rather than null.
     */
    data class Data(
        @SerializedName("withdrawAmountList") val withdrawAmountList: List<WithdrawAmount> = listOf()
    ) {
        /**
         * Both amounts stay strings exactly as sent; nothing here converts one into the other.
         */
        data class WithdrawAmount(
            @SerializedName("id") val id: String = "",
            @SerializedName("withdrawAmount") val withdrawAmount: String = "",
            @SerializedName("withdrawAmountKD") val withdrawAmountKD: String = ""
        )
    }
}
