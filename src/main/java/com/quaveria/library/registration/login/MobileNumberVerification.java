/*
 * Asks the server what state a typed mobile number is in and routes the customer on from there.
 * The next step is LoginActivity, Activation or RegistrationActivity, or a direct return to the
 * caller with a result. The language comes from preferences, and the wallet user and base URL come
 * from the launch extras. The button handler checks the number's length before
 * mobileNumberValidation builds a CustomerMobileNumberRequest and starts
 * AsyncTaskForRegistrationWithCompleteURL, which posts it as a form off the main thread and picks
 * the next step from the reply status. Child screens report back through onActivityResult, which
 * relays their result code and "result" extra to this screen's caller.
 */
package com.quaveria.library.registration.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaveria.library.registration.R;
import com.quaveria.library.registration.pojo.AlertMessage;
import com.quaveria.library.registration.pojo.CustomSharedPreferences;
import com.quaveria.library.registration.pojo.CustomerMobileNumberRequest;
import com.quaveria.library.registration.pojo.DeviceChangeResponse;
import com.quaveria.library.registration.pojo.GenericResponse;
import com.quaveria.library.registration.pojo.RegistrationResponse;
import com.quaveria.library.registration.pojo.TransType;
import com.quaveria.library.registration.registration.RegistrationActivity;
import com.quaveria.library.registration.utils.Constant;
import com.quaveria.library.registration.utils.LocaleHelper;
import com.quaveria.library.registration.utils.URLUTF8Encoder;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Result codes set here are 1 for a registration reply, 4 for status 98, 5 for a device change,
 * and 6 for alerts. Codes coming from child screens are passed through unchanged.
 */
public class MobileNumberVerification extends AppCompatActivity {

    /**
     * Built in onCreate from BASE_URL and WALLET_USER. Only its CHECK_BY_MOBILE_NUMBER endpoint is
     * used here.
     */
    TransType config;

    EditText login_mobile_number;
    ProgressDialog progressDialog;

    /**
     * The number last sent to the server, set in mobileNumberValidation before the task starts so
     * onPostExecute can use it. The onClick local variable of the same name is a separate value.
     */
    String mobileNo;

    /**
     * Copied from the launch extras and handed unchanged to each child screen started here.
     */
    String WALLET_USER;
    String BASE_URL;

    /**
     * Read from preferences, not from an extra, and passed to LoginActivity as its LANGUAGE extra.
     */
    String selectedLanguage = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When preferences hold no language or an empty one, setLocale is skipped and the layout
        // is inflated with the current locale.
        selectedLanguage = CustomSharedPreferences.getStringData(getApplicationContext(), CustomSharedPreferences.SP_KEY.LANGUAGE);

