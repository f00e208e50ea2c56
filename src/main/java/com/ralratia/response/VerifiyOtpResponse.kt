package com.ralratia.response

/**
 * The OTP check answers with the general status and message.
 */
typealias VerifiyOtpResponse = GeneralResponse
