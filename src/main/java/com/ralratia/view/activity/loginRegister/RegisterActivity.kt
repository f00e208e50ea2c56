/*
 * Runs the registration form: it collects text fields, a birthday from a date picker, a gender
 * from a list dialog and a country returned by CountryActivity, then hands them all to
 * LoginRegisterViewModel.registerUser. The picked values are kept in the selected* fields, and the
 * text views only show them. Results come back through LiveData observers. A successful
 * registration stores both tokens and requests a refresh. The refresh result then opens the OTP
 * screen or the home screen. The view model must be assigned in onCreate before the click
 * listeners or observers touch it.
 */
package com.ralratia.view.activity.loginRegister

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.getEditText
import com.ralratia.helper.getLoginUser
import com.ralratia.helper.showToast
import com.ralratia.helper.customWidget.AlmaraiRegularEditText
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.listener.CountrySelectListener
import com.ralratia.listener.OnListItemSelect
import com.ralratia.response.CountryListResponse
import com.ralratia.response.DocumentResponse
import com.ralratia.response.LoginRegisterResponse
import com.ralratia.response.RefreshTokenResponse
import com.ralratia.sharedPreference
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.dialog.ChooseItemDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.view.dialog.SelectCountryDialog
import com.ralratia.view.dialog.TermsConditionDialog
import com.ralratia.viewModel.LoginRegisterViewModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dialogs created here take this activity as their listener, so their choices come back through
 * onCountrySelect and onItemSelect.
 */
class RegisterActivity : AppCompatActivity(), CountrySelectListener,OnListItemSelect {
    val loading: Loading by lazy {
        Loading(this@RegisterActivity)
    }
    /**
     * The launching intent's "isIniviteGame" extra is read once, defaults to false when there are
     * no extras, and is passed unchanged to HomeActivity.
     */
    private val isInviteGame: Boolean by lazy {
        intent.extras?.getBoolean("isIniviteGame") ?: false
    }
    private lateinit var loginRegisterViewModel:LoginRegisterViewModel
    private lateinit var selectCountryDialog:SelectCountryDialog
    private lateinit var chooseItemDialog:ChooseItemDialog
    private var countryList:ArrayList<CountryListResponse.Data.Country> = arrayListOf()
    /**
     * These hold empty strings until the user picks something, and they are submitted as they are,
     * so an unpicked field reaches registerUser as an empty string.
     */
    private var selectedCountryId:String=""
    private var selectedPhoneCodeId:String=""
    private var selectedBirthDay:String=""
    private var selectedGender:String=""
    /**
     * Both terms texts stay empty until a document response with status true arrives, so opening a
     * terms dialog earlier shows empty content.
     */
    var ralratiaTermsCondition:String=""
    var quaveriaTermsCondition:String=""

