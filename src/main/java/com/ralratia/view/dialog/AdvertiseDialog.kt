/*
 * Shows a full-screen advertisement image that cannot be cancelled, picked by type from the shared
 * profile. It records a view as soon as the dialog is built, and records a click before passing
 * the ad's link to the listener. In each getter the type "1", "2" or "3" selects the league,
 * milestone or postGame entry; any other value gives an empty image and link and the id "0". The
 * close button only reports to the listener.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import com.fensavik.listener.AdvertisementListener
import com.ralratia.R
import com.ralratia.helper.profile
import com.ralratia.helper.loadImage
import com.ralratia.repository.AdvertiseRepository
import com.ralratia.response.Advertisement

class AdvertiseDialog(context: Context, val advertisement: Advertisement?, val advertisementListener: AdvertisementListener, val type: String) : Dialog(context) {

    /**
     * setContentView must come first because initializeData and setClickListener look up views in
     * that layout; all of this runs at construction, so the view is counted before show is called.
     */
    init {
        setContentView(R.layout.layout_advertisement)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initializeData()
        setClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs when the dialog is first shown and stretches the window to fill the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)
    }

    private fun initializeData() {
        loadImage(findViewById(R.id.imageAdvertisement), getAdvertisementImageUrl(), R.drawable.white_btn)
        callUpdateAdvertiseViewClickCount(0)
    }

    // 0 records a view, 1 records a click
    private fun callUpdateAdvertiseViewClickCount(advertise: Int) {
        AdvertiseRepository().callUpdateAdvertiseViewClickCountAPI(getAdvertisementId(), advertise)
    }

    private fun setClickListener() {
        findViewById<ImageView>(R.id.imageCloseDialog)
            .setOnClickListener {
                advertisementListener.onCloseAdvertisement(0)
            }

        findViewById<ImageView>(R.id.imageAdvertisement)
            .setOnClickListener {
                callUpdateAdvertiseViewClickCount(1)
                advertisementListener.onAdvertisementClick(0, getAdvertisementUrl())
            }

    }

    fun getAdvertisementImageUrl(): String{
        // Every branch dereferences profile with !!, so a missing profile, advertisement or
        // selected entry throws a NullPointerException rather than falling back.
        return when(type){
            "1" ->{
                profile!!.advertisement!!.league!!.image
            }

            "2" ->{
                profile!!.advertisement!!.milestone!!.image
            }

            "3" ->{
                profile!!.advertisement!!.postGame!!.image
            }

            else -> ""
        }
    }

    fun getAdvertisementUrl(): String{
        return when(type){
            "1" ->{
                profile!!.advertisement!!.league!!.url
            }

            "2" ->{
                profile!!.advertisement!!.milestone!!.url
            }

            "3" ->{
                profile!!.advertisement!!.postGame!!.url
            }

            else -> ""
        }
    }

    fun getAdvertisementId(): String{
        return when(type){
            "1" ->{
                profile!!.advertisement!!.league!!.id
            }

            "2" ->{
                profile!!.advertisement!!.milestone!!.id
            }

            "3" ->{
                profile!!.advertisement!!.postGame!!.id
            }

            else -> "0"
        }
    }

}
