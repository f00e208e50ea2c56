/*
 * Shows the user's reward list. It gets WalletViewModel, binds a RewardAdapter to the recycler and
 * registers observers for progress and reward responses, then asks the view model to load rewards.
 * Progress values show or dismiss a Loading dialog. Each reward response either replaces the
 * adapter's list or, when its status is false, shows its message and empties the list.
 */
package com.ralratia.view.activity.wallet

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.showToast
import com.ralratia.response.RewardListResponse
import com.ralratia.sharedPreference
import com.ralratia.view.adapter.RewardAdapter
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.WalletViewModel
import kotlinx.android.synthetic.main.activity_my_reward.*

class MyRewardActivity : AppCompatActivity() {

    // Created on the first progress value and tied to this activity.
    val loading: Loading by lazy { Loading(this) }

    private lateinit var walletViewModel: WalletViewModel

    private val rewardAdapter: RewardAdapter by lazy { RewardAdapter() }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored languageStatus before any resources are resolved.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_reward)

        // ViewModelProviders keeps this instance across configuration changes.
        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)

        setAdapter()
        setClickListener()
        observeLiveData()

        // The load starts only after both observers are registered, so progress and result values
        // reach this screen.
        walletViewModel.getRewardList()
    }

    private fun setAdapter() {
        recyclerReward.isNestedScrollingEnabled = false
        recyclerReward.adapter = rewardAdapter
    }

    private fun setClickListener() {
        imageBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeRewardListResponse()
    }

    private fun observeProgressVisibility() {
        walletViewModel.progressVisibility.observe(this, Observer<Boolean> {
            if (it) {
                loading.show()
            } else {
                loading.dismiss()
            }
        })
    }

    private fun observeRewardListResponse() {
        walletViewModel.rewardListResponse.observe(this, Observer<RewardListResponse> {
            it.run {
                if (this.status) {
                    // On success the adapter's list is replaced outright, not appended to.
                    rewardAdapter.rewardList = it.data.userRewardList as ArrayList<RewardListResponse.Data.UserReward>
                } else {
                    showToast(message, this@MyRewardActivity)
                    // On failure the previous rows are dropped, so the list ends up empty.
                    rewardAdapter.rewardList.clear()
                }
            }

            // Runs for both branches, so the recycler redraws after a replacement or a clear.
            rewardAdapter.notifyDataSetChanged()
        })
    }

}
