/*
 * Shows a sponsor screen grouped by tier. onCreate wires two list adapters and the slot click
 * handlers, subscribes to the view model's loading flag and sponsor response, then asks the view
 * model to fetch the list. On a successful response, the first platinum and first gold entries
 * fill single slots, up to three silver entries fill fixed slots, and the bronze and general lists
 * go to their own adapters. Slot clicks lead to onSponsorClick, which reports the view to the view
 * model and opens the sponsor's URL in a browser; both adapters are also built with this activity
 * as their argument.
 */
package com.ralratia.view.activity.home.sponsor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.loadImage
import com.ralratia.helper.openBrowser
import com.ralratia.helper.showToast
import com.ralratia.listener.SponsorClickListener
import com.ralratia.response.SponsorListResponse
import com.ralratia.sharedPreference
import com.ralratia.view.adapter.SponsorAdapter
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.SponsorViewModel
import kotlinx.android.synthetic.main.activity_sponsor_list.*

class SponsorListActivity : AppCompatActivity(), SponsorClickListener{

    private lateinit var sponsorViewModel: SponsorViewModel
    // Holds the general sponsor list shown in recyclerSponsor; it is lazy, so it is built on first
    // use, after the activity exists, with the activity passed in as its argument.
    private val sponsorAdapter by lazy { SponsorAdapter(this) }
    private val bronzeSponsorAdapter by lazy { SponsorAdapter(this) }
    val loading by lazy { Loading(this) }
    // Kept after the response so the platinum slot's click handler knows which sponsor to open;
    // until a non-empty platinum list arrives it stays null and that click does nothing.
    private var sponsorPlatinum: SponsorListResponse.Data.Sponsorlist? = null
    private var goldSponsor: SponsorListResponse.Data.Sponsorlist? = null
    // Replaced wholesale by each successful response; silver slot n reads entry n of this list.
    private var silverSponsorList = arrayListOf<SponsorListResponse.Data.Sponsorlist>()

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored language setting before resources are built, so
        // layouts and strings follow that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sponsor_list)
        // Adapters, listeners and observers are all set up before the fetch, so the response lands
        // on views that are ready for it.
        sponsorViewModel = ViewModelProviders.of(this).get(SponsorViewModel::class.java)
        setAdapter()
        setClickListener()
        observeLiveData()
        sponsorViewModel.getSponsorList()
    }

    private fun setAdapter() {
        recyclerSponsor.adapter = sponsorAdapter
        recyclerBronzeSponsor.adapter = bronzeSponsorAdapter
    }

    private fun setClickListener() {
        imageBack.setOnClickListener { onBackPressed() }
        imageGoldSponsor.setOnClickListener { goldSponsor?.let { sponsor ->
            onSponsorClick(sponsor) } }
        imagePlatiniumSponsor.setOnClickListener { sponsorPlatinum?.let { sponsor -> onSponsorClick(sponsor) } }
        imageSilverSponsorFirst.setOnClickListener { onSponsorClick(silverSponsorList[0]) }
        imageSilverSponsorSecond.setOnClickListener { onSponsorClick(silverSponsorList[1]) }
        imageSilverSponsorThird.setOnClickListener { onSponsorClick(silverSponsorList[2]) }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeSponsorListResponse()
    }

    private fun observeProgressVisibility() {
        // A true value shows the loading dialog and a false value dismisses it.
        sponsorViewModel.progressVisibility.observe(this, Observer {
            if (it) loading.show()
            else loading.dismiss()
        })
    }

    private fun observeSponsorListResponse() {
        sponsorViewModel.sponsorListResponse.observe(this, Observer {
            // On failure nothing in the layout changes; only the response message is shown as a
            // toast.
            if (it.status) {
                // Only the first entry of each single-slot tier is used; for example, three
                // platinum sponsors show just the first. An empty tier leaves its section as the
                // layout defines it.
                if (it.data.sponsorPlatinium.isNotEmpty()) {
                    linearPlatiniumSponsor.visibility = View.VISIBLE
                    sponsorPlatinum = it.data.sponsorPlatinium[0]
                    loadImage(imagePlatiniumSponsor, sponsorPlatinum?.sponsorImageUrl, R.drawable.white_btn)
                    textPlatiniumSponsorName.text = sponsorPlatinum?.sponsorName
                }
                if (it.data.sponsorGold.isNotEmpty()) {
                    linearGoldSponsor.visibility = View.VISIBLE
                    goldSponsor = it.data.sponsorGold[0]
                    loadImage(imageGoldSponsor, goldSponsor?.sponsorImageUrl, R.drawable.white_btn)
                    textGoldSponsorName.text = goldSponsor?.sponsorName
                }
                // The cast requires the silver list to be an ArrayList at runtime.
                silverSponsorList = it.data.sponsorSilver as ArrayList<SponsorListResponse.Data.Sponsorlist>
                if (silverSponsorList.isNotEmpty()) {
                    linearSilver.visibility = View.VISIBLE
                    // Each slot decides its own visibility; for example, with two silver sponsors,
                    // positions 0 and 1 show and position 2 is hidden.
                    setSilverSponsor(0, constraintSilverFirst, textSponsorTitleSilverFirst, imageSilverSponsorFirst)
                    setSilverSponsor(1, constraintSilverSecond, textSponsorTitleSilverSecond, imageSilverSponsorSecond)
                    setSilverSponsor(2, constraintSilverThird, textSponsorTitleSilverThird, imageSilverSponsorThird)
                }
                // Each list is assigned and then notifyDataSetChanged is called, so the
                // RecyclerView redraws with the new data.
                bronzeSponsorAdapter.sponsorList = it.data.sponsorBronze as ArrayList<SponsorListResponse.Data.Sponsorlist>
                bronzeSponsorAdapter.notifyDataSetChanged()
                sponsorAdapter.sponsorList = it.data.sponsorlist as ArrayList<SponsorListResponse.Data.Sponsorlist>
                sponsorAdapter.notifyDataSetChanged()
            } else showToast(it.message, this)
        })
    }

    // Shows the silver slot only when the list has an entry at this position
    private fun setSilverSponsor(position: Int, constraintLayout: ConstraintLayout, textSponsorSilver: TextView, imageSilverSponsor: ImageView) {
        // The test size-1 >= position means position < size; for example, size 2 gives true for
        // positions 0 and 1 and false for 2.
        if (silverSponsorList.size-1 >= position) {
            constraintLayout.visibility = View.VISIBLE
            textSponsorSilver.text = silverSponsorList[position].sponsorName
            loadImage(imageSilverSponsor, silverSponsorList[position].sponsorImageUrl, R.drawable.white_btn)
        } else constraintLayout.visibility = View.GONE
    }

    override fun onSponsorClick(sponsorList: SponsorListResponse.Data.Sponsorlist) {
        // The view is recorded by sponsor id before the browser opens with the sponsor's URL.
        sponsorViewModel.sponsorView(sponsorList.id)
        openBrowser(this, sponsorList.sponsorUrl)
    }

}
