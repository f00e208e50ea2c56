/*
 * Checks the helper functions for time and number formatting, country flags, the payment hash,
 * input checks and screen helpers.
 */
package com.ralratia.helper

import android.app.Activity
import android.graphics.Color
import com.ralratia.R
import com.ralratia.response.MobileBookey
import com.ralratia.sharedPreference
import com.ralratia.standin.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest

@RunWith(AppTestRunner::class)
class AppConstantTest {

    @Test
    fun formats() {
        // 3,723,000 ms is 1 h 2 min 3 s.
        assertEquals("01:02:03", getHMSFornat(3_723_000))
        // 90,059,000 ms is 25 h 0 min 59 s, so the hours do not wrap at 24.
        assertEquals("25:00:59", getHMSFornat(90_059_000))
        assertEquals("2", getDigitValue(2.0f))
        // A whole number has no decimals; any other value gets three.
        assertEquals("2.500", getDigitValue(2.5f))
        assertEquals("\uD83C\uDDF0\uD83C\uDDFC", getCountryFlag("kw"))
        // A code of one letter gives an empty flag.
        assertEquals("", getCountryFlag("k"))

        val payment = MobileBookey("M1", "https://s.example/ok", "https://s.example/no", "1.500", "1700000000", "secret")
        // The fields are joined with "|", with empty slots after the first field and before the
        // last, and the result is hashed to lowercase hex.
        val expected = MessageDigest.getInstance("SHA-512")
            .digest("M1||https://s.example/ok|https://s.example/no|1.500|1700000000||secret".toByteArray())
            .joinToString("") { "%02x".format(it) }
        assertEquals(expected, getSha512(payment))
    }

    @Test
    fun checks() {
        // Whitespace counts as data.
        assertTrue(hasData("a", " "))
        assertFalse(hasData("a", ""))
        assertFalse(hasData("a", null))
        assertTrue(isValidEmail("player@mail.example"))
        // A domain without a dot is refused.
        assertFalse(isValidEmail("player@mail"))
        assertFalse(isValidEmail(null))
    }

    @Test
    fun screenHelpers() {
        assertEquals(Color.WHITE, getTintColorState(RuntimeEnvironment.getApplication(), R.color.white).defaultColor)
        // With no view in focus, this must not throw.
        hideKeyboard(Robolectric.buildActivity(Activity::class.java).setup().get()) // no view has focus
        sharedPreference.setValue("profileData", """{"user":{"country":{"phonecode":965}}}""")
        assertEquals("965", profile!!.user.country.phonecode)
        // Clears the profile, so later tests do not see it.
        sharedPreference.setValue("profileData", "")
    }
}
