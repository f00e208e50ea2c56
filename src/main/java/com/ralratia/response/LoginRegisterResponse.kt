/*
 * Models a login or registration reply parsed with Gson. The top-level object holds the outcome
 * fields and nests a user profile, which nests an access and refresh token pair. Each property
 * binds to the JSON key in its SerializedName annotation. Every parameter has a default, so Kotlin
 * emits a no-argument constructor that Gson can use, and keys absent from the JSON keep their
 * empty or zero values.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The success flag comes from the JSON key ok, not status; if ok is absent it reads false.
 */
data class LoginRegisterResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("ok")
    val status: Boolean = false
) {
    /**
     * Counts such as coins and trophies are held as strings, while userLevel alone is an Int and
     * defaults to 0.
     */
    data class Data(
        @SerializedName("birth_date")
        val birthDate: String = "",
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
        @SerializedName("fullname")
        val fullname: String = "",
        @SerializedName("gender")
        val gender: String = "",
        @SerializedName("jwels")
        val jwels: String = "",
        @SerializedName("mobile")
        val mobile: String = "",
        @SerializedName("mobilecodeid")
        val mobilecodeid: String = "",
        @SerializedName("profile_pic")
        val profilePic: String = "",
        @SerializedName("profile_pic_thumb")
        val profilePicThumb: String = "",
        @SerializedName("trophies")
        val trophies: String = "",
        @SerializedName("user_id")
        val userId: String = "",
        @SerializedName("isPhoneVerify")
        val isPhoneVerify: String = "",
        @SerializedName("user_level")
        val userLevel: Int = 0,
        @SerializedName("username")
        val username: String = "",
        @SerializedName("tokenJWT")
        val tokenJWT: String = "",
        @SerializedName("credentials")
        val credentials: Credentials = Credentials()
    ) {
        // Token pair read from the credentials key; either value stays empty when its key is
        // missing.
        data class Credentials(
            @SerializedName("access")
            val access: String = "",
            @SerializedName("refresh")
            val refresh: String = ""
        )
    }
}
