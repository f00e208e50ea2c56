/*
 * Maps a JSON reply that lists milestones into nested Kotlin classes for Gson. Gson fills the
 * top-level object, then its data block, then each milestone, with an optional coupon that holds a
 * promocode. Nothing here runs logic; callers read the parsed values.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin makes a no-arg constructor, and Gson keeps these
 * defaults for keys missing from the JSON.
 */
data class MileStoneListResponse (

    @SerializedName("data") val data: Data = Data(),
    @SerializedName("message") val message: String = "",
    @SerializedName("response") val response: String = "",
    @SerializedName("ok") val status: Boolean = false
){
    /**
     * Also fully defaulted, so an absent milestones key gives an empty list rather than null.
     */
    data class Data(
        @SerializedName("current") val current: Int = 0,
        @SerializedName("milestones") val milestonelist: List<Milestonelist> = emptyList()

    ){

        data class Milestonelist(
            @SerializedName("id") val id: String = "",
            @SerializedName("isComplete") val isComplete: String = "",
            @SerializedName("isCoupon") val isCoupon: String = "",
            @SerializedName("league_player_id") val leaguePlayerId: String = "",
            @SerializedName("milestone_image_url") val milestoneImageUrl: String = "",
            @SerializedName("sponsor_image_url") val sponsorImageUrl: String = "",
            @SerializedName("promocodeName") val promocodeName: String = "",
            @SerializedName("promocodeDescription") val promocodeDescription: String = "",
            @SerializedName("validTillDate") val validTillDate: String = "",
            @SerializedName("totalCoupons") val totalCoupons: String = "",
            @SerializedName("milestone_name") val milestoneName: String = "",
            @SerializedName("price") val price: String = "",
            @SerializedName("rewardAmount") val rewardAmount: String = "",
            @SerializedName("sponsorId") val sponsorId: String = "",
            @SerializedName("sponsor_name") val sponsorName: String = "",
            @SerializedName("sponsor_url") val sponsorUrl: String?,
            @SerializedName("isSponsorShow") val isSponsorShow: String = "",
            @SerializedName("coupon") val coupon: Coupon?,
            @SerializedName("type") val type: String,
            @SerializedName("name") val name: String,
            @SerializedName("reward") val reward: String

        ){
            // The url key may be null, and promocode is always a nested object.
            data class Coupon( @SerializedName("image") val image: String = "",
                               @SerializedName("url") val url: String?,
                               @SerializedName("promocode") val promocode: Promocode
            ){
                data class Promocode(@SerializedName("name") val name: String = "",
                                     @SerializedName("image") val image: String = "",
                                     @SerializedName("description") val description: String = "",
                                     @SerializedName("url") val url: String = "")
            }
        }

    }
}
