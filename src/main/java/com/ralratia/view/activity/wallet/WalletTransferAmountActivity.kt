/*
 * Lets the user pick a preset withdrawal amount, checks it against the profile wallet balance,
 * asks the view model to check the withdraw limit, and on success opens the confirmation screen
 * with the chosen amounts. onCreate sets up listeners, the adapter and all observers before it
 * starts the two view-model requests. The adapter's itemList and selectedPosition are the shared
 * state: the submit click, the selection callback and the confirmation launch all read itemList at
 * selectedPosition. Both progress flags drive the same Loading dialog.
 */
package com.ralratia.view.activity.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.helper.getDigitValue
import com.ralratia.helper.MyContextWrapper
import com.ralratia.listener.WithdrawAmountSelectListener
import com.ralratia.response.QuaveriaWalletResponse
import com.ralratia.response.InitiateWithdrawAmountResponse
import com.ralratia.response.WithdrawAmountResponse
import com.ralratia.view.adapter.WithdrawAmountAdapter
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.WalletViewModel

import kotlinx.android.synthetic.main.activity_wallet_transfer_amount.*

import java.util.ArrayList

class WalletTransferAmountActivity : AppCompatActivity(), WithdrawAmountSelectListener {

    val withdrawAmountAdapter :WithdrawAmountAdapter by lazy { WithdrawAmountAdapter(this) }
    private lateinit var walletViewModel : WalletViewModel
    /**
     * Whether the amount list is shown; each tap on relativeSelectAmount flips it and sets the
     * list to VISIBLE or GONE to match.
     */
    var isAmountExpand = false
    /**
     * Lazy, so the dialog is built with this activity only on first use.
     */
    val loading: Loading by lazy { Loading(this) }

    /**
     * Wraps the base context with the stored language so this screen's resources resolve in that
     * language.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.getLanguageStatus()))
    }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_wallet_transfer_amount)
      walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
      // Any language status other than "en" gets the _ar logo.
      if(sharedPreference.getLanguageStatus().equals("en")){
         linearQuaveriaLogo.setBackgroundResource(R.drawable.quaveria_large_en)
      }else{
         linearQuaveriaLogo.setBackgroundResource(R.drawable.quaveria_large_ar)
      }
      setClickListener()
      setAdapter()
      observeLiveData()
      // Needs a loaded profile with a quaveria number, since the !! calls throw if either is null.
      walletViewModel.getQuaveriaWalletBalance(profile!!.user.quaveria!!.number)
      walletViewModel.getWithdrawAmountList()
   }

    private fun setAdapter() {
        recyclerAmount.adapter = withdrawAmountAdapter
    }

    private fun setClickListener() {
        relativeSelectAmount.setOnClickListener {
            if(isAmountExpand){
                isAmountExpand = false
                recyclerAmount.visibility = View.GONE
            }else{
                isAmountExpand = true
                recyclerAmount.visibility = View.VISIBLE
            }
        }

        textSubmit.setOnClickListener {
            // A selectedPosition of -1 means nothing is chosen yet.
            if(withdrawAmountAdapter.selectedPosition==-1){
                showToast(getString(R.string.selectAmount),this)
            }else if(withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].withdrawAmount.toFloat() > profile!!.user!!.wallet.toFloat()){
                showToast(getString(R.string.amountLimit),this)
            }else{
                // Check the withdraw limit
                walletViewModel.checkWithdrawLimit(withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].id)
            }
        }
    }

    private fun observeLiveData() {
        observeProgressProfileVisibility()
        observeProgressVisibility()
        observeQuaveriaWalletResponse()
        observeWithdrawAmountResponse()
        observeCheckWithdrawLimitResponse()
    }

    private fun observeProgressProfileVisibility() {
        // Both progress flags show or dismiss the same dialog, so whichever flag changes last
        // decides whether it is visible.
        walletViewModel.profileProgress.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                if (it) loading.show() else loading.dismiss()
            }
        })
    }

    private fun observeProgressVisibility() {
        walletViewModel.progressVisibility.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                if (it) loading.show() else loading.dismiss()
            }
        })
    }
    private fun observeQuaveriaWalletResponse() {
        walletViewModel.quaveriaWalletResponse.observe(this, object : Observer<QuaveriaWalletResponse> {
            override fun onChanged(it: QuaveriaWalletResponse) {
                // Only gStatus 1 updates the screen; any other value leaves it as it was.
                if(it.gStatus==1){
                    sharedPreference.setValue("quaveriaWalletBalance", it.customerBalance)
                    // The shown balance comes from the profile wallet, not from the
                    // customerBalance just stored, formatted by getDigitValue with " $" appended.
                    textWalletBalance.text = getDigitValue(profile?.user!!.wallet!!.toFloat()) + " $"
                    textMobile.text = profile!!.user.quaveria?.number
                    textUserName.text = profile!!.fullname
                }
            }
        })
    }
    private fun observeWithdrawAmountResponse() {
        walletViewModel.withdrawAmountResponse.observe(this, object : Observer<WithdrawAmountResponse> {
            override fun onChanged(it: WithdrawAmountResponse) {
                if(it.status){
                    // Replaces the whole list and redraws it.
                    withdrawAmountAdapter.itemList = it.data.withdrawAmountList as ArrayList<WithdrawAmountResponse.Data.WithdrawAmount>
                    withdrawAmountAdapter.notifyDataSetChanged()
                }
            }
        })
    }
    private fun observeCheckWithdrawLimitResponse() {
        walletViewModel.initiateWithdrawAmountResponse.observe(this, object : Observer<InitiateWithdrawAmountResponse> {
            override fun onChanged(it: InitiateWithdrawAmountResponse) {
                // On failure the server message is shown and the user stays on this screen.
                if(it.status){
                    openWalletTransferConfirmationActivity(it.data.initial)
                }else{
                    showToast(it.message,this@WalletTransferAmountActivity)
                }
            }
        })
    }

    /**
     * Reads selectedPosition when the response arrives, so it sends the row selected at that
     * moment, both the amount and its KD value, along with the initial withdraw data.
     */
    private fun openWalletTransferConfirmationActivity(initial: InitiateWithdrawAmountResponse.Data.Initial) {
        val intent = Intent(this,WalletTranferConfirmationActivity::class.java)
        intent.putExtra("price",withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].withdrawAmount)
        intent.putExtra("priceKwd",withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].withdrawAmountKD)
        intent.putExtra("initialWithdrawData",initial)
        startActivity(intent)
    }

    /**
     * Called by the adapter after a row is picked; shows that row's amount in the selector label
     * in the same format as the balance.
     */
    override fun onAmountSelect() {
        textSelectAmount.text = getDigitValue(withdrawAmountAdapter.itemList[withdrawAmountAdapter.selectedPosition].withdrawAmount.toFloat()) + " $"
    }
}
