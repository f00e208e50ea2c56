/*
 * Holds one advertisement as Gson maps it from JSON: image, name and URL, plus string ids linking
 * it to a country, league and milestone.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so every value must be passed when constructing this in code.
 */
data class Advertisement(
    @SerializedName("advertise_Image")
    val advertiseImage: String,
    @SerializedName("advertise_name")
    val advertiseName: String,
    @SerializedName("advertise_url")
    val advertiseUrl: String,
    @SerializedName("countryId")
    val countryId: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("leagueId")
    val leagueId: String,
    @SerializedName("milestoneId")
    val milestoneId: String
)
