/*
 * Shows the user's wallet balance fetched through the view model. Observers are registered before
 * the request, so the loading dialog and the result both reach this screen. The request uses the
 * number from the global profile, and profile!! and quaveria!! throw if either is missing. A
 * loading dialog is shown while the progress flag is true.
 */
package com.ralratia.view.activity.home

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralratia.R
import com.ralratia.helper.profile
import com.ralratia.helper.MyContextWrapper
import com.ralratia.sharedPreference
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.WalletViewModel
import kotlinx.android.synthetic.main.activity_quaveria_wallet.*

class QuaveriaWalletActivity : AppCompatActivity() {
    private lateinit var walletViewModel: WalletViewModel

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            MyContextWrapper.wrap(
                newBase,
                sharedPreference.languageStatus
            )
        )
    }

    // Created on first use, so the dialog is not built unless progress is reported.
    val loading: Loading by lazy {
        (Loading(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quaveria_wallet)
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        observeLiveData()
        walletViewModel.getQuaveriaWalletBalance(profile!!.user.quaveria!!.number)
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeQuaveriaWalletResponse()
    }

    private fun observeProgressVisibility() {
        walletViewModel.progressVisibility.observe(this, Observer {
            if (it) loading.show()
            else loading.dismiss()
        })
    }

    private fun observeQuaveriaWalletResponse() {
        walletViewModel.quaveriaWalletResponse.observe(this, Observer {
            // Only a gStatus of 1 writes the balance, for example "$ 12.5"; any other value leaves
            // the text unchanged.
            if (it.gStatus == 1){
                textRedeem.text = "$ "+it.customerBalance
            }

        })

    }
}
