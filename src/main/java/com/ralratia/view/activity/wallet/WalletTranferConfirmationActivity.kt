/*
 * Shows a pending wallet withdrawal received in the launching Intent and lets the user confirm or
 * cancel it. onCreate fills the views from the stored profile and the Initial extra, then
 * subscribes to WalletViewModel LiveData. Submit opens a confirmation dialog whose positive press
 * calls confirmWithdraw. A successful withdraw response sets isAmountTransfer and swaps the info
 * panel for the success panel. After that, submit and back both lead home. Before success, back
 * calls cancelWithdraw and finishes.
 */
package com.ralratia.view.activity.wallet

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.fensavik.listener.AlertDialogListener
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.quaveriaWalletBalance
import com.ralratia.helper.getDigitValue
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.response.InitiateWithdrawAmountResponse
import com.ralratia.sharedPreference
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.WalletViewModel

import kotlinx.android.synthetic.main.activity_wallet_tranfer_confirmation.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WalletTranferConfirmationActivity : AppCompatActivity(), AlertDialogListener {
    private lateinit var walletViewModel: WalletViewModel
    val loading: Loading by lazy { Loading(this) }
    /**
     * Resolved lazily on first use in setWithdrawData. The non-null cast throws if the extra is
     * absent or of another type.
     */
    val initialWithdrawData: InitiateWithdrawAmountResponse.Data.Initial by lazy { intent.getSerializableExtra("initialWithdrawData") as InitiateWithdrawAmountResponse.Data.Initial }
    /**
     * Falls back to an empty string when the intent or its extras are missing. It is parsed with
     * toFloat once the send-money confirmation succeeds, so by then it must hold a number.
     */
    val price: String by lazy { intent?.extras?.getString("price", "") ?: "" }
    val priceKwd: String by lazy { intent?.extras?.getString("priceKwd", "") ?: "" }
    /**
     * Set from the Initial extra and overwritten by each successful send-money response.
     */
    var transactionId = ""
    /**
     * Becomes true once either withdraw response reports success. From then on, submit and back
     * open home instead of confirming or cancelling.
     */
    var isAmountTransfer = false

    /**
     * Wraps the base context with the saved language before onCreate, so layouts and getString
     * resolve in that language.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_tranfer_confirmation)
        // The view model must exist before observeLiveData subscribes. Getting it through the
        // provider keeps it across configuration changes.
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        initializeData()
        setClickListener()
        observeLiveData()
    }

    private fun setClickListener() {

        textSubmit.setOnClickListener {


            // After success the button reads continueHome, so a press leaves the flow.
            if (isAmountTransfer) {
                openHomeScreen()
            } else {
                // Ask for confirmation; the withdrawal is confirmed in onAlertPositivePress
                val dialog = AlertPopupDialog(
                    this, getString(R.string.areSureWithdrawBookey),
                    getString(R.string.yes),
                    0,
                    "alertTypeWithdraw",
                    this
                )
                // The window background is cleared after show, so only the dialog layout's own
                // shape is visible.
                dialog.show()
                dialog.window?.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )

            }

        }


    }

    /**
     * Fills the user header from the profile, then the transaction summary from the Intent. The
     * wallet balance is suffixed with a dollar sign, while every transaction amount uses KWD.
     */
    private fun initializeData() {

        // Every profile field here is force-unwrapped, so a missing user, wallet or Quaveria number
        // throws.
        textWalletBalance.text =
            getDigitValue(profile!!.user!!.wallet!!.toFloat()) + " $"
        textMobile.text =
            profile!!.user!!.quaveria!!.number

        textUserName.text = profile!!.fullname

        setWithdrawData()


    }

    /**
     * Writes to the same views that observeQuaveriaSendMoneyResponse fills, with the same
     * formatting, so either source can populate the summary.
     */
    fun setWithdrawData() {
        transactionId = initialWithdrawData.txnId

        textQuaveriaMobileNumber.text =
            initialWithdrawData.mobileNumber

        textStatus.text = initialWithdrawData.status
        textTranferAmount.text = getDigitValue(initialWithdrawData.txnamt.toFloat()) + " KWD"
        textTransactionFee.text =
            getDigitValue(initialWithdrawData.processingFee.toFloat()) + " KWD"

        // The sum is done in Float before formatting, e.g. txnamt "5.0" plus processingFee "0.25"
        // passes 5.25 to getDigitValue.
        textTotalAmount.text = getDigitValue(
            (initialWithdrawData.txnamt.toFloat() + initialWithdrawData.processingFee
                .toFloat())
        ) + " KWD"

        // Adds the transfer amount to the current Quaveria balance, e.g. 10.000 + 5.000 gives
        // 15.000 KWD.
        textBalanceAfterTransaction.text =
            getDigitValue((quaveriaWalletBalance.toFloat() + initialWithdrawData.txnamt.toFloat())) + " KWD"

        textCustomerId.text = initialWithdrawData.customerID
        textTransactionId.text = initialWithdrawData.txnId
        // Date(Long) reads serverTime as epoch milliseconds. hh with a gives a 12-hour clock.
        // Locale.US keeps the AM/PM marker and digits fixed whatever the app language.
        textTransactionTime.text = SimpleDateFormat(
            "dd/MM/yyyy hh:mm a",
            Locale.US
        ).format(Date(initialWithdrawData.serverTime))

    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeQuaveriaSendMoneyResponse()
        observeQuaveriaSendMoneyConfirmResponse()
        observeQuaveriaMoneyWithdrawResponseResponse()
        observeConfirmAmountWithdrawResponse()
    }

    private fun observeProgressVisibility() {
        walletViewModel.progressVisibility.observe(this, Observer {
            if (it)
                loading.show()
            else
                loading.dismiss()
        })
    }

    private fun observeQuaveriaSendMoneyResponse() {
        walletViewModel.quaveriaSendMoneyResponse.observe(this, Observer {

            // A gStatus of 0 counts as success. Any other value leaves the views unchanged and
            // shows gErrorDescription.
            if (it.gStatus == 0) {
                transactionId = it.txnId

                textQuaveriaMobileNumber.text =
                    it.mobileNumber

                textStatus.text = it.status
                textTranferAmount.text = getDigitValue(it.txnamt.toFloat()) + " KWD"
                textTransactionFee.text = getDigitValue(it.processingFee.toFloat()) + " KWD"

                textTotalAmount.text =
                    getDigitValue((it.txnamt.toFloat() + it.processingFee.toFloat())) + " KWD"

                textBalanceAfterTransaction.text =
                    getDigitValue((quaveriaWalletBalance.toFloat() + it.txnamt.toFloat())) + " KWD"

                textCustomerId.text = it.customerID
                textTransactionId.text = it.txnId
                textTransactionTime.text = SimpleDateFormat(
                    "dd/MM/yyyy hh:mm a",
                    Locale.US
                ).format(Date(it.serverTime))
            } else {
                showToast(it.gErrorDescription, this)
            }
        })

    }

    private fun observeQuaveriaSendMoneyConfirmResponse() {
        walletViewModel.quaveriaSendMoneyConfirmResponse.observe(this, Observer {

            // A non-zero gStatus is ignored here without a message. Success chains the
            // reward-withdraw call using the price extra.
            if (it.gStatus == 0) {
                showToast(getString(R.string.moneyWithdrawBookey), this)
                walletViewModel.quaveriaRewardWithdrawAPI(
                    price.toFloat()
                )
            }

        })
    }

    private fun observeQuaveriaMoneyWithdrawResponseResponse() {
        walletViewModel.quaveriaMoneyWithdrawResponse.observe(this, Observer {
            // This path and observeConfirmAmountWithdrawResponse reach the same end state. Only
            // the confirm path also shows the withdrawal toast.
            if (it.status) {

                isAmountTransfer = true

                relativeQuaveriaInfo.visibility = View.GONE
                linearQuaveriaSucess.visibility = View.VISIBLE


                textSubmit.text = getString(R.string.continueHome)

            } else {
                showToast(it.message, this)
            }

        })

    }

    private fun observeConfirmAmountWithdrawResponse() {
        walletViewModel.confirmWithdrawAmountResponse.observe(this, Observer {
            if (it.status) {
                showToast(getString(R.string.moneyWithdrawBookey), this)
                isAmountTransfer = true

                relativeQuaveriaInfo.visibility = View.GONE
                linearQuaveriaSucess.visibility = View.VISIBLE


                textSubmit.text = getString(R.string.continueHome)

            } else {
                showToast(it.message, this)
            }

        })

    }

    private fun openHomeScreen() {
        val intent = Intent(
            this, HomeActivity::class.java
        )
        // Clearing the task makes home the only activity, which removes this screen without
        // calling finish.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // Passing 0 for both animations switches the transition off.
        overridePendingTransition(0, 0)
    }

    override fun onAlertPositivePress(position: Int, type: String) {

        // Only the type string given to AlertPopupDialog in setClickListener triggers the confirm
        // request. Its result arrives in confirmWithdrawAmountResponse.
        if (type == "alertTypeWithdraw")
            walletViewModel.confirmWithdraw(initialWithdrawData)

    }

    override fun onBackPressed() {
        if (isAmountTransfer) {
            openHomeScreen()
        } else {
            // The pending withdrawal is cancelled before the screen closes. Backing out after
            // success skips this and goes home instead.
            walletViewModel.cancelWithdraw(initialWithdrawData)
            finish()
            overridePendingTransition(0, 0)
        }
    }
}
