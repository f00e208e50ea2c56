/*
 * Shows a payment page in a WebView and reports its outcome to the activity that started it. The
 * page address comes from the "paymentUrl" extra and loads with JavaScript on. MyWebViewClient
 * shows a progress bar while pages load and hands each navigation URL to checkPaymentUrl. When a
 * URL contains the success or fail path, sendPaymentResult returns RESULT_OK with a boolean
 * "status" extra and closes the screen. splitQuery stands apart and turns a URL's query string
 * into an ordered map.
 */
package com.ralratia.view.activity.wallet

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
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
import kotlinx.android.synthetic.main.activity_diamond_purchase_webview.*
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder

class DiamondPurchaseWebviewActivity : AppCompatActivity() {

    /**
     * Read once on first use; a missing extra or missing bundle gives an empty string.
     */
    val paymentUrl: String by lazy { intent.extras?.getString("paymentUrl", "") ?: "" }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diamond_purchase_webview)
        initializeWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView() {
        webViewPayment.settings.javaScriptEnabled = true
        webViewPayment.webViewClient = MyWebViewClient()
        webViewPayment.loadUrl(paymentUrl)
    }

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            Log.e("onPageStarted", url.toString())
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            Log.e("onPageFinished", url.toString())
            if (!isFinishing)
                // The isFinishing check stops the progress bar from being changed after
                // sendPaymentResult has already called finish().
                progressBar.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            Log.e("URL", url.toString())
            checkPaymentUrl(url)
            // Returning false lets the WebView load the URL itself; checkPaymentUrl only watches
            // the address.
            return false
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.e("URL", request?.url.toString())
            // With a null request this passes the text "null", which matches neither path, so
            // nothing happens.
            checkPaymentUrl(request?.url.toString())
            return false
        }
    }

    // The payment gateway redirects to one of these paths when the payment completes
    private fun checkPaymentUrl(url: String?) {
        if (url != null) {
            // A plain substring match, so the path can sit anywhere in the URL, including after a
            // host or before a query.
            if (url.contains("quaveria/success-url-for-payment/")) {
                sendPaymentResult(true, url)
            } else if (url.contains("quaveria/fail-url-for-payment/")) {
                sendPaymentResult(false, url)
            }
        }
    }

    private fun sendPaymentResult(status: Boolean, url: String) {
        val intent = Intent()
        intent.putExtra("status", status)
        // The result code is RESULT_OK for both outcomes; only the "status" extra tells success
        // (true) from failure (false).
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    @Throws(UnsupportedEncodingException::class)
    fun splitQuery(url: URL): Map<String, String>? {
        // LinkedHashMap keeps keys in query order, and a repeated key keeps its last value.
        val query_pairs = LinkedHashMap<String, String>()
        val query = url.query
        val pairs = query.split("&".toRegex()).toTypedArray()
        for (pair in pairs) {
            val idx = pair.indexOf("=")
            // Each pair is split at its first '=' and both sides are URL-decoded, so "a=1&b=x%20y"
            // gives a to 1 and b to "x y".
            query_pairs[URLDecoder.decode(pair.substring(0, idx), "UTF-8")] = URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
        }
        return query_pairs
    }
}
