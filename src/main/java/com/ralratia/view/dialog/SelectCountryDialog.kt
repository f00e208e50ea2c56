/*
 * Shows a list of countries in a bottom sheet, with taps handled by the adapter through
 * countrySelectListener.
 */
package com.ralratia.view.dialog

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralratia.R
import com.ralratia.listener.CountrySelectListener
import com.ralratia.response.CountryListResponse
import com.ralratia.view.adapter.CountryAdapter

/**
 * The listener must also be a Context, since it is cast to one for the BottomSheetDialog
 * constructor.
 */
class SelectCountryDialog(
    val countrySelectListener: CountrySelectListener,
    var countryList: ArrayList<CountryListResponse.Data.Country>,
    var screenType: Int
) : BottomSheetDialog(
    countrySelectListener as Context,
    R.style.CustomBottomSheetDialogTheme
) {

    /**
     * The adapter is first built during init, taking the same listener and screenType.
     */
    val countryAdapter by lazy {
        CountryAdapter(
            countrySelectListener, screenType
        )
    }

    init {
        initView()
    }

    private fun initView() {
        setContentView(R.layout.layout_select_country_dialog)
        setCanceledOnTouchOutside(true)
        setCountryAdapter()
    }

    private fun setCountryAdapter() {
        // The list is handed to the adapter before the adapter is attached to the RecyclerView.
        // The layout must contain recyclerCountry, or the non-null assertion throws.
        countryAdapter.countryList = countryList
        findViewById<RecyclerView>(R.id.recyclerCountry)!!.adapter =
            countryAdapter
    }
}
