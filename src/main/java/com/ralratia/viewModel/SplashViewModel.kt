/*
 * Fetches the splash image through the repository, which delivers it into splashResponse and
 * receives progressVisibility.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.SplashRepository
import com.ralratia.response.SplashResponse

class SplashViewModel : BaseViewModel() {

    val splashResponse = MutableLiveData<SplashResponse>()

    fun getSplashImage() {
        SplashRepository().callGetSplashImage(progressVisibility, splashResponse)
    }
}
