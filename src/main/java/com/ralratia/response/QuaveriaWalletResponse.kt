/*
 * Holds the fields Gson reads from a wallet reply, with customerBalance kept as an unparsed string
 * and gStatus as an Int.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class QuaveriaWalletResponse(
    @SerializedName("customerBalance")
    val customerBalance: String,
    @SerializedName("g_errorDescription")
    val gErrorDescription: String,
    @SerializedName("g_status")
    val gStatus: Int,
    @SerializedName("g_status_description")
    val gStatusDescription: String
)
