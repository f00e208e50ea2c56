/*
 * Holds the LiveData shared by every screen's view model, along with common server actions. Each
 * action builds a new repository instance and passes it the LiveData meant for that result. Most
 * calls drive progressVisibility, so overlapping requests toggle one indicator. Profile loading
 * uses profileProgress instead, and a few calls pass no LiveData at all. Subclasses add their own
 * response fields and reuse these, in particular errorMessage for validation failures.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quaveria.library.registration.pojo.RegistrationResponse
import com.ralratia.repository.QuaveriaRepository
import com.ralratia.repository.CountryRepository
import com.ralratia.repository.ProfileRepository
import com.ralratia.repository.SettingRepository
import com.ralratia.repository.TokenRepository
import com.ralratia.repository.UserOnlineRepository
import com.ralratia.response.CountryListResponse
import com.ralratia.response.DocumentResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.ProfileResponse
import com.ralratia.response.RefreshTokenResponse

open class BaseViewModel : ViewModel() {

    val progressVisibility = MutableLiveData<Boolean>()
    val progressVisibilityGame = MutableLiveData<Boolean>()
    /**
     * This holds a string resource id rather than text, so the observer resolves it against the
     * current resources.
     */
    val errorMessage = MutableLiveData<Int>()
    val generalResponse = MutableLiveData<GeneralResponse>()
    val countryListResponse =
        MutableLiveData<CountryListResponse>()
    /**
     * Declared var, so assigning a new MutableLiveData would leave observers on the old instance
     * without further updates.
     */
    var profileResponse =
        MutableLiveData<ProfileResponse>()
    var profileResponseAdvertisement =
        MutableLiveData<ProfileResponse>()
    var profileProgress = MutableLiveData<Boolean>()
    var userFullNameAvailable = MutableLiveData<Boolean>()
    val userRegisterQuaveriaResponse = MutableLiveData<GeneralResponse>()
    val userLoginQuaveriaResponse = MutableLiveData<GeneralResponse>()
    val documentResponse = MutableLiveData<DocumentResponse>()
    val quaveriaDocumentResponse = MutableLiveData<DocumentResponse>()
    val refreshTokenResponse = MutableLiveData<RefreshTokenResponse>()
    val forceLogout = MutableLiveData<Boolean>()

    fun getCountryData() {
        CountryRepository().callCountryListAPI(
            progressVisibility,
            countryListResponse
        )
    }

    fun getProfileData(userId: String) {
        // forceLogout is passed together with profileResponse, giving the view a second LiveData
        // to observe for this one request. Progress goes to profileProgress, not
        // progressVisibility.
        ProfileRepository().callGetProfileDataAPI(
            profileProgress,
            profileResponse, userId, forceLogout
        )
    }

    /**
     * No LiveData is passed here or to the online-status call, so the caller gets no outcome
     * through this view model.
     */
    fun logout(refreshToken: String) {
        SettingRepository().callLogoutAPI(refreshToken)
    }

    fun updateUserOnlineStatus(status: String) {
        UserOnlineRepository().callChangeUserOnlineStatusAPI(status)
    }

    fun userRegisterQuaveria(
        registrationResponse: RegistrationResponse
    ) {
        QuaveriaRepository().callUserRegisterQuaveriaAPI(
            progressVisibility, userRegisterQuaveriaResponse, registrationResponse
        )
    }

    fun userLoginQuaveria(
        mobileNumber: String
    ) {
        QuaveriaRepository().callUserLoginQuaveriaAPI(
            progressVisibility, userLoginQuaveriaResponse, mobileNumber)
    }

    fun userLoginRegisterInQuaveria(
        mobileNumber: String,
        isRegister: Boolean
    ) {
        // The flag only picks the destination: true sends the result to
        // userRegisterQuaveriaResponse and false to userLoginQuaveriaResponse. The same repository
        // method is called either way.
        QuaveriaRepository().callUserLoginRegisterInQuaveriaAPI(
            progressVisibility,
            if(isRegister) userRegisterQuaveriaResponse else userLoginQuaveriaResponse, mobileNumber)
    }

    fun getPage() {
        SettingRepository().callGetDocumentPageAPI(
            progressVisibility, documentResponse, "")
    }

    fun getQuaveriaTermsCondition() {
        // Unlike the other calls, this one supplies no progress LiveData, so it never touches
        // progressVisibility.
        SettingRepository().callQuaveriaTermsConditionAPI(quaveriaDocumentResponse)
    }

    fun getRefreshToken() {
        TokenRepository().callRefreshTokenAPI(progressVisibility, refreshTokenResponse)
    }
}
