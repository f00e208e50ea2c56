/*
 * Exposes wallet, reward and withdrawal API calls to the UI, each paired with a MutableLiveData
 * that the matching repository call fills with its parsed response. Every method builds a new
 * repository instance per call and, where a result is expected, also passes the inherited
 * progressVisibility so the repository can drive a loading indicator. Screens observe these
 * fields, then feed data back in, e.g. a transaction id or a Data.Initial item of
 * InitiateWithdrawAmountResponse.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.QuaveriaRepository
import com.ralratia.repository.RewardRepository
import com.ralratia.response.QuaveriaPaymentUrlGenerateResponse
import com.ralratia.response.QuaveriaSendMoneyConfirmResponse
import com.ralratia.response.QuaveriaSendMoneyResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.InitiateWithdrawAmountResponse
import com.ralratia.response.RewardListResponse
import com.ralratia.response.WithdrawAmountResponse

class WalletViewModel : MasterViewModel() {

    /**
     * One LiveData per endpoint, so observers react only to the call they started; several
     * GeneralResponse fields share a type but stay separate for that reason.
     */
    val rewardListResponse = MutableLiveData<RewardListResponse>()
    val quaveriaPaymentUrlGenerateResponse = MutableLiveData<QuaveriaPaymentUrlGenerateResponse>()
    val quaveriaSendMoneyResponse = MutableLiveData<QuaveriaSendMoneyResponse>()
    val quaveriaSendMoneyConfirmResponse = MutableLiveData<QuaveriaSendMoneyConfirmResponse>()
    val checkWithdrawLimitResponse = MutableLiveData<GeneralResponse>()
    val quaveriaMoneyWithdrawResponse = MutableLiveData<GeneralResponse>()
    val withdrawAmountResponse = MutableLiveData<WithdrawAmountResponse>()
    val initiateWithdrawAmountResponse = MutableLiveData<InitiateWithdrawAmountResponse>()
    val confirmWithdrawAmountResponse = MutableLiveData<GeneralResponse>()
    val paypalWithdrawResponse = MutableLiveData<GeneralResponse>()

    fun mobileQuaveria(){
        QuaveriaRepository().callMobileQuaveriaAPI(progressVisibility ,quaveriaPaymentUrlGenerateResponse)
    }

    fun getRewardList(){
        RewardRepository().callRewardListAPI(progressVisibility, rewardListResponse)
    }

    /**
     * No LiveData or progress holder is passed, so the caller gets no result or loading state
     * back.
     */
    fun readWalletNotificationCount(){
        RewardRepository().callReadWalletNotificationCountAPI()
    }

    fun sendMoney(money: String) {
        QuaveriaRepository().callQuaveriaSendMoneyAPI(progressVisibility, quaveriaSendMoneyResponse, money)
    }

    fun confirmSendMoneyAPI(txnId: String) {
        QuaveriaRepository().callQuaveriaSendMoneyConfirmAPI(progressVisibility, quaveriaSendMoneyConfirmResponse, txnId)
    }

    /**
     * Delivers into initiateWithdrawAmountResponse, the LiveData whose Data.Initial feeds
     * cancelWithdraw and confirmWithdraw.
     */
    fun checkWithdrawLimit(id:String) {
        RewardRepository().callCheckWithdrawLimitAPI(progressVisibility, initiateWithdrawAmountResponse, id)
    }

    fun quaveriaRewardWithdrawAPI(transpherAmount: Float) {
        RewardRepository().callQuaveriaRewardWithdrawAPI(progressVisibility, quaveriaMoneyWithdrawResponse, transpherAmount)
    }

    fun getWithdrawAmountList() {
        RewardRepository().callWithdrawAmountListAPI(progressVisibility, withdrawAmountResponse)
    }

    /**
     * Like readWalletNotificationCount, this passes neither LiveData nor progressVisibility.
     */
    fun cancelWithdraw(initialWithdrawData: InitiateWithdrawAmountResponse.Data.Initial) {
        RewardRepository().callCancelWithdrawAPI(initialWithdrawData)
    }

    /**
     * The result lands in confirmWithdrawAmountResponse.
     */
    fun confirmWithdraw(initialWithdrawData: InitiateWithdrawAmountResponse.Data.Initial) {
        RewardRepository().callConfirmWithdrawAPI(progressVisibility, confirmWithdrawAmountResponse, initialWithdrawData)
    }

    /**
     * The result lands in paypalWithdrawResponse.
     */
    fun paypalWithdraw(email: String, id:String) {
        RewardRepository().callPaypalWithdrawAPI(progressVisibility, paypalWithdrawResponse, email, id)    }

}
