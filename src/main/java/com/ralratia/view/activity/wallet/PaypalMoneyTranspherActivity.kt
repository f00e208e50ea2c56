/*
 * Lets the user withdraw wallet funds to a PayPal email by choosing one of a set of preset
 * amounts. onCreate binds the amount adapter, wires the click handlers and subscribes to the
 * WalletViewModel LiveData before asking for the amount list. Tapping the header shows or hides
 * the list. Picking an amount fills the label and collapses the list through that same header
 * handler. Submit checks the email, the selection and the wallet balance before calling
 * paypalWithdraw, and a successful reply closes the screen.
 */
package com.ralratia.view.activity.wallet

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.getDigitValue
import com.ralratia.helper.getEditText
import com.ralratia.helper.isValidEmail
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.listener.WithdrawAmountSelectListener
import com.ralratia.response.WithdrawAmountResponse
import com.ralratia.sharedPreference
import com.ralratia.view.adapter.WithdrawAmountAdapter
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.WalletViewModel
import kotlinx.android.synthetic.main.activity_paypal_money_transpher.*

class PaypalMoneyTranspherActivity : AppCompatActivity(), WithdrawAmountSelectListener {


    private lateinit var walletViewModel: WalletViewModel
    // Tracks whether recyclerAmount is showing. Only the relativeSelectAmount click handler flips
    // it, so the flag and the visibility stay in step.
    var isAmountExpand = false
    val loading: Loading by lazy {
        Loading(this)
    }

    val withdrawAmountAdapter: WithdrawAmountAdapter by lazy {
        WithdrawAmountAdapter(this)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored language status so resources load in that
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paypal_money_transpher)

        walletViewModel =
            ViewModelProviders.of(this).get(WalletViewModel::class.java)
        setAdapter()
        setClickListener()
        observeLiveData()
        // Called after observeLiveData so the amount list already has an observer to fill the
        // adapter.
        walletViewModel.getWithdrawAmountList();
    }

    private fun setAdapter() {
        recyclerAmount.adapter = withdrawAmountAdapter
    }

    private fun setClickListener() {
        relativeSelectAmount.setOnClickListener {
            if (isAmountExpand) {
                isAmountExpand = false
                recyclerAmount.visibility = View.GONE
            } else {
                isAmountExpand = true
                recyclerAmount.visibility = View.VISIBLE
            }
        }

        textSubmit.setOnClickListener {

            // Checks run in order: email, then a selection, then the balance. Only the first
            // failing check shows a toast. A selectedPosition of -1 means no amount has been
            // picked.
            if (!isValidEmail(getEditText(editEmail)))
                showToast(getString(R.string.enterEmail), this)

            else if (withdrawAmountAdapter.selectedPosition == -1)
                showToast(getString(R.string.selectAmount), this)
            else {

                // The selected amount may not exceed the current wallet balance
                if (withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].withdrawAmount.toFloat() > profile!!.user!!.wallet.toFloat())
                    showToast(getString(R.string.amountLimit), this)
                else
                    walletViewModel.paypalWithdraw(
                        getEditText(editEmail),
                        withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].id
                    )
            }
        }
    }


    private fun observeLiveData() {
        observeProgressProfileVisibility()
        observeProgressVisibility()
        observeWithdrawAmountResponse()
        observePaypalWithdrawResponse()

    }

    // This handler and observeProgressVisibility drive the same loading dialog. Whichever emits
    // false last dismisses it, even if the other is still true.
    private fun observeProgressProfileVisibility() {
        walletViewModel.profileProgress.observe(this, Observer {
            if (it) {
                loading.show()
            } else {
                loading.dismiss()
            }
        })
    }

    private fun observeProgressVisibility() {
        walletViewModel.progressVisibility.observe(this, Observer {
            if (it) {
                loading.show()
            } else {
                loading.dismiss()
            }
        })
    }

    private fun observeWithdrawAmountResponse() {
        walletViewModel.withdrawAmountResponse.observe(this, Observer {
            // A failed response leaves the previous list and selection in place.
            if (it.status) {
                withdrawAmountAdapter.itemList =
                    it.data.withdrawAmountList as ArrayList<WithdrawAmountResponse.Data.WithdrawAmount>
                withdrawAmountAdapter.notifyDataSetChanged()
            }
        })

    }

    private fun observePaypalWithdrawResponse() {
        walletViewModel.paypalWithdrawResponse.observe(this, Observer {
            if (it.status) {
                showToast("Thanks your payment will be proceed in 3-7 working days", this)
                // Leaves the screen only on success. On failure it stays open and shows the server
                // message.
                onBackPressed()
            } else {
                showToast(it.message, this)
            }
        })
    }

    override fun onAmountSelect() {
        // The label is the digit value of the chosen withdrawAmount followed by " $". The amount
        // string is parsed to a Float first.
        textSelectAmount.text =
            getDigitValue(withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].withdrawAmount.toFloat()) + " $"
        // The list is open while the user picks an amount, so this simulated click runs the
        // toggle. It hides recyclerAmount and resets isAmountExpand to false.
        relativeSelectAmount.performClick()
    }
}
