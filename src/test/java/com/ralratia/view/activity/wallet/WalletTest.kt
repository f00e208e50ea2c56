/*
 * Tests for the reward wallet: the balance and coupons, payout to a linked wallet through
 * WalletTransferAmountActivity and WalletTranferConfirmationActivity, and payout through
 * PaypalMoneyTranspherActivity. Which payout row the wallet screen shows depends on the account
 * signed in: signIn("kuwaiti", "1") shows linearBookeyBalance, while signIn("american", "6") shows
 * linearPaypal. Each step takes the next started intent through started, which checks the target
 * class, and then launches that activity with the same intent. Server state, such as the user's
 * wallet figure and linked wallets, is set before the screen that reads it is opened.
 */
package com.ralratia.view.activity.wallet

import com.ralratia.string
import com.ralratia.row
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.resetServers
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.standin.server.WalletServer
import com.ralratia.texts
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AppTestRunner::class)
class WalletTest {

    @Before
    fun setUp() = resetServers()

    /** The wallet screen once it shows the reward wallet [shown]. */
    private fun openWallet(shown: String): WalletActivity {
        val wallet = launch(WalletActivity::class.java)
        // Waiting on the shown figure means the balance has loaded before the caller clicks
        // anything.
        waitFor { wallet.findViewById<TextView>(R.id.textRedeem).text == shown }
        return wallet
    }

    /**
     * The test fails at once if the next start is a different screen. The intent is returned so it
     * can be launched as a real activity.
     */
    private fun <T> started(type: Class<T>): Intent = awaitStarted().also { assertEquals(type.name, it.component!!.className) }

