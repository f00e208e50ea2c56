package com.ralratia.repository

import androidx.lifecycle.MutableLiveData
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.GeneralResponse
import com.ralratia.response.InitiateWithdrawAmountResponse
import com.ralratia.response.RewardListResponse
import com.ralratia.response.WithdrawAmountResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * Rewards and withdrawals of the game wallet. Calls with LiveData show progress before enqueueing,
 * clear it in both callbacks and post the parsed body, or error body.
 */
class RewardRepository {

    fun callRewardListAPI(progressVisibility: MutableLiveData<Boolean>, rewardListResponse: MutableLiveData<RewardListResponse>) {
        aPIInterface.getReward().postTo(progressVisibility, rewardListResponse, RewardListResponse::class.java)
    }

    /**
     * Marks the wallet notifications read. Nothing is reported back.
     */
    fun callReadWalletNotificationCountAPI() {
        aPIInterface.notificationRead(getJsonRequestBody(JSONObject())).send()
    }

    /**
     * Starts a withdrawal of the chosen amount to Quaveria. The server answers with the pending
     * transfer, or with status false and a message when the limit does not allow it.
     */
    fun callCheckWithdrawLimitAPI(progressVisibility: MutableLiveData<Boolean>, initiateWithdrawAmountResponse: MutableLiveData<InitiateWithdrawAmountResponse>, id: String) {
        val params = JSONObject()
        try {
            params.put("amount_id", id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.initiateWithdraw(getJsonRequestBody(params)).postTo(progressVisibility, initiateWithdrawAmountResponse, InitiateWithdrawAmountResponse::class.java)
    }

    fun callQuaveriaRewardWithdrawAPI(progressVisibility: MutableLiveData<Boolean>, quaveriaMoneyWithdrawResponse: MutableLiveData<GeneralResponse>, amount: Float) {
        val params = JSONObject()
        try {
            params.put("amount", amount.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.quaveriaRewardWithdraw(getJsonRequestBody(params)).postTo(progressVisibility, quaveriaMoneyWithdrawResponse, GeneralResponse::class.java)
    }

    fun callWithdrawAmountListAPI(progressVisibility: MutableLiveData<Boolean>, withdrawAmountResponse: MutableLiveData<WithdrawAmountResponse>) {
        aPIInterface.withdrawAmountList().postTo(progressVisibility, withdrawAmountResponse, WithdrawAmountResponse::class.java)
    }

    /**
     * Drops the pending transfer when the user leaves the confirmation screen. Nothing is reported
     * back.
     */
    fun callCancelWithdrawAPI(initial: InitiateWithdrawAmountResponse.Data.Initial) {
        aPIInterface.cancelWithdraw(transaction(initial)).send()
    }

    fun callConfirmWithdrawAPI(progressVisibility: MutableLiveData<Boolean>, confirmWithdrawAmountResponse: MutableLiveData<GeneralResponse>, initial: InitiateWithdrawAmountResponse.Data.Initial) {
        aPIInterface.confirmWithdraw(transaction(initial)).postTo(progressVisibility, confirmWithdrawAmountResponse, GeneralResponse::class.java)
    }

    fun callPaypalWithdrawAPI(progressVisibility: MutableLiveData<Boolean>, paypalWithdrawResponse: MutableLiveData<GeneralResponse>, email: String, id: String) {
        val params = JSONObject()
        try {
            params.put("email", email)
            params.put("amount_id", id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.paypalWithdraw(getJsonRequestBody(params)).postTo(progressVisibility, paypalWithdrawResponse, GeneralResponse::class.java)
    }

    // The pending transfer is named by its transaction id
    private fun transaction(initial: InitiateWithdrawAmountResponse.Data.Initial) = getJsonRequestBody(JSONObject().put("txnId", initial.txnId))
}
