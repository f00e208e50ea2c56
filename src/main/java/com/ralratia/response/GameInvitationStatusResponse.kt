/*
 * Models a JSON reply about a game invitation's status for Gson, which maps each key named in
 * @SerializedName onto the matching property. The nested Data type holds a user profile with its
 * game counters.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin emits a no-argument constructor and Gson leaves a
 * property at its default when its key is missing from the JSON.
 */
data class GameInvitationStatusResponse(
    @SerializedName("data")
    val `data`: Data = Data(),
    @SerializedName("is_rejected")
    val isRejected: Int = 0,
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    /**
     * Coins, jwels and trophies are read as strings, while isFriend and userLevel are Ints.
     * Renaming a property does not change its JSON key, because the annotation fixes the key.
     */
    data class Data(
        @SerializedName("coins")
        val coins: String = "",
        @SerializedName("country_code")
        val countryCode: String = "",
        @SerializedName("country_id")
        val countryId: String = "",
        @SerializedName("country_name")
        val countryName: String = "",
        @SerializedName("displayname")
        val displayname: String = "",
        @SerializedName("email")
        val email: String = "",
        @SerializedName("game_trophy")
        val gameTrophy: String = "",
        @SerializedName("id")
        val id: String = "",

        @SerializedName("is_friend")
        val isFriend: Int = 0,
        @SerializedName("jwels")
        val jwels: String = "",
        @SerializedName("profile_pic")
        val profilePic: String = "",
        @SerializedName("profile_pic_thumb")
        val profilePicThumb: String = "",
        @SerializedName("trophies")
        val trophies: String = "",
        @SerializedName("user_level")
        val userLevel: Int = 0,
        @SerializedName("username")
        val username: String = ""
    )
}
