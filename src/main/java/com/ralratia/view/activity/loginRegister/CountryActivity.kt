/*
 * Shows a searchable country list loaded through LoginRegisterViewModel and returns the chosen
 * country to the calling screen. onCreate registers the observers before asking the view model for
 * data, so the loading dialog and the list both react to the request it starts. Search text
 * narrows the adapter's visible list from a full copy that is kept aside. A tap on a row puts the
 * country from the visible list into the "data" extra, sets RESULT_OK and finishes.
 */
package com.ralratia.view.activity.loginRegister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.listener.CountrySelectListener
import com.ralratia.response.CountryListResponse
import com.ralratia.view.adapter.CountryAdapter
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.LoginRegisterViewModel
import com.ralratia.sharedPreference
import kotlinx.android.synthetic.main.activity_country.*

class CountryActivity: AppCompatActivity(), CountrySelectListener {
    val loading by lazy { Loading(this) }
    val countryAdapter by lazy { CountryAdapter(this, 0) }
    private lateinit var loginRegisterViewModel: LoginRegisterViewModel

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.getLanguageStatus()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country)
        // Must be assigned before observeLiveData and getCountryData, because both read this
        // lateinit field.
        loginRegisterViewModel = ViewModelProviders.of(this).get(LoginRegisterViewModel::class.java)
        initializeData()
        setClickListener()
        observeLiveData()
        // Called last so that both observers are already registered when the request begins.
        loginRegisterViewModel.getCountryData()
    }

    /*
    * Set adapter to recycler
     */
    private fun initializeData() {
        recyclerCountry.adapter = countryAdapter
    }

    /*
    * Filter country list on search text change
     */
    fun setClickListener() {
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(input: Editable?) {
                input?.let {
                    // Empty text restores the full list. Otherwise the code keeps each country
                    // whose toString contains the typed text, ignoring case, in a new list, so
                    // filtering never changes allCountryList.
                    countryAdapter.countryList = if (it.isEmpty()) countryAdapter.allCountryList
                    else countryAdapter.allCountryList.filter { countData ->
                        countData.toString().contains(it.toString(), ignoreCase = true)
                    } as ArrayList<CountryListResponse.Data.Country>
                    countryAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /*
    * Observe live data
     */
    private fun observeLiveData() {
        observeProgressVisibility()
        observeCountryListResponse()
    }

    /*
    * Observe progress data
    */
    private fun observeProgressVisibility() {
        // Shows the Loading dialog while the view model reports work in progress and dismisses it
        // otherwise.
        loginRegisterViewModel.progressVisibility.observe(this, Observer { visible ->
            if(visible) loading.show() else loading.dismiss()
        })
    }

    /*
    * Observe country data
    */
    private fun observeCountryListResponse() {
        loginRegisterViewModel.countryListResponse.observe(this, Observer { response ->
            if(response.status){
                // Both fields get the same list object at first; a response whose status is false
                // leaves the current lists unchanged.
                countryAdapter.countryList = response.data.countryList as ArrayList<CountryListResponse.Data.Country>
                countryAdapter.allCountryList = response.data.countryList as ArrayList<CountryListResponse.Data.Country>
                countryAdapter.notifyDataSetChanged()
            }
        })
    }

    /*
    * Country select method
     */
    override fun onCountrySelect(position: Int) {
        val resultIntent = Intent()
        // position indexes countryList, the filtered list that the rows show, so it picks the
        // tapped country even while a search is active.
        resultIntent.putExtra("data", countryAdapter.countryList[position])
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    // Phone-code selection is not handled on this screen.
    override fun onPhoneCodeSelect(position: Int) {}
}
