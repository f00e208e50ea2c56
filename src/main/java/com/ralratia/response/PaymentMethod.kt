package com.ralratia.response

/**
 * A payment method row; imageUrl is a drawable resource and type is sent as pay_method.
 */
data class PaymentMethod(
    var isSelected: Boolean,
    val imageUrl: Int,
    val id: Int,
    val label: String,
    val type: String
)
