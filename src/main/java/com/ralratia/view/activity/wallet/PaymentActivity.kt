/*
 * Hosts a payment page in a WebView and closes once navigation reaches a success or failure URL.
 * The three URLs are read lazily from intent extras, each falling back to an empty string.
 * initializeWebView enables JavaScript, installs MyWebViewClient and loads paymentUrl. Navigations
 * the client intercepts, through either the older callback or the API 21 one, go to
 * checkPaymentUrl, which sets a result and finishes the activity when a URL matches.
 */
package com.ralratia.view.activity.wallet

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.sharedPreference
import kotlinx.android.synthetic.main.activity_payment.*

class PaymentActivity : AppCompatActivity() {

    val paymentUrl: String by lazy { intent.extras?.getString("paymentUrl", "") ?: "" }

    val successUrl: String by lazy { intent.extras?.getString("successUrl", "") ?: "" }

    val failureUrl: String by lazy { intent.extras?.getString("failureUrl", "") ?: "" }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        initializeWebView()
        setClickListener()
    }

    private fun setClickListener() {
        imageBack.setOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView() {
        webViewPayment.settings.javaScriptEnabled = true
        webViewPayment.webViewClient = MyWebViewClient()
        webViewPayment.loadUrl(paymentUrl)
    }

    // Success and failure both return to the caller with RESULT_OK.
    private fun checkPaymentUrl(url: String?) {
        if (url != null) {
            // The match is a substring test, so a URL with extra query parameters around
            // successUrl still counts.
            if (url.contains(successUrl)) {
                sendPaymentResult()
            } else if (url.contains(failureUrl)) {
                sendPaymentResult()
            }
        }
    }

    private fun sendPaymentResult() {
        // The empty Intent carries no data, so the caller only learns that the page flow ended.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Log.e("onPageStarted", url.toString())
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.e("onPageFinished", url.toString())
            // After sendPaymentResult has called finish, a late page-finished callback leaves the
            // view alone.
            if (!this@PaymentActivity.isFinishing) this@PaymentActivity.progressBar.visibility =
                View.GONE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Log.e("URL", url.toString())
            checkPaymentUrl(url)
            // Returning false lets the WebView load the URL itself, even after finish has been
            // requested.
            return false
        }

        /**
         * On API 21 and above the WebView calls this version with a request object, so it repeats
         * the same check.
         */
        @TargetApi(21)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            Log.e("URL", request?.url.toString())
            checkPaymentUrl(request?.url.toString())
            return false
        }
    }

}
