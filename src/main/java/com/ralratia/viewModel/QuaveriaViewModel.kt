/*
 * Forwards Quaveria account and diamond-purchase requests from the view to repository calls
 * without local validation. Each request is paired with its own LiveData field so the view can
 * tell the results apart. Values pass through unchanged. Beyond these fields and the inherited
 * ones, the view model keeps no state.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.QuaveriaRepository
import com.ralratia.repository.DiamondRepository
import com.ralratia.response.QuaveriaDiamondRequestResponse
import com.ralratia.response.QuaveriaLoginResponse
import com.ralratia.response.QuaveriaMobileNumberVerificationResponse
import com.ralratia.response.QuaveriaRegistrationResponse
import com.ralratia.response.CustomerLoginRequest
import com.ralratia.response.DiamondPurchaseRequestResponse

/**
 * Covers Quaveria registration, login, mobile verification and diamond purchase requests. Every
 * call shares the base progressVisibility, so overlapping requests drive the same indicator.
 */
class QuaveriaViewModel : BaseViewModel() {

    val quaveriaRegistrationResponse = MutableLiveData<QuaveriaRegistrationResponse>()
    val quaveriaMobileNumberVerificationResponse =
        MutableLiveData<QuaveriaMobileNumberVerificationResponse>()
    val quaveriaLoginResponse = MutableLiveData<QuaveriaLoginResponse>()
    val quaveriaDiamondRequestResponse = MutableLiveData<QuaveriaDiamondRequestResponse>()
    val diamondPurchaseRequestResponse = MutableLiveData<DiamondPurchaseRequestResponse>()

    /**
     * The seven strings are passed by position in declared order, so any change to either
     * parameter list must keep the two orders aligned. frontBase and backBase travel as plain
     * strings.
     */
    fun callBookeyRegistrationAPI(firstname : String, lastname : String, civilId : String, emailId : String, mobile : String, frontBase : String, backBase :String) {
        QuaveriaRepository().callQuaveriaRegisterAPI(
            progressVisibility, quaveriaRegistrationResponse,
            firstname, lastname,civilId,emailId,mobile,frontBase,backBase, )
    }
    fun mobileNumberVerification(mobileNumber: String) {
        QuaveriaRepository().callMobileNumberVerificationAPI(progressVisibility, quaveriaMobileNumberVerificationResponse, mobileNumber)
    }
    /**
     * The request object is passed exactly as the caller built it; nothing here reads or changes
     * it.
     */
    fun quaveriaLogin(customerLoginRequest: CustomerLoginRequest) {
        QuaveriaRepository().callQuaveriaLoginAPI(
            progressVisibility, quaveriaLoginResponse, customerLoginRequest)
    }

    /**
     * data is forwarded untouched with quaveriaDiamondRequestResponse. That field is separate from
     * the diamondPurchaseRequestResponse given to checkDiamondPurchase.
     */
    fun generateDiamondPurchaseRequest(data: String) {
        QuaveriaRepository().callQuaveriaDiamondPurchaseRequestAPI(progressVisibility, quaveriaDiamondRequestResponse, data)
    }

    /**
     * This goes through DiamondRepository rather than QuaveriaRepository, but still reports into
     * diamondPurchaseRequestResponse, which is owned by this view model.
     */
    fun checkDiamondPurchase(planId: String, paymentMethod: String) {
        // planId and paymentMethod go through without any check, in that order.
        DiamondRepository().callCheckDiamondPurchaseAPI(progressVisibility, diamondPurchaseRequestResponse, planId, paymentMethod)
    }

}
