/*
 * Shows a list of diamond plans fetched through DiamondViewModel and passes the chosen plan on to
 * SelectPaymentMethodActivity. onCreate sets up the back button, the adapter and every LiveData
 * observer before it calls getDiamondList, so the first response finds an observer and an adapter
 * ready. Picking a row stores planId, price and priceKwd in fields and starts payment selection
 * with request code 100. A RESULT_OK for that request, or a successful purchase response, plays
 * the purchase sound and closes the screen.
 */
package com.ralratia.view.activity.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fensavik.listener.AlertDialogListener
import com.fensavik.listener.PurchaseItemListener
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.showToast
import com.ralratia.response.DiamondListResponse
import com.ralratia.sharedPreference
import com.ralratia.view.adapter.DiamondAdapter
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.DiamondViewModel
import kotlinx.android.synthetic.main.activity_diamond.*

class DiamondActivity : AppCompatActivity(), PurchaseItemListener, AlertDialogListener {

    private lateinit var diamondViewModel: DiamondViewModel

    // Lazy, so the dialog is built on the first progress update, once the activity exists.
    val loading: Loading by lazy { Loading(this) }

    private val diamondAdapter: DiamondAdapter by lazy { DiamondAdapter(this) }

    var orderId: String = ""

    var planId: String = ""

    var price: String = ""

    var priceKwd: String = ""

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diamond)
        // ViewModelProviders.of(this) scopes the view model to this activity, so it survives
        // configuration changes such as rotation.
        diamondViewModel = ViewModelProviders.of(this).get(DiamondViewModel::class.java)
        setClickListener()
        setAdapter()
        observeLiveData()
        diamondViewModel.getDiamondList()
    }

    private fun setClickListener() {
        imageBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setAdapter() {
        recyclerDiamond.adapter = diamondAdapter
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeDiamondListResponse()
        observeDiamondPurchaseResponse()
        observeGeneratePurchaseTokenResponse()
    }

    private fun observeProgressVisibility() {
        diamondViewModel.progressVisibility.observe(this, Observer {
            // true shows the loading dialog and false dismisses it, so each request's start and
            // end pair up.
            if (it)
                loading.show()
            else
                loading.dismiss()
        })
    }

    private fun observeDiamondListResponse() {
        diamondViewModel.diamondListResponse.observe(this, Observer {
            if (it.status) {
                // Replaces the adapter's whole list and then redraws every row; a failed status
                // leaves the old list in place and shows the server message instead.
                diamondAdapter.diamondList = it.data.planlist as ArrayList<DiamondListResponse.Data.Planlist>
                diamondAdapter.notifyDataSetChanged()
            } else
                showToast(it.message, this)
        })
    }

    private fun observeDiamondPurchaseResponse() {
        diamondViewModel.diamondPurchaseResponse.observe(this, Observer {
            // The message is shown for both outcomes, but only a successful status plays the sound
            // and closes the screen.
            showToast(it.message, this)
            if (it.status) {
                applicationController.playSound(R.raw.purchase_diamond)
                finish()
            }
        })
    }

    private fun observeGeneratePurchaseTokenResponse() {
        // The extras reuse the plan fields last set by onPurchaseItemSelect; if no row was picked
        // yet they are still empty strings.
        diamondViewModel.generatePurchaseTokenResponse.observe(this, Observer {
            if (it.status) {
                orderId = it.data.orderId
                val intent = Intent(this, SelectPaymentMethodActivity::class.java)
                intent.putExtra("planId", planId)
                intent.putExtra("price", price)
                intent.putExtra("priceKwd", priceKwd)

                startActivityForResult(intent, 100)
            } else
                showToast(it.message, this)
        })
    }

    override fun onPurchaseItemSelect(position: Int) {
        // position indexes the adapter's current list, which is the one set in
        // observeDiamondListResponse.
        val planlist = diamondAdapter.diamondList[position]
        planId = planlist.planId
        price = planlist.usdPrice
        priceKwd = planlist.kwdPrice
        val intent = Intent(this, SelectPaymentMethodActivity::class.java)
        intent.putExtra("planId", planId)
        intent.putExtra("price", price)
        intent.putExtra("priceKwd", priceKwd)

        // Request code 100 is the value onActivityResult checks.
        startActivityForResult(intent, 100)
    }

    override fun onAlertPositivePress(position: Int, type: String) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both checks must pass, so a cancelled result or a different request code leaves this
        // screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            applicationController.playSound(R.raw.purchase_diamond)
            finish()
        }
    }

}
