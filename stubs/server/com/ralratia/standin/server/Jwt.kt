// Stands in for the game server's token signing: JWTs (header.payload.signature, base64url, HS256) that the
// app decodes with jwtdecode for the claims it reads (app_version, exp).
package com.ralratia.standin.server

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Jwt {
    private val key = SecretKeySpec("game stand-in".toByteArray(), "HmacSHA256")
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    fun sign(claims: Map<String, Any?>): String {
        val body = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(StandIn.gson.toJson(claims).toByteArray())
        return body + "." + signature(body)
    }

    /** The claims of a token this stand-in signed, or null. */
    fun claims(token: String): Map<String, Any?>? {
        val body = token.substringBeforeLast('.')
        if (token.count { it == '.' } != 2 || signature(body) != token.substringAfterLast('.')) return null
        return StandIn.map(String(Base64.getUrlDecoder().decode(body.substringAfter('.'))))
    }

    private fun signature(body: String) = encoder.encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(body.toByteArray()))
}
