/*
 * Tests of registration: the full path from login's sign-up link to home, and the order in which
 * the form reports its checks. Setup marks the language as chosen and set to English and the
 * device as signed out, so the toast and label texts compared are the English ones. The helpers
 * drive the pieces the form cannot take as typed text: the country list, started for a result and
 * narrowed by a search to one row, the date picker, the gender sheet, and the two terms dialogs,
 * whose text is returned before they are closed.
 */
package com.ralratia.view.activity.loginRegister

import com.ralratia.type
import com.ralratia.click
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.launch
import com.ralratia.lastToast
import com.ralratia.nextStarted
import com.ralratia.awaitStarted
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class RegisterTest {

    @Before fun setUp() {
        resetServers()
        sharedPreference.setValue("isUserLanguageSet", true)
        sharedPreference.setValue("langStatus", "en")
        sharedPreference.setValue("isLogin", false)
    }

    /** Opens the country list from the form, searches [query], taps the one row left and hands its answer back. */
    private fun pickCountry(register: RegisterActivity, query: String) {
        register.click(R.id.textSelectCountry)
        val started = shadowOf(register).nextStartedActivityForResult
        // The country list must be started for a result with request code 123.
        assertEquals(123, started.requestCode)
        val countries = launch(CountryActivity::class.java, started.intent)
        val list = countries.findViewById<RecyclerView>(R.id.recyclerCountry)
        // The unfiltered list shows six countries; the search must leave exactly one row to tap.
        waitFor { list.childCount == 6 }
        countries.type(R.id.editSearch, query)
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        assertTrue(countries.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(countries).resultCode)
        // The list's result is handed back to the form the way the system would deliver it.
        shadowOf(register).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(countries).resultIntent)
    }

    private fun pickBirthday(register: RegisterActivity, year: Int, month: Int, day: Int) {
        register.click(R.id.textBirthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 0 with day 15 of 2000 shows as "2000-01-15".
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !picker.isShowing }
    }

    private fun pickGender(register: RegisterActivity, row: Int) {
        register.click(R.id.textGender)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerList)
        // The gender sheet has two rows; row 1 shows "Female" and is sent as gender "2".
        waitFor { list.childCount == 2 }
        list.getChildAt(row).performClick()
    }

    private fun termsShown(register: RegisterActivity, link: Int): String {
        register.click(link)
        val dialog = ShadowDialog.getLatestDialog()
        // Joins the dialog title and description into one string for a single comparison.
        val text = dialog.findViewById<TextView>(R.id.textTitle).text.toString() + ": " +
            dialog.findViewById<TextView>(R.id.textRulesDescription).text
        dialog.findViewById<View>(R.id.imageCloseDialog).performClick()
        return text
    }

    @Test
    fun registersThroughTheFormAndOpensHome() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.textSignUpHere)
        val register = launch(RegisterActivity::class.java, nextStarted()!!)
        register.type(R.id.editUserName, "newplayer")
        register.type(R.id.editPassword, "secret1")
        register.type(R.id.editConfirmPassword, "secret1")
        register.type(R.id.editFullName, "New Player")
        pickCountry(register, "kuw")
        assertEquals("Kuwait", register.findViewById<TextView>(R.id.textSelectCountry).text.toString())
        assertEquals("+965", register.findViewById<TextView>(R.id.textPhoneCode).text.toString())
        register.type(R.id.editMobile, "55512345")
        register.type(R.id.editEmail, "new@mail.example")
        pickBirthday(register, 2000, 0, 15)
        assertEquals("2000-01-15", register.findViewById<TextView>(R.id.textBirthday).text.toString())
        pickGender(register, 1)
        assertEquals("Female", register.findViewById<TextView>(R.id.textGender).text.toString())
        // Both terms texts come from the server, so the test waits for them before opening the
        // dialogs.
        waitFor { register.ralratiaTermsCondition.isNotEmpty() && register.quaveriaTermsCondition.isNotEmpty() }
        // The patterns allow any whitespace between and after the lines of the description.
        assertTrue(termsShown(register, R.id.textTermsConditions).matches(Regex("Terms and conditions: Terms and conditions\\s+Play fair. One account per player.\\s*")))
        assertTrue(termsShown(register, R.id.textQuaveriaTermsCondition).matches(Regex("Quaveria terms and conditions: Wallet terms\\s+Rewards are paid to your linked wallet.\\s*")))
        register.click(R.id.checkAcceptTerms)
        register.click(R.id.checkAcceptQuaveria)
        while (nextStarted() != null) Unit // the country list's start may still be listed
        register.click(R.id.textSubmit)

        val home = awaitStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The default is true, so false here proves the form put the extra in explicitly.
        assertEquals(false, home.getBooleanExtra("isIniviteGame", true))
        val sent = StandIn.requests.first { it.path == "/api/user/register/" }.fields
        // Kuwait is sent as country "1" with phone code id "1"; other fields in the request are
        // ignored by filterKeys.
        assertEquals(mapOf("username" to "newplayer", "password" to "secret1", "fullname" to "New Player", "country" to "1",
            "mobilecodeid" to "1", "mobile" to "55512345", "email" to "new@mail.example", "birth_date" to "2000-01-15", "gender" to "2", "app_version" to "10"),
            sent.filterKeys { it in setOf("username", "password", "fullname", "country", "mobilecodeid", "mobile", "email", "birth_date", "gender", "app_version") })
        assertTrue(StandIn.requests.any { it.path == "/api/user/refresh/" })
        assertTrue(sharedPreference.getBoolean("isLogin"))
        assertEquals("newplayer", StandIn.game.users.last().username)
    }

    @Test
    fun checksTheFormInOrder() {
        val register = launch(RegisterActivity::class.java)
        // each tap shows one message: the first rule broken
        fun expect(message: Int) {
            // Counting toasts proves each tap shows exactly one message, not only that the last
            // one matches.
            val shown = ShadowToast.shownToastCount()
            register.click(R.id.textSubmit)
            assertEquals(shown + 1, ShadowToast.shownToastCount())
            assertEquals(register.getString(message), lastToast())
        }
        expect(R.string.enterUsername)
        register.type(R.id.editUserName, "newplayer")
        expect(R.string.enterPassword)
        register.type(R.id.editPassword, "secret1")
        // A password with an empty confirmation still gives the password message.
        expect(R.string.enterPassword)
        register.type(R.id.editConfirmPassword, "secret2")
        expect(R.string.passwordMismatch)
        register.type(R.id.editConfirmPassword, "secret1")
        expect(R.string.enterFullname)
        register.type(R.id.editFullName, "New Player")
        expect(R.string.selectCountry)
        // No mobile is typed, yet after the country the next message is about the email.
        pickCountry(register, "india")
        expect(R.string.enterValidEmailAddress)
        register.type(R.id.editEmail, "new@mail")
        expect(R.string.enterValidEmailAddress)
        register.type(R.id.editEmail, "new@mail.example")
        expect(R.string.enterBirthday)
        pickBirthday(register, 1999, 5, 1)
        expect(R.string.selectYourGender)
        pickGender(register, 0)
        expect(R.string.pleaseAcceptTerms)
        register.click(R.id.checkAcceptTerms)
        // Ticking only one of the two terms boxes is not enough.
        expect(R.string.pleaseAcceptTerms)
    }
}
