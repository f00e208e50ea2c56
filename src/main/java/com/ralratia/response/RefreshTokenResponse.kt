/*
 * Holds the access token read from the JSON "access" key.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class RefreshTokenResponse(
    @SerializedName("access")
    val access: String
)
