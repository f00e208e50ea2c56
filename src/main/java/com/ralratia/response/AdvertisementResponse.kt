package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The advertisements of the profile, one per place. An absent place is null; next is the number of
 * seconds until the next home advertisement.
 */
data class AdvertisementResponse(
    @SerializedName("home") val home: Item?,
    @SerializedName("league") val league: Item?,
    @SerializedName("milestone") val milestone: Item?,
    @SerializedName("post_game") val postGame: Item?,
    @SerializedName("next") val next: Int = 0
) {
    data class Item(
        @SerializedName("id") val id: String,
        @SerializedName("image") val image: String,
        @SerializedName("url") val url: String,
        @SerializedName("content") val content: Content?
    )

    // Type "1" is a video played in the app; any other type opens url in the browser.
    data class Content(
        @SerializedName("type") val type: String,
        @SerializedName("video") val video: String,
        @SerializedName("url") val url: String
    )
}
