/*
 * Gson model for a game-found message carrying a type and the found player's name, optional
 * picture and username.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class GameFound(
    @SerializedName("data")
    val data: Data,
    @SerializedName("type")
    val type: String
) {
    data class Data(
        @SerializedName("fullname")
        val fullname: String,
        @SerializedName("profile_pic")
        val profilePic: String?,
        @SerializedName("username")
        val username: String
    ) {
        override fun toString(): String {
            // profilePic is nullable, so it prints unquoted and may read null.
            return "Data(fullname='$fullname', profilePic=$profilePic, username='$username')"
        }
    }

    override fun toString(): String {
        return "GameFound(`data`=$data, type='$type')"
    }
}
