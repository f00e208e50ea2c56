package com.ralratia.response

/**
 * The values of a Quaveria payment-page request that getSha512 hashes with the secret key.
 */
data class MobileBookey(
    val merchantId: String,
    val surl: String,
    val furl: String,
    val price: String,
    val txntime: String,
    val secreatKey: String
)
