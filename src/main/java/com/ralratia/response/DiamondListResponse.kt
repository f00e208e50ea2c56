/*
 * Gson maps a JSON envelope whose data.plans array becomes Planlist entries, each with an id, a
 * prize, a description and three prices. Unlike the country response, these classes do not
 * implement Serializable.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class DiamondListResponse(
    @SerializedName("data")
    val `data`: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("ok")
    val status: Boolean = false
) {
    data class Data(
        @SerializedName("plans")
        val planlist: List<Planlist?> = listOf()
    ) {
        data class Planlist(
            @SerializedName("id")
            val planId: String = "",
            @SerializedName("prize")
            val diamond: String = "",
            @SerializedName("plan_description")
            val planDescription: String = "",
            @SerializedName("price")
            val price: String = "",
            @SerializedName("usd_price")
            val usdPrice: String = "",
            @SerializedName("kwd_price")
            val kwdPrice: String = ""
        )
    }
}