    override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped with the stored language before super runs, so resources
        // load in that locale.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // This lateinit property must be set before setClickListener and observeLiveData, because
        // both dereference it.
        loginRegisterViewModel =
            ViewModelProviders.of(this@RegisterActivity).get(LoginRegisterViewModel::class.java)
        setClickListener()
        initializeData()
        observeLiveData()
        // These requests start only after observeLiveData has attached the observers that receive
        // their results.
        loginRegisterViewModel.getPage()
        loginRegisterViewModel.getQuaveriaTermsCondition()
    }

    private fun initializeData() {
        val almaraiLightFont =
            Typeface.createFromAsset(getAssets(), "fonts/Almarai-Light.ttf")
        val checkBox = findViewById<CheckBox>(R.id.checkAcceptTerms)
        // The Almarai-Light font is applied only to the terms checkbox.
        checkBox.setTypeface(almaraiLightFont)

    }

    private fun setClickListener() {
        findViewById<AlmaraiRegularTextview>(R.id.textSelectCountry).setOnClickListener {
            val textSelectCountry=findViewById<AlmaraiRegularTextview>(R.id.textSelectCountry)
            clickAnimation(textSelectCountry)
            val intent= Intent(this,CountryActivity::class.java)
            // Request code 123 is matched in onActivityResult, which applies the returned country.
            startActivityForResult(intent,123)
        }
        findViewById<AlmaraiRegularTextview>(R.id.textPhoneCode).setOnClickListener {
        }
        findViewById<AlmaraiRegularTextview>(R.id.textBirthday).setOnClickListener {
            val textBirthday=findViewById<AlmaraiRegularTextview>(R.id.textBirthday)
            clickAnimation(textBirthday)
            val currentDate=Calendar.getInstance()
            // Ten years are subtracted and the result is used as both the default and the maximum
            // date, so the latest selectable birthday is exactly ten years before today. For
            // example, in year Y the picker opens at the same day in Y-10 and blocks later days.
            currentDate.add(Calendar.YEAR,-10)
            val singleDateAndTimePickerDialogBuilder: SingleDateAndTimePickerDialog.Builder = SingleDateAndTimePickerDialog.Builder(this@RegisterActivity)
                .bottomSheet()
                .curved()
                .displayMinutes(false)
                .displayHours(false)
                .displayDays(false)
                .displayMonth(true)
                .displayYears(true)
                .displayDaysOfMonth(true)
                singleDateAndTimePickerDialogBuilder
                .defaultDate(currentDate.time)
                .maxDateRange(currentDate.time)
                .setDayFormatter(SimpleDateFormat("dd/MM/yyyy", Locale.US))
                .listener(object : SingleDateAndTimePickerDialog.Listener{
                        override fun onDateSelected(date: Date?) {
                            Log.e("listener","date change")
                            // Locale.US keeps the digits ASCII whatever language the context
                            // wrapper applied.
                            val simpleDateFormat= SimpleDateFormat("yyyy-MM-dd",Locale.US)
                            selectedBirthDay=simpleDateFormat.format(date)
                            findViewById<AlmaraiRegularTextview>(R.id.textBirthday).text=selectedBirthDay
                        }
                    }

                )
                .displayListener(SingleDateAndTimePickerDialog.DisplayListener {
                        Log.e("display","date change")
                    }

                )
                .display()
        }
        findViewById<AlmaraiRegularTextview>(R.id.textGender).setOnClickListener {
            val textGender=findViewById<AlmaraiRegularTextview>(R.id.textGender)
            clickAnimation(textGender)
            // The list order sets the gender code, because onItemSelect maps index 0 (male) to "1"
            // and index 1 (female) to "2".
            var list= arrayListOf<String>()
            list.add(getString(R.string.male))
            list.add(getString(R.string.female))
            opemChooseItemDialog(list,"GENDER_TYPE")
        }
        findViewById<AlmaraiRegularTextview>(R.id.textTermsConditions).setOnClickListener {

                openTermsDialog(
                    ralratiaTermsCondition, getString(
                        R.string.termsTitle
                    )
                )

            }
        findViewById<AlmaraiRegularTextview>(R.id.textQuaveriaTermsCondition).setOnClickListener {

            openTermsDialog(
                quaveriaTermsCondition, getString(
                    R.string.quaveriaTermsTitle
                )
            )
        }
        findViewById<AlmaraiRegularTextview>(R.id.textSubmit).setOnClickListener {
            val textSubmit=findViewById<AlmaraiRegularTextview>(R.id.textSubmit)
            clickAnimation(textSubmit)
            // Every value is read at click time. Country, phone code, birthday and gender come
            // from the selected* fields, not from the text views, which hold display strings such
            // as "+phonecode".
            val userName=getEditText(findViewById<AlmaraiRegularEditText>(R.id.editUserName))
            val password=getEditText(findViewById<AlmaraiRegularEditText>(R.id.editPassword))
            val confirmPassword=getEditText(findViewById<AlmaraiRegularEditText>(R.id.editConfirmPassword))
            val fullName=getEditText(findViewById<AlmaraiRegularEditText>(R.id.editFullName))
            val country=selectedCountryId
            val phoneCode= selectedPhoneCodeId
            val mobile=getEditText(findViewById<AlmaraiRegularEditText>(R.id.editMobile))
            val email=getEditText(findViewById<AlmaraiRegularEditText>(R.id.editEmail))
            val dob=selectedBirthDay
            val gender=selectedGender
            val acceptTerms=findViewById<CheckBox>(R.id.checkAcceptTerms).isChecked
            val acceptQuaveria=findViewById<CheckBox>(R.id.checkAcceptQuaveria).isChecked
            loginRegisterViewModel.registerUser(userName,password,confirmPassword,fullName,country,phoneCode,mobile,email,dob,gender,acceptTerms,acceptQuaveria)
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeErrorMessage()
        observeRalratiaTermsResponse()
        observeQuaveriaTermsResponse()
        observeCountryListResponse()
        observeRegisterResponse()
        observeRefreshTokenResponse()
    }

    private fun observeProgressVisibility() {
        loginRegisterViewModel.progressVisibility.observe(this@RegisterActivity,
            Observer<Boolean> {
                // true shows the shared Loading dialog and false dismisses it. The observer is
                // bound to this activity's lifecycle.
                if (it)
                    loading.show()
                else
                    loading.dismiss()
            })
    }

    private fun observeErrorMessage() {
        loginRegisterViewModel.errorMessage.observe(this@RegisterActivity, Observer<Int> {
            // errorMessage carries a string resource id, which is resolved through getString
            // before the toast.
            showToast(getString(it), this@RegisterActivity)
        })
    }

    private fun observeRalratiaTermsResponse() {
        loginRegisterViewModel.documentResponse.observe(this@RegisterActivity, Observer<DocumentResponse> {
            // Only a response with status true replaces the text, so a failed response keeps
            // whatever was there before.
            if(it.status) {
                ralratiaTermsCondition=it.data.content
            }
        })
    }

    private fun observeQuaveriaTermsResponse() {
        loginRegisterViewModel.quaveriaDocumentResponse.observe(this@RegisterActivity, Observer<DocumentResponse> {
            if(it.status) {
                quaveriaTermsCondition=it.data.content
            }
        })
    }

    private fun observeCountryListResponse() {
        loginRegisterViewModel.countryListResponse.observe(this@RegisterActivity, Observer<CountryListResponse> {
            if(it.status){
                // The whole list is replaced, and onCountrySelect indexes into it by position.
                countryList=it.data.countryList as ArrayList<CountryListResponse.Data.Country>
            }
        })
    }

    private fun observeRegisterResponse() {
        loginRegisterViewModel.loginRegisterResponse.observe(this@RegisterActivity, Observer<LoginRegisterResponse> {
            if(it.status){
                // Both credentials are stored first, then getRefreshToken is called; its result is
                // handled by observeRefreshTokenResponse.
                sharedPreference.setValue("accessToken",it.data.credentials.access)
                sharedPreference.setValue("refreshToken",it.data.credentials.refresh)
                loginRegisterViewModel.getRefreshToken()
            }else{
                // On failure the server message is shown and the screen stays open.
                showToast(it.message,this@RegisterActivity)
            }
        })
    }

    private fun observeRefreshTokenResponse() {
        loginRegisterViewModel.refreshTokenResponse.observe(this@RegisterActivity, Observer<RefreshTokenResponse> {
            // The refreshed access token overwrites the stored one before routing. If getLoginUser
            // returns null, the comparison is false and the home screen opens.
            sharedPreference.setValue("accessToken",it.access)
            // An unverified phone number is verified by OTP before home opens.
            if (getLoginUser()?.isPhoneVerify == "0") openOtpValidationScreen(getLoginUser()!!.mobile) else openHomeScreen()
        })
    }

    private fun openCountryDialog(screenType:Int) {
            selectCountryDialog = SelectCountryDialog(this@RegisterActivity,countryList,screenType)
            selectCountryDialog.show()
    }
    private fun opemChooseItemDialog(data:ArrayList<String>,type:String) {
        chooseItemDialog = ChooseItemDialog(this@RegisterActivity,data,type)
        chooseItemDialog.show()
        chooseItemDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
   private fun openHomeScreen() {
       // The isLogin flag is set only on this path, not before the OTP screen.
       sharedPreference.setValue("isLogin",true)
        val intent = Intent(this@RegisterActivity, HomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back from home
        // cannot return to registration.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
       intent.putExtra("isIniviteGame",isInviteGame)
        startActivity(intent)
       this@RegisterActivity.finish()
    }

    fun openOtpValidationScreen(mobile:String){
        // Unlike openHomeScreen, this does not finish the activity, so registration stays beneath
        // the OTP screen.
        val intent=Intent(this,VerifyOtpActivity::class.java)
        intent.putExtra("mobileNumber",mobile)
        startActivity(intent)
    }

    fun openTermsDialog(content: String,title:String) {
        val termsConditionDialog = TermsConditionDialog(this,content,title)
        termsConditionDialog.show()
        // The window background is made transparent, so only the dialog layout's own background is
        // visible.
        termsConditionDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    override fun onCountrySelect(position: Int) {
            selectCountryDialog.dismiss()
            // position must be a valid index into countryList as last filled by
            // observeCountryListResponse.
            val country=countryList[position]
            findViewById<AlmaraiRegularTextview>(R.id.textSelectCountry).text=country.name
            // The code is shown with a "+" prefix, while the selected fields store the country's
            // id.
            findViewById<AlmaraiRegularTextview>(R.id.textPhoneCode).text="+"+country.phonecode
            selectedCountryId=country.id
            selectedPhoneCodeId=country.id
    }

    override fun onPhoneCodeSelect(position: Int) {
    }

    override fun onItemSelect(position: Int, data: String, type: String) {
        chooseItemDialog.dismiss()
        findViewById<AlmaraiRegularTextview>(R.id.textGender).text=data
        // The gender code is one-based, so position 1 (female) becomes "2". The type argument is
        // ignored, so any selection from chooseItemDialog lands here.
        selectedGender=(position+1).toString()
    }

    override fun onItemCancel(type: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or one that returns no data, leaves the previous country selection
        // untouched.
        if(resultCode== Activity.RESULT_OK && data!=null){
            if(requestCode==123){
                // The "data" extra is cast to Country and applied the same way as in
                // onCountrySelect.
                val country=data.getSerializableExtra("data") as CountryListResponse.Data.Country
                findViewById<AlmaraiRegularTextview>(R.id.textSelectCountry).text=country.name
                findViewById<AlmaraiRegularTextview>(R.id.textPhoneCode).text="+"+country.phonecode
                selectedCountryId=country.id
                selectedPhoneCodeId=country.id
            }
        }
    }
}
