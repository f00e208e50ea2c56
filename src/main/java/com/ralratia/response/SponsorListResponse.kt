/*
 * Models the JSON body of a sponsor-list reply for Gson. The top level wraps a status flag,
 * message and response text around a Data object. Data groups sponsor entries into five lists, one
 * per tier key plus a general "sponsorlist", all sharing the Sponsorlist shape.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use. A key
 * absent from the JSON then keeps its default; a missing "data" yields an empty Data.
 */
data class SponsorListResponse(
    @SerializedName("data")
    val `data`: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    /**
     * Each tier list defaults to an empty list, so a reply that omits a tier reads as having no
     * sponsors in it.
     */
    data class Data(
        @SerializedName("sponsorBronze")
        val sponsorBronze: List<Sponsorlist> = listOf(),
        @SerializedName("sponsorGold")
        val sponsorGold: List<Sponsorlist> = listOf(),
        @SerializedName("sponsorPlatinium")
        val sponsorPlatinium: List<Sponsorlist> = listOf(),
        @SerializedName("sponsorSilver")
        val sponsorSilver: List<Sponsorlist> = listOf(),
        @SerializedName("sponsorlist")
        val sponsorlist: List<Sponsorlist> = listOf()
    ) {
        /**
         * All fields, including id and total_coupons, are held as strings, so a count such as "12"
         * must be parsed before numeric use.
         */
        data class Sponsorlist(
            @SerializedName("id")
            val id: String = "",
            @SerializedName("sponsor_description")
            val sponsorDescription: String = "",
            @SerializedName("sponsor_image_url")
            val sponsorImageUrl: String = "",
            @SerializedName("sponsor_name")
            val sponsorName: String = "",
            @SerializedName("sponsor_url")
            val sponsorUrl: String = "",
            @SerializedName("total_coupons")
            val totalCoupons: String = ""
        )
    }
}
