/*
 * Loads the diamond plan list and requests a purchase token for a chosen plan. Each request goes
 * through a new DiamondRepository, which is given progressVisibility and the matching LiveData.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.DiamondRepository
import com.ralratia.response.DiamondListResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.GeneratePurchaseTokenResponse

class DiamondViewModel : BaseViewModel() {

    val diamondListResponse = MutableLiveData<DiamondListResponse>()
    val diamondPurchaseResponse = MutableLiveData<GeneralResponse>()
    val generatePurchaseTokenResponse = MutableLiveData<GeneratePurchaseTokenResponse>()

    fun getDiamondList() {
        DiamondRepository().callDiamondListAPI(
            progressVisibility,
            diamondListResponse
        )
    }

    /**
     * planId and transactionId are passed in that order without checks. The view observes
     * generatePurchaseTokenResponse for the result.
     */
    fun generatePaymentToken(planId: String, transactionId : String) {
        DiamondRepository().callGeneratePayamentTokenAPI(
            progressVisibility,
            generatePurchaseTokenResponse,
            planId, transactionId
        )
    }
}
