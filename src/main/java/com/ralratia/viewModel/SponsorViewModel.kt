/*
 * Loads the sponsor list into observed LiveData with progress shown; sponsorView sends a sponsor
 * id on its own.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.SponsorRepository
import com.ralratia.response.SponsorListResponse

class SponsorViewModel : BaseViewModel() {

    val sponsorListResponse = MutableLiveData<SponsorListResponse>()

    fun getSponsorList() {
        SponsorRepository().callSponsorListAPI(progressVisibility, sponsorListResponse)
    }

    /**
     * Passes neither LiveData nor a progress field, so the caller gets no result back.
     */
    fun sponsorView(sponsorId: String) {
        SponsorRepository().callSponsorViewAPI(sponsorId)
    }

}
