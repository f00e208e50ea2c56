/*
 * Gson model for a document reply, mapping ok to status and nesting content and terms text.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class DocumentResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("response")
    val response: String = "",
    @SerializedName("ok")
    val status: Boolean = false
) {
    data class Data(
        @SerializedName("content")
        val content: String = "",
        @SerializedName("quaveria_terms_condition")
        val quaveria_terms_condition:String = ""
    )
}