        if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
            LocaleHelper.setLocale(MobileNumberVerification.this, selectedLanguage);
        }

        setContentView(R.layout.layout_quaveria_mobile_verification);

        login_mobile_number = (EditText) findViewById(R.id.login_mobile_number);

        /*
         * Retrieve the configuration
         * */
        WALLET_USER = getIntent().getExtras().getString("WALLET_USER");
        BASE_URL = getIntent().getExtras().getString("BASE_URL");

        config = new TransType(BASE_URL, WALLET_USER);



        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobileNo = login_mobile_number.getText().toString();
                // Length is counted in characters with no digit check. For example, "" shows the
                // enter-number toast, "1234567" (7 characters) shows the invalid-number toast, and
                // "12345678" (8 characters) is sent.
                if (mobileNo.length() == 0) {
                    Toast mobileEmptyToast = Toast.makeText(MobileNumberVerification.this, getResources().getString(R.string.mobile_bill_L1_enter_mobile_number), Toast.LENGTH_SHORT);
                    mobileEmptyToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    mobileEmptyToast.show();
                } else if (mobileNo.length() < 8) {
                    Toast mobileShortToast = Toast.makeText(MobileNumberVerification.this, getResources().getString(R.string.mob_validation_enter_valid_mobile_no), Toast.LENGTH_SHORT);
                    mobileShortToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    mobileShortToast.show();
                } else {
                    mobileNumberValidation(mobileNo);
                }
            }
        });

    }

    /**
     * The number is saved to preferences under MOBILE_NUMBER before any reply arrives, so it is
     * stored whatever the outcome of the check.
     */
    void mobileNumberValidation(String mobileNumber) {

        CustomerMobileNumberRequest customerMobileNumberRequest = new CustomerMobileNumberRequest();

        customerMobileNumberRequest.setCustomerMobileNumber(mobileNumber);

        String android_id = Constant.getThisDeviceUniqueAndroidId(getBaseContext().getContentResolver());

        customerMobileNumberRequest.setDeviceId(android_id);
        // Here the device type is the text "Android", while the login request uses a number.
        customerMobileNumberRequest.setDeviceType("Android");

        //walletUser
        customerMobileNumberRequest.setWalletUser(WALLET_USER);
        Log.e("device id ", android_id);

        //save mobile
        CustomSharedPreferences.saveStringData(getApplicationContext(), mobileNumber, CustomSharedPreferences.SP_KEY.MOBILE_NUMBER);

        // onPostExecute acts only when the reply's trans type is CHECK_BY_MOBILE_NUMBER_RESPONSE.
        customerMobileNumberRequest.setG_transType("CHECK_BY_MOBILE_NUMBER");

        StringBuffer stringBuffer = new StringBuffer().append(config.CHECK_BY_MOBILE_NUMBER);

        Log.e("Request Param",customerMobileNumberRequest.toString());

        // The JSON request is URL-encoded into one d parameter. The task splits this URL at the
        // first '?' and posts that pair as a form.
        String urlString = stringBuffer
                .append("?d=" + URLUTF8Encoder.encode(new Gson().toJson(customerMobileNumberRequest))).toString();

        // Stored for onPostExecute, which passes it on or saves it in every branch except the
        // final error alert.
        mobileNo = mobileNumber;

        new AsyncTaskForRegistrationWithCompleteURL(urlString).execute();

    }

    /**
     * Relays a child screen's result code and "result" extra to this screen's caller. In the chain
     * from this screen to LoginActivity to Activation, Activation's result therefore passes up two
     * levels. A cancelled child sets nothing here, and this screen finishes in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
         * Response required to be propagated
         * */
        if (resultCode != RESULT_CANCELED) {
            Intent i = new Intent();
            i.putExtra("result", data.getSerializableExtra("result"));
            setResult(resultCode, i);
        }

        finish();

    }

    /**
     * Each instance makes one check. doInBackground returns null on a non-200 status or an I/O
     * failure, and onPostExecute reports that as an unavailable service with code 6.
     */
    private class AsyncTaskForRegistrationWithCompleteURL extends AsyncTask<String, String, String> {

        private String url;
        /**
         * Assigned only from a 200 reply body. Otherwise its initial null value is returned.
         */
        private String resp;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MobileNumberVerification.this,
                    getResources().getString(R.string.loading), getResources().getString(R.string.pleasewait), true, false);
        }

        public AsyncTaskForRegistrationWithCompleteURL(String _url) {
            url = _url;
        }

        protected String doInBackground(String... urls) {
            try {

                HttpParams httpParameters = new BasicHttpParams();

                // Allows 10000 ms (10 s) to connect and 50000 ms (50 s) for each wait for data.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 50000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                // baseURL is the part before the first '?'. The pairs built from the query go into
                // the POST body.
                String baseURL = url.substring(0, url.indexOf("?"));

                List<NameValuePair> nameValuePair = Constant.getQueryParams(url);

                Log.e("baseURL", baseURL);
                Log.e("nameValuePair", nameValuePair.toString());

                // The retry handler set next has a count of 0 and does not resend, so a dropped
                // connection ends this attempt with an IOException.
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParameters);
                /*
                 * Not to retry in case of connection reset
                 */
                defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                HttpPost httpPost = new HttpPost(baseURL);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse response = defaultHttpClient.execute(httpPost);
                final int statusCode = response.getStatusLine().getStatusCode();
                Log.e("URL", "statusCode::" + statusCode);

                // Non-200 replies show a toast on the main thread through runOnUiThread and return
                // null. A 404 gets its own message.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    resp = EntityUtils.toString(entity);
                } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                    runOnUiThread(() -> Toast.makeText(MobileNumberVerification.this, R.string.services_are_down, Toast.LENGTH_LONG).show());
                    return null;
                } else {
                    runOnUiThread(() -> Toast.makeText(MobileNumberVerification.this, R.string.failure_general_server_error, Toast.LENGTH_LONG).show());
                    return null;
                }

            } catch (IOException e) {
                // Execution falls through to return resp, which is still null, so onPostExecute
                // also reports the service as unavailable.
                runOnUiThread(() -> Toast.makeText(MobileNumberVerification.this, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            GenericResponse genericResponse;

            // A null result, an empty string, or the exact text "The service is unavailable." all
            // end in an AlertMessage with code 6.
            if (result != null && !"".equals(result) && !"The service is unavailable.".equals(result)) {
                genericResponse = GenericResponse.fromJson(result);

                if (genericResponse != null) {

                    Log.e("Response :", genericResponse.toString());

                    // A reply with a different trans type matches none of the branches below, so
                    // no result is set and the screen stays open.
                    if (genericResponse != null && genericResponse.getG_response_trans_type().equalsIgnoreCase("CHECK_BY_MOBILE_NUMBER_RESPONSE")) {

                        // Status 95 opens LoginActivity for the PIN, passing the number, the
                        // configuration and the language. Its outcome returns through
                        // onActivityResult.
                        if (genericResponse.getG_status() == 95) {

                            /*
                             * Add the configuration in the bundle
                             * */
                            Intent i = new Intent(MobileNumberVerification.this, LoginActivity.class);

                            i.putExtra("WALLET_USER", WALLET_USER);
                            i.putExtra("BASE_URL", BASE_URL);
                            i.putExtra("MOBILE_NO", mobileNo);
                            i.putExtra("LANGUAGE", selectedLanguage);

                            startActivityForResult(i, 1);

                        } else if (genericResponse.getG_status() == 96
                                || genericResponse.getG_status() == 206) {

                            /*
                             * Send the response for the mobile registration
                             * */
                            Intent i = new Intent();
                            // Statuses 96 and 206 both return code 1 with a registration message
                            // and the number that was sent.
                            RegistrationResponse r = new RegistrationResponse(getResources().getString(R.string.registration_success_title),
                                    getResources().getString(R.string.registration_success_desc2),
                                    "",
                                    "",
                                    "",
                                    mobileNo,
                                    "");
                            i.putExtra("result", r);
                            setResult(1, i);

                            finish();
                        } else if (genericResponse.getG_status() == 209) {

                            /*
                             * Save the mobile number in preference
                             **/
                            CustomSharedPreferences.saveStringData(MobileNumberVerification.this, mobileNo, CustomSharedPreferences.SP_KEY.MOBILE_NUMBER);

                            /*
                             * Send the deviceChangeScreen to activity
                             * */
                            Intent i = new Intent();
                            // Status 209 saves the number again under MOBILE_NUMBER and returns
                            // code 5 with a device-change message.
                            DeviceChangeResponse r = new DeviceChangeResponse(getString(R.string.error_device_change_title),
                                    getString(R.string.error_device_change_desc),
                                    "");
                            i.putExtra("result", r);
                            setResult(5, i);

                            finish();
                        } else if (genericResponse.getG_status() == 98) {
                            /*
                             * Save the mobile number in preference
                             **/
                            CustomSharedPreferences.saveStringData(MobileNumberVerification.this, mobileNo, CustomSharedPreferences.SP_KEY.MOBILE_NUMBER);

                            Intent i = new Intent();
                            // Status 98 saves the number and returns code 4, with the
                            // rejected-wallet text under the registration title.
                            RegistrationResponse r = new RegistrationResponse(getResources().getString(R.string.registration_success_title),
                                    getResources().getString(R.string.rejected_wallet_desc),
                                    "",
                                    "",
                                    "",
                                    mobileNo,
                                    "");
                            i.putExtra("result", r);
                            setResult(4, i);

                            finish();
                        } else if (genericResponse.getG_status() == 97) {

                            // Status 97 opens Activation for result with the configuration and
                            // number. This screen stays open until onActivityResult relays the
                            // outcome.
                            Intent i = new Intent(MobileNumberVerification.this, Activation.class);
                            i.putExtra("WALLET_USER", WALLET_USER);
                            i.putExtra("BASE_URL", BASE_URL);
                            i.putExtra("MOBILE_NO", mobileNo);

                            startActivityForResult(i, 1);
                        } else if (genericResponse.getG_status() == 83) {

                            // Status 83 opens RegistrationActivity in the same way, with the same
                            // three extras.
                            Intent i = new Intent(MobileNumberVerification.this, RegistrationActivity.class);
                            i.putExtra("WALLET_USER", WALLET_USER);
                            i.putExtra("BASE_URL", BASE_URL);
                            i.putExtra("MOBILE_NO", mobileNo);

                            startActivityForResult(i, 1);
                        } else {

                            // Any other status for the expected trans type returns code 6 with the
                            // server's error description.
                            Intent i = new Intent();
                            AlertMessage r = new AlertMessage(getResources().getString(R.string.registration_success_title),
                                    genericResponse.getG_errorDescription(),
                                    "");
                            i.putExtra("result", r);
                            setResult(6, i);

                            finish();

                        }

                    }

                } else {

                    // fromJson gave no object, so the result is code 6 with a general server
                    // error.
                    Intent i = new Intent();
                    AlertMessage r = new AlertMessage(getResources().getString(R.string.error),
                            getResources().getString(R.string.failure_general_server_error),
                            "");
                    i.putExtra("result", r);
                    setResult(6, i);

                    finish();

                }
            } else {

                Intent i = new Intent();
                AlertMessage r = new AlertMessage(getResources().getString(R.string.error),
                        getResources().getString(R.string.service_unavailable),
                        "");
                i.putExtra("result", r);
                setResult(6, i);

                finish();

            }
        }

    }

}
