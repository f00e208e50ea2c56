/*
 * Open base view model that fetches a wallet balance for a mobile number, reporting loading
 * through profileProgress instead of progressVisibility.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.QuaveriaRepository
import com.ralratia.response.QuaveriaWalletResponse

open class MasterViewModel : BaseViewModel() {

    val quaveriaWalletResponse = MutableLiveData<QuaveriaWalletResponse>()

    fun getQuaveriaWalletBalance(mobileNumber: String) {
        QuaveriaRepository().callQuaveriaWalletBalanceAPI(profileProgress, quaveriaWalletResponse, mobileNumber)
    }
}
