/*
 * Gson fills this from the reward list reply; every property has a default, so a missing key keeps
 * an empty value, and the key ok is read into status.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The coupons the user has won; expiry_dt is yyyy-MM-dd'T'HH:mm:ss.
 */
data class RewardListResponse(
    @SerializedName("data") val data: Data = Data(),
    @SerializedName("message") val message: String = "",
    @SerializedName("ok") val status: Boolean = false
) {
    data class Data(
        @SerializedName("userRewardList") val userRewardList: List<UserReward> = listOf()
    ) {
        /**
         * promocode is parsed with the milestone list's Promocode type, so changing that class
         * changes this reply as well.
         */
        data class UserReward(
            @SerializedName("coupon_code") val couponCode: String = "",
            @SerializedName("expiry_dt") val expiry_dt: String = "",
            @SerializedName("promocode") val promocode: MileStoneListResponse.Data.Milestonelist.Coupon.Promocode =
                MileStoneListResponse.Data.Milestonelist.Coupon.Promocode()
        )
    }
}