    /**
     * This lets a test click by id on a screen's decor view without a separate findViewById for
     * each view.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun walletOverviewAndCoupons() {
        val user = signIn("kuwaiti", "1")
        // These server-side values must be set before the home screen loads. A 2.5 balance then
        // shows on the wallet screen as "2.500 $".
        user.wallet = 2.5
        user.coupons.add("QUIZ10")
        // from the home screen's wallet figure
        val home = launch(HomeActivity::class.java)
        waitFor { home.findViewById<TextView>(R.id.textWalletBalance).text.isNotEmpty() }
        home.findViewById<View>(R.id.textWalletBalance).performClick()
        val wallet = launch(WalletActivity::class.java, started(WalletActivity::class.java))
        waitFor { wallet.findViewById<TextView>(R.id.textRedeem).text == "2.500 $" }
        assertTrue(wallet.findViewById<View>(R.id.linearBookeyBalance).isShown)
        assertFalse(wallet.findViewById<View>(R.id.linearPaypal).isShown)
        // no wallet linked
        wallet.findViewById<View>(R.id.linearBookeyBalance).performClick()
        // With no wallet linked, the tap shows a toast and starts nothing.
        assertEquals(string(R.string.registerInQuaveriaFirst), lastToast())
        assertNull(nextStarted())

        wallet.findViewById<View>(R.id.linearRewardClick).performClick()
        val rewards = launch(MyRewardActivity::class.java, started(MyRewardActivity::class.java))
        val row = rewards.findViewById<RecyclerView>(R.id.recyclerReward).row(0)
        // The coupon is expected to be valid until 30 days after the current time, formatted in
        // English as day, full month and year.
        val until = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000))
        assertEquals(listOf("QUIZ10", "10% off with code QUIZ10", "Valid until : $until"), texts(row))
        row.click(R.id.textCouponCode)
        val clipboard = rewards.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapping the code copies it to the clipboard and confirms with a toast.
        assertEquals("QUIZ10", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("code copied", lastToast())
    }

    @Test
    fun withdrawToTheWallet() {
        val user = signIn("kuwaiti", "1")
        user.quaveria = "98765432"
        // A linked, active wallet holding 1.0 is registered under the same mobile number that the
        // account stores in user.quaveria.
        val linked = WalletServer.Wallet("98765432", "1234", "123456789012", "Sara", "Ali", "sara@mail.example", "")
        linked.status = "active"
        linked.balance = 1.0
        StandIn.wallet.wallets[linked.mobile] = linked
        // an empty reward wallet opens no payout screen
        openWallet("0 $").findViewById<View>(R.id.linearBookeyBalance).performClick()
        assertNull(nextStarted())

        user.wallet = 5.0
        // With 5.0 in the reward wallet, the same tap now opens the amount screen.
        openWallet("5 $").findViewById<View>(R.id.linearBookeyBalance).performClick()
        val amounts = launch(WalletTransferAmountActivity::class.java, started(WalletTransferAmountActivity::class.java))
        val screen = amounts.window.decorView
        val list = amounts.findViewById<RecyclerView>(R.id.recyclerAmount)
        // The wait covers both the linked mobile number and the three amount options, since they
        // may arrive separately.
        waitFor { amounts.findViewById<TextView>(R.id.textMobile).text == "98765432" && list.adapter!!.itemCount == 3 }
        assertEquals("5 $", amounts.findViewById<TextView>(R.id.textWalletBalance).text)
        screen.click(R.id.textSubmit)
        assertEquals(string(R.string.selectAmount), lastToast())
        screen.click(R.id.relativeSelectAmount)
        list.row(2)
        assertEquals(listOf("2 $", "5 $", "10 $"), texts(list))
        list.row(2).performClick()
        assertEquals("10 $", amounts.findViewById<TextView>(R.id.textSelectAmount).text)
        screen.click(R.id.textSubmit)
        // Choosing 10 $ with a 5 $ balance is refused locally, and no initiate request is sent.
        assertEquals(string(R.string.amountLimit), lastToast())
        assertTrue(StandIn.requests.none { it.path.startsWith("/api/withdraw/initiate") })

        // Row 0, 2 $, is sent as amount_id "1". The confirmation receives price "2.0" and the
        // converted priceKwd "0.600".
        list.row(0).performClick()
        screen.click(R.id.textSubmit)
        val confirm = started(WalletTranferConfirmationActivity::class.java)
        assertEquals("1", StandIn.requests.single { it.path == "/api/withdraw/initiate/" }.fields["amount_id"])
        assertEquals("2.0" to "0.600", confirm.getStringExtra("price") to confirm.getStringExtra("priceKwd"))
        // back before confirming cancels the transfer
        val left = launch(WalletTranferConfirmationActivity::class.java, confirm)
        left.onBackPressed()
        assertTrue(left.isFinishing)
        // Leaving the confirmation with back sends a cancel request for the transfer that was
        // initiated.
        waitFor { StandIn.requests.any { it.path == "/api/withdraw/cancel/" } }

        // Submitting again initiates a new transfer and opens a fresh confirmation.
        screen.click(R.id.textSubmit)
        val sure = launch(WalletTranferConfirmationActivity::class.java, started(WalletTranferConfirmationActivity::class.java))
        val done = sure.window.decorView
        assertEquals("98765432", sure.findViewById<TextView>(R.id.textMobile).text)
        assertEquals("0.600 KWD", sure.findViewById<TextView>(R.id.textTranferAmount).text)
        // The balance after the transaction is the linked wallet's 1.0 plus the 0.600 transferred,
        // so 1.600.
        assertEquals("1.600 KWD", sure.findViewById<TextView>(R.id.textBalanceAfterTransaction).text)
        done.click(R.id.textSubmit)
        val dialog = ShadowDialog.getLatestDialog() as AlertPopupDialog
        assertEquals(string(R.string.areSureWithdrawBookey), dialog.message)
        dialog.findViewById<View>(R.id.textPositiveButton).performClick()
        waitFor { sure.findViewById<View>(R.id.linearQuaveriaSucess).isShown }
        assertEquals(string(R.string.moneyWithdrawBookey), lastToast())
        // The reward wallet drops from 5.0 to 3.0, and the linked wallet rises from 1.0 to 1.6.
        assertEquals(3.0, user.wallet, 0.001)
        assertEquals(1.6, linked.balance, 0.001)
        assertEquals(string(R.string.continueHome), sure.findViewById<TextView>(R.id.textSubmit).text)
        done.click(R.id.textSubmit)
        val home = started(HomeActivity::class.java)
        // The home screen must be started with exactly NEW_TASK and CLEAR_TASK, so no other flag
        // is allowed.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
    }

    @Test
    fun withdrawToPaypal() {
        val user = signIn("american", "6")
        // an empty reward wallet opens no payout screen
        openWallet("0 $").findViewById<View>(R.id.linearPaypal).performClick()
        assertNull(nextStarted())

        user.wallet = 5.0
        val wallet = openWallet("5 $")
        // For this account only the PayPal row is shown.
        assertTrue(wallet.findViewById<View>(R.id.linearPaypal).isShown)
        assertFalse(wallet.findViewById<View>(R.id.linearBookeyBalance).isShown)
        wallet.findViewById<View>(R.id.linearPaypal).performClick()
        val paypal = launch(PaypalMoneyTranspherActivity::class.java, started(PaypalMoneyTranspherActivity::class.java))
        val screen = paypal.window.decorView
        val list = paypal.findViewById<RecyclerView>(R.id.recyclerAmount)
        waitFor { list.adapter!!.itemCount == 3 }
        screen.click(R.id.textSubmit)
        // The checks run in order: e-mail, then whether an amount is selected, then whether it
        // fits within the balance.
        assertEquals(string(R.string.enterEmail), lastToast())
        paypal.findViewById<EditText>(R.id.editEmail).setText("player@paypal.example")
        screen.click(R.id.textSubmit)
        assertEquals(string(R.string.selectAmount), lastToast())
        screen.click(R.id.relativeSelectAmount)
        list.row(2).performClick()
        assertEquals("10 $", paypal.findViewById<TextView>(R.id.textSelectAmount).text)
        screen.click(R.id.textSubmit)
        assertEquals(string(R.string.amountLimit), lastToast())

        screen.click(R.id.relativeSelectAmount)
        list.row(0).performClick()
        screen.click(R.id.textSubmit)
        waitFor { paypal.isFinishing }
        assertEquals("Thanks your payment will be proceed in 3-7 working days", lastToast())
        val request = StandIn.requests.single { it.path == "/api/withdraw/paypal/" }.fields
        // The 2 $ option is sent as amount_id "1" with the entered e-mail, and the reward wallet
        // falls from 5.0 to 3.0.
        assertEquals("player@paypal.example" to "1", request["email"] to request["amount_id"])
        assertEquals(3.0, user.wallet, 0.001)
    }
}
