/*
 * Holds a parsed login response as immutable data classes that Gson fills from JSON. Each
 * @SerializedName string must match the server's key exactly, while the Kotlin property name
 * beside it can change freely. The outer object carries customer, wallet and status fields plus a
 * list of nested TransferLimit entries.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class QuaveriaLoginResponse(
    @SerializedName("bannerDetails")
    val bannerDetails: List<Any>,
    @SerializedName("custFirstName")
    val custFirstName: String,
    @SerializedName("custLastName")
    val custLastName: String,
    @SerializedName("domesticRechargeVersion")
    val domesticRechargeVersion: String,
    @SerializedName("dueInvoiceCount")
    val dueInvoiceCount: Int,
    @SerializedName("enc_key")
    val encKey: String,
    @SerializedName("g_errorDescription")
    val gErrorDescription: String,
    @SerializedName("g_response_trans_type")
    val gResponseTransType: String,
    @SerializedName("g_servertime")
    val gServertime: String,
    @SerializedName("g_status")
    val gStatus: Int,
    @SerializedName("g_status_description")
    val gStatusDescription: String,
    @SerializedName("lastSuccessLoginTime")
    val lastSuccessLoginTime: Long,
    @SerializedName("mac_key")
    val macKey: String,
    @SerializedName("mobileNumber")
    val mobileNumber: String,
    @SerializedName("oauth_2_0_client_token")
    val oauth20ClientToken: String,
    @SerializedName("speakstatus")
    val speakstatus: Boolean,
    @SerializedName("transferLimits")
    val transferLimits: List<TransferLimit>,
    @SerializedName("uniqueCustomerId")
    val uniqueCustomerId: String,
    @SerializedName("walletBalance")
    val walletBalance: Double
) {
    /**
     * One entry of transferLimits, identified by its tranType and subTranType pair; nothing here
     * checks how the minimum, maximum and tpinLimit relate.
     */
    data class TransferLimit(
        @SerializedName("g_status")
        val gStatus: Int,
        @SerializedName("maxValuePerTransaction")
        val maxValuePerTransaction: Double,
        @SerializedName("minValuePerTransaction")
        val minValuePerTransaction: Double,
        @SerializedName("subTranType")
        val subTranType: String,
        @SerializedName("tpinLimit")
        val tpinLimit: Double,
        @SerializedName("tranType")
        val tranType: String
    )
}
