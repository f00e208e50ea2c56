package com.ralratia.response

/**
 * Quaveria answers sendMoney with the same fields as sendMoneyConfirmation.
 */
typealias QuaveriaSendMoneyResponse = QuaveriaSendMoneyConfirmResponse
