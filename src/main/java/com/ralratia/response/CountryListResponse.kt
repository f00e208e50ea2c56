/*
 * Gson maps a JSON envelope with "data", "message", "response" and "ok" keys into these nested
 * Serializable data classes, with the country array read from data.countries. Every constructor
 * parameter has a default, so a key absent from the JSON keeps its default value.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CountryListResponse(
    @SerializedName("data")
    val `data`: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("ok")
    val status: Boolean = false
) : Serializable {
    data class Data(
        @SerializedName("countries")
        val countryList: List<Country?> = listOf()
    ) : Serializable  {
        data class Country(
            @SerializedName("code")
            val code: String = "",
            @SerializedName("iso")
            val iso: String = "",
            @SerializedName("iso3")
            val iso3: String = "",
            @SerializedName("id")
            val id: String = "",
            @SerializedName("name")
            val name: String = "",
            @SerializedName("phonecode")
            val phonecode: String = ""
        ) : Serializable  {

            /**
             * Joins iso, iso3, name and phonecode with spaces, leaving out code and id; for
             * example "AB", "ABC", "Name", "1" gives "AB ABC Name 1".
             */
            override fun toString(): String {
                return "$iso $iso3 $name $phonecode"
            }

        }
    }
}
