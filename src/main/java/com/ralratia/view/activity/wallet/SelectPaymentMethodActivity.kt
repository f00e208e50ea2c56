/*
 * Lets the user pick one of four fixed payment methods for a diamond plan and starts the purchase.
 * The plan id and price come from intent extras. Pressing pay asks the view model to create a
 * purchase request using the chosen entry's type. The view model's LiveData then drives the
 * loading dialog and, on success, opens a web view with the returned pay URL under request code
 * 100. When that web view returns OK with a true status extra, this screen returns RESULT_OK to
 * its caller and closes.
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
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.showToast
import com.ralratia.response.DiamondPurchaseRequestResponse
import com.ralratia.response.PaymentMethod
import com.ralratia.sharedPreference
import com.ralratia.view.adapter.PaymentMethodAdapter
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.QuaveriaViewModel
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration
import kotlinx.android.synthetic.main.activity_select_payment_method.*

class SelectPaymentMethodActivity : AppCompatActivity(), AlertDialogListener {

    private lateinit var quaveriaViewModel: QuaveriaViewModel

    //region VARIABLES
    val planId: String by lazy { intent.extras?.getString("planId", "") ?: "" }
    // Like the other extras, a missing bundle or key gives an empty string, so the price label
    // would show only "$".
    val price: String by lazy { intent.extras?.getString("price", "") ?: "" }
    val priceKwd: String by lazy { intent.extras?.getString("priceKwd", "") ?: "" }
    val loading: Loading by lazy { Loading(this) }
    val paymentMethodAdapter: PaymentMethodAdapter by lazy { PaymentMethodAdapter() }
    //endregion

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored language so the layout and strings inflated in
        // onCreate resolve in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_payment_method)
        // Must be set before setClickListener and observeLiveData, which both use the view model.
        quaveriaViewModel = ViewModelProviders.of(this).get(QuaveriaViewModel::class.java)
        // For a price extra of "10" the label reads "10$".
        textPrice.text = "$price$"
        setAdapter()
        setClickListener()
        observeLiveData()
    }

    //region INITIALIZATION
    private fun setAdapter() {
        // selectedPosition indexes into this list, so the order of these adds decides which entry,
        // and so which type, a press of pay sends.
        paymentMethodAdapter.item.add(
            PaymentMethod(
                false,
                R.drawable.ic_quaveria,
                1,
                "Quaveria",
                "Quaveria"
            )
        )
        paymentMethodAdapter.item.add(PaymentMethod(false, R.drawable.knet, 2, "KNET", "KNET"))
        paymentMethodAdapter.item.add(
            PaymentMethod(
                false,
                R.drawable.vm,
                3,
                "Credit Card",
                "CCARD"
            )
        )
        paymentMethodAdapter.item.add(
            PaymentMethod(
                false,
                R.drawable.ae,
                4,
                "American Express",
                "AEXP"
            )
        )


        // Runs after setContentView, since the synthetic view reference needs the inflated layout.
        recyclerPaymentMethod.adapter = paymentMethodAdapter
        recyclerPaymentMethod.addItemDecoration(LayoutMarginDecoration(4, 15))
    }
    //endregion

    //region CLICKS
    private fun setClickListener() {
        btnPay.setOnClickListener {
            // -1 means no row is selected yet, so no request is made.
            if (paymentMethodAdapter.selectedPosition == -1) {
                showToast(getString(R.string.selectPaymentMethod), this)
            } else {
                // The answer arrives through diamondPurchaseRequestResponse, not as a return
                // value.
                quaveriaViewModel.checkDiamondPurchase(
                    planId,
                    paymentMethodAdapter.item[paymentMethodAdapter.selectedPosition].type
                )
            }
        }
    }
    //endregion

    //region OBSERVERS
    private fun observeLiveData() {
        observeProgressVisibility()
        observeGenerateDiamondRequestResponse()
    }

    private fun observeProgressVisibility() {
        quaveriaViewModel.progressVisibility.observe(this, Observer {
            // true shows the loading dialog; false dismisses it.
            if (it) loading.show() else loading.dismiss()
        })
    }

    private fun observeGenerateDiamondRequestResponse() {
        quaveriaViewModel.diamondPurchaseRequestResponse.observe(
            this,
            Observer<DiamondPurchaseRequestResponse> { response ->
                if (response.status) {
                    val intent =
                        Intent(this, DiamondPurchaseWebviewActivity::class.java).apply {
                            putExtra("paymentUrl", response.data.payUrl)
                        }
                    // Request code 100 must match the check in onActivityResult, or the payment
                    // result is ignored.
                    startActivityForResult(intent, 100)
                } else {
                    // On failure the server message is shown and the user stays here to retry.
                    showToast(response.message, this)
                }
            })
    }
    //endregion

    //region CALLBACK
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Only a true "status" extra closes the screen; false or absent leaves the user here
            // to choose again.
            if (data!!.getBooleanExtra("status", false)) {
                // The caller receives RESULT_OK with an empty Intent, so only the result code
                // carries meaning.
                setResult(Activity.RESULT_OK, Intent())
                this.finish()
            }
        }
    }
    //endregion

    override fun onAlertPositivePress(position: Int, type: String) {
        if (type == "alertTypeSuccess") {

        }
    }


}
