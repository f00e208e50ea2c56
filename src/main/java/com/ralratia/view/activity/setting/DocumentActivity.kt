/*
 * Shows a text page fetched through AccountViewModel and renders the returned content as HTML in
 * textContent. Observers for progress and the document response are registered before getPage
 * starts the request, and the back image leaves the screen. A response whose status is false
 * leaves textContent as the layout set it.
 */
package com.ralratia.view.activity.setting

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.getHtmlString
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.AccountViewModel
import kotlinx.android.synthetic.main.activity_document.*

class DocumentActivity : AppCompatActivity() {

    // Wraps the base context with the language saved in preferences
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    // Built lazily on the first progress update.
    val loading : Loading by lazy {  Loading(this)  }

    private lateinit var accountViewModel : AccountViewModel

    private fun observeProgressVisibility(){

        accountViewModel.progressVisibility.observe(this, Observer {

            if (it){
                loading.show()
            }else{
                loading.dismiss()
            }

        })

    }

    private fun observeDocumentResponse(){

        accountViewModel.documentResponse.observe(this, Observer {


            if (it.status){
                textContent.text = getHtmlString(it.data.content)
            }


        })

    }

    private fun setClickListener(){

        imageBack.setOnClickListener {

            onBackPressed()

        }



    }

    private fun observeLiveData(){
        observeProgressVisibility()
        observeDocumentResponse()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document)

        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)

        setClickListener()
        observeLiveData()
        // Runs on every onCreate, so a rotation requests the page again even though the view model
        // and its last response survive.
        accountViewModel.getPage()

    }
}
