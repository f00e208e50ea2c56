/*
 * Models a profile reply as Gson-annotated Kotlin data classes. ProfileResponse wraps a status
 * envelope around one Data object. Data nests User, League, ManageWalletLimit and
 * AdvertisementResponse, and User in turn nests Country and Quaveria. Each SerializedName ties a
 * property to its JSON key, so renaming a Kotlin property keeps the mapping, while editing an
 * annotation string changes which key is read. Gson's reflective construction of a class that
 * lacks a no-arg constructor does not run the Kotlin constructor. The declared defaults therefore
 * take effect only when these classes are built in Kotlin code; otherwise a missing key leaves an
 * object field null and an Int field zero.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The boolean under the JSON key "ok" is exposed as status, not ok. isForceLogout here reads the
 * top-level key and is separate from the same-named key inside Data.
 */
data class ProfileResponse(
    @SerializedName("data") val data: Data,
    @SerializedName("response") val response: String = "",
    @SerializedName("isForceLogout") val isForceLogout: String = "",
    @SerializedName("isServerMaintenance") val isServerMaintenance: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("ok") val status: Boolean = false
) {
    /**
     * Counters such as notificationCount, totalGame, totalWin and userLevel are Int, while
     * balances and amounts such as coins, diamond, jwels and withdrawAmount stay Strings, so
     * arithmetic on them needs parsing first. Only league and advertisement are declared nullable.
     * user and manageWalletLimit are non-null types with no default value.
     */
    data class Data(
        @SerializedName("on_maintenance") val onMintenance: String = "",
        @SerializedName("force_update") val forceUpdate: String = "",
        @SerializedName("user") val user: User,
        @SerializedName("league") val league: League?,
        @SerializedName("birth_date") val birthDate: String = "",
        @SerializedName("language") val language: String = "",
        @SerializedName("coins") val coins: String = "",
        @SerializedName("country_code") val countryCode: String = "",
        @SerializedName("country_id") val countryId: String = "",
        @SerializedName("country_name") val countryName: String = "",
        @SerializedName("displayname") val displayname: String = "",
        @SerializedName("email") val email: String = "",
        @SerializedName("fullname") val fullname: String = "",
        @SerializedName("gender") val gender: String = "",
        @SerializedName("jwels") val jwels: String = "",
        @SerializedName("diamond") val diamond: String = "",
        @SerializedName("notificationCount") val notificationCount: Int = 0,
        @SerializedName("notification") val notification: Int = 0,
        @SerializedName("isLeagueActive") val isLeagueActive: String = "",
        @SerializedName("withdrawAmount") val withdrawAmount: String = "",
        @SerializedName("mobile") val mobile: String = "",
        @SerializedName("manage_wallet_limit") val manageWalletLimit: ManageWalletLimit,
        @SerializedName("mobilecodeid") val mobilecodeid: String = "",
        @SerializedName("profile_pic") val profilePic: String = "",
        @SerializedName("profile_pic_thumb") val profilePicThumb: String = "",
        @SerializedName("total_game") val totalGame: Int = 0,
        @SerializedName("total_loss") val totalLoss: Int = 0,
        @SerializedName("total_win") val totalWin: Int = 0,
        @SerializedName("trophies") val trophies: String = "",
        @SerializedName("user_id") val userId: String = "",
        @SerializedName("user_level") val userLevel: Int = 0,
        @SerializedName("username") val username: String = "",
        @SerializedName("isForceLogout") val isForceLogout: String = "",
        @SerializedName("isWalletNotificationUnread") val isWalletNotificationUnread: String = "",
        @SerializedName("isDiamondNotificationUnread") val isDiamondNotificationUnread: String = "",
        @SerializedName("isCouponNotificationUnread") val isCouponNotificationUnread: String = "",
        @SerializedName("isQuaveriaRegister") val isQuaveriaRegister: String = "",
        @SerializedName("quaveriaMobileNumber") val quaveriaMobileNumber: String = "",
        @SerializedName("advertisement") val advertisement: AdvertisementResponse?
    ) {
        // All four limits arrive as Strings and none has a default, so building this in Kotlin
        // requires every value.
        data class ManageWalletLimit(
            @SerializedName("dayLimit") val dayLimit: String,
            @SerializedName("id") val id: String,
            @SerializedName("monthLimit") val monthLimit: String,
            @SerializedName("transactionLimit") val transactionLimit: String
        )

        // Several keys here (username, email, mobile, diamond, language) also appear directly in
        // Data. The two copies are read from different JSON objects, so they can differ. active is
        // the only var in these models and can be reassigned after parsing; profile_pic, active
        // and quaveria are the nullable fields.
        data class User(
            @SerializedName("username") val username: String,
            @SerializedName("fullname") val fullname: String,
            @SerializedName("email") val email: String,
            @SerializedName("gender") val gender: String,
            @SerializedName("mobile") val mobile: String,
            @SerializedName("birth_date") val birth_date: String,
            @SerializedName("diamond") val diamond: String,
            @SerializedName("notification") val notification: String,
            @SerializedName("profile_pic") val profile_pic: String?,
            @SerializedName("wallet") val wallet: String,
            @SerializedName("language") val language: String,
            @SerializedName("country") val country: Country,
            @SerializedName("active") var active: String?,
            @SerializedName("quaveria") val quaveria: Quaveria?
        )

        // joined is the only Boolean in this record; fee and create_dt are kept as the raw Strings
        // sent.
        data class League(
            @SerializedName("name") val name: String,
            @SerializedName("fee") val fee: String,
            @SerializedName("joined") val joined: Boolean,
            @SerializedName("create_dt") val create_dt: String
        )

        // status here is a String, unlike the Boolean status on ProfileResponse, and phonecode is
        // also kept as a String.
        data class Country(
            @SerializedName("id") val id: String,
            @SerializedName("iso") val iso: String,
            @SerializedName("name") val name: String,
            @SerializedName("iso3") val iso3: String,
            @SerializedName("phonecode") val phonecode: String,
            @SerializedName("status") val status: String
        )

        // Present only when the user object carries a "quaveria" key; otherwise User.quaveria is
        // null.
        data class Quaveria(
            @SerializedName("number") val number: String,
            @SerializedName("status") val status: String
        )
    }
}
