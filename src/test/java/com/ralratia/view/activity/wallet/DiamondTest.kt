/*
 * Tests buying diamonds: picking a plan in DiamondActivity, choosing a payment method in
 * SelectPaymentMethodActivity, and the web payment page's success or failure. redirect launches
 * DiamondPurchaseWebviewActivity with the pay intent, checks that it loaded the paymentUrl extra,
 * has its WebViewClient handle a redirect URL, and returns the finished page's result. The test
 * feeds each result back with Robolectric's receiveResult, page to method screen and then method
 * screen to store, in the order the real screens would return them.
 */
package com.ralratia.view.activity.wallet

import com.ralratia.row
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.resetServers
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.texts
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AppTestRunner::class)
class DiamondTest {

    @Before
    fun setUp() = resetServers()

    /** Opens the payment page of [pay] and lets it go to [url], as the gateway redirects; returns its result. */
    private fun redirect(pay: Intent, url: String): Intent {
        val page = launch(DiamondPurchaseWebviewActivity::class.java, pay)
        val web = page.findViewById<WebView>(R.id.webViewPayment)
        assertEquals(pay.getStringExtra("paymentUrl"), shadowOf(web).lastLoadedUrl)
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        return shadowOf(page).resultIntent
    }

    @Test
    fun buyDiamonds() {
        val played = mutableListOf<DataSource>()
        // Every data source handed to a MediaPlayer is recorded, each with a 1000 ms duration, so
        // the purchase sound can be checked at the end.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(1000, 0) }
        val user = signIn()
        val store = launch(DiamondActivity::class.java)
        val plans = store.findViewById<RecyclerView>(R.id.recyclerDiamond)
        plans.row(2)
        assertEquals(listOf("10", "$ 1.00", "55", "$ 5.00", "120", "$ 10.00"), texts(plans))
        plans.row(1).performClick()
        val choose = shadowOf(store).nextStartedActivityForResult
        assertEquals(100, choose.requestCode)
        assertEquals(SelectPaymentMethodActivity::class.java.name, choose.intent.component!!.className)
        // Row 1 is plan "2". Its price goes to the method screen as a dollar string, "5.00", and
        // as a second price string with three decimals, "1.500".
        assertEquals(listOf("2", "5.00", "1.500"), listOf("planId", "price", "priceKwd").map { choose.intent.getStringExtra(it) })

        val methods = launch(SelectPaymentMethodActivity::class.java, choose.intent)
        assertEquals("5.00$", methods.findViewById<TextView>(R.id.textPrice).text)
        val list = methods.findViewById<RecyclerView>(R.id.recyclerPaymentMethod)
        // The payment methods are laid out four per row in a grid.
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
        list.row(3)
        assertEquals(listOf("Quaveria", "KNET", "Credit Card", "American Express"), texts(list))
        methods.findViewById<View>(R.id.btnPay).performClick()
        // Paying with no method selected only shows a toast and sends no purchase request.
        assertEquals(methods.getString(R.string.selectPaymentMethod), lastToast())
        assertTrue(StandIn.requests.none { it.path.contains("purchase") })

        list.row(1).performClick()
        methods.findViewById<View>(R.id.btnPay).performClick()
        var pay: Intent? = null
        // The pay intent is captured inside waitFor, because the page is started only after the
        // purchase request has been answered.
        waitFor { shadowOf(methods).nextStartedActivityForResult?.also { pay = it.intent } != null }
        val order = StandIn.requests.single { it.path == "/api/quaveria/purchase/" }.fields
        // The order records plan "2" and the name of the method in row 1.
        assertEquals("2" to "KNET", order["plan_id"] to order["pay_method"])
        assertTrue(pay!!.getStringExtra("paymentUrl")!!.startsWith("https://apps.quaveria.com/pay/"))

        // the stand-in's page stays unpaid; a failed payment leaves the user on the method screen
        val failed = redirect(pay!!, "https://game.example/quaveria/fail-url-for-payment/")
        assertFalse(failed.getBooleanExtra("status", true))
        // The original pay intent is reused, so the result matches the earlier
        // startActivityForResult call.
        shadowOf(methods).receiveResult(pay, Activity.RESULT_OK, failed)
        assertFalse(methods.isFinishing)
        // After a failed payment the account still holds its 10 diamonds.
        assertEquals(10, user.diamond)

        // a paid page redirects to the success URL: both screens close and the purchase sound plays
        val paid = redirect(pay!!, "https://game.example/quaveria/success-url-for-payment/?order=1")
        assertTrue(paid.getBooleanExtra("status", false))
        shadowOf(methods).receiveResult(pay, Activity.RESULT_OK, paid)
        assertTrue(methods.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(methods).resultCode)
        // The method screen's result intent is passed back to the store under the plan-choice
        // intent. This closes the store as well.
        shadowOf(store).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(methods).resultIntent)
        assertTrue(store.isFinishing)
        val app = RuntimeEnvironment.getApplication()
        // The purchase sound counts as played if its android.resource URI appears among the
        // recorded data sources.
        assertTrue(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.purchase_diamond}") in played)
    }
}
