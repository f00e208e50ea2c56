/*
 * Callback contract that hands over the sponsor list entry that was clicked.
 */
package com.ralratia.listener

import com.ralratia.response.SponsorListResponse

interface SponsorClickListener {

    fun onSponsorClick(sponsorList: SponsorListResponse.Data.Sponsorlist)
}
