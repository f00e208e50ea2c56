/*
 * Signs in a customer whose mobile number was passed in by the launching screen, and reports the
 * outcome back to that screen as a Serializable "result" extra with a numeric result code.
 * onCreate reads the language, wallet user, base URL and number from the intent extras. The button
 * handler checks the PIN field before loginUser builds a CustomerLoginRequest and serializes it
 * with Gson into a single d= query parameter. AsyncTaskForLoginCompleteURL splits that URL again
 * and posts it as a form off the main thread, and onPostExecute either picks a result code from
 * the reply status or opens Activation and relays its result through onActivityResult.
 */
package com.quaveria.library.registration.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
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
import com.quaveria.library.registration.pojo.CustomerLoginRequest;
import com.quaveria.library.registration.pojo.CustomerLoginRequestReponse;
import com.quaveria.library.registration.pojo.GenericResponse;
import com.quaveria.library.registration.pojo.LoginFailResponse;
import com.quaveria.library.registration.pojo.LoginSuccessResponse;
import com.quaveria.library.registration.pojo.TransType;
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
 * Result codes set here are 2 for a successful login with LoginSuccessResponse, 3 for a refused
 * login with LoginFailResponse, and 6 for a missing or unreadable reply with AlertMessage. Any
 * other code is whatever Activation returns, passed through by onActivityResult.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Built once in onCreate from BASE_URL and WALLET_USER. loginUser takes the login endpoint
     * from its LOGIN_CUSTOMER field.
     */
    TransType config;

    /**
     * Starts as an empty string and is replaced by the MOBILE_NO extra. It fills the read-only
     * number field and is the number sent with the PIN.
     */
    String mobile_number = "";
    /**
     * Both values come from the launch extras and are handed on unchanged to Activation when the
     * reply asks for activation.
     */
    String WALLET_USER;
    String BASE_URL;

    /**
     * Shown by the task's onPreExecute and dismissed in its onPostExecute. It is shown as not
     * cancelable, so the user waits until the request ends.
     */
    ProgressDialog progressDialog;

    /**
     * Language code from the LANGUAGE extra. It is also written to preferences, so later screens
     * can read it from there.
     */
    String selectedLanguage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedLanguage = getIntent().getExtras().getString("LANGUAGE");
        // The value is saved even when it is null or empty. Only a non-empty value changes the
        // locale below.
        CustomSharedPreferences.saveStringData(getApplicationContext(), selectedLanguage, CustomSharedPreferences.SP_KEY.LANGUAGE);

        if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
            LocaleHelper.setLocale(LoginActivity.this, selectedLanguage);
        }

        // setLocale runs before setContentView, so the layout is inflated after the locale change.
        setContentView(R.layout.layout_quaveria_login);

        WALLET_USER = getIntent().getExtras().getString("WALLET_USER");
        BASE_URL = getIntent().getExtras().getString("BASE_URL");

        config = new TransType(BASE_URL, WALLET_USER);

        if (getIntent().getExtras() != null) {
            mobile_number = getIntent().getExtras().getString("MOBILE_NO");
        }

        // Set the mobile number
        EditText loginMobileNo = (EditText) findViewById(R.id.login_mobile_number_no_edit);
        loginMobileNo.setText(mobile_number);
        // The number was fixed by the previous screen, so this field only displays it and cannot
        // be edited.
        loginMobileNo.setEnabled(false);

        //loginWithLoginPIN
        final EditText login_password = (EditText) findViewById(R.id.login_password);

        CustomSharedPreferences.getStringData(getBaseContext(), CustomSharedPreferences.SP_KEY.NAME);

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String passwordLogIn = login_password.getText().toString();
                // An empty PIN shows a toast raised 400 pixels above the bottom edge and sends
                // nothing. Any non-empty PIN goes to the server with no local length check.
                if (passwordLogIn.length() == 0) {

                    Toast loginPasswordErrorToast = Toast.makeText(LoginActivity.this, getResources().getString(R.string.virtual_prepaid_password), Toast.LENGTH_SHORT);
                    loginPasswordErrorToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    loginPasswordErrorToast.show();

                } else {
                    loginUser(mobile_number, passwordLogIn);
                }
            }
        });

    }

    //loginWithLoginPIN
    private void loginUser(String mobileNumber, String pin) {

        // Every setter below must run before the toJson call at the end of this method, because
        // that call turns the object into the JSON the server receives.
        CustomerLoginRequest customerLoginRequest = new CustomerLoginRequest();

        // Stays 0 when the package lookup fails or versionName is not a plain decimal. For
        // example, "1.5" parses to 1.5 and is sent as "1.5", while "1.2.3" throws
        // NumberFormatException and is sent as "0.0".
        double currentVersion = 0;
        PackageInfo pInfo;
        try {
            pInfo = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            currentVersion = Double.parseDouble(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
        }

        String deviceOsVersion = Build.VERSION.RELEASE;

        customerLoginRequest.setDeviceIdNumber(Constant.getThisDeviceUniqueAndroidId(getBaseContext().getContentResolver()));
        // Fixed values go out here: an empty IP address, device type 5, and a location of
        // "0.0","0.0" from Double.toString(0.0).
        customerLoginRequest.setIpAddress("");
        customerLoginRequest.setLogin_pin(pin);
        customerLoginRequest.setMobileNumber(mobileNumber);
        customerLoginRequest.setDeviceType(5);

        customerLoginRequest.setLat(Double.toString(0.0));
        customerLoginRequest.setLon(Double.toString(0.0));

        String gcmRegistrationId = CustomSharedPreferences.getGCMRegId(getApplication(), CustomSharedPreferences.SP_KEY.GCM_REG_ID);

        //saveStringData
        CustomSharedPreferences.saveStringData(getApplication(), customerLoginRequest.getLogin_pin(),CustomSharedPreferences.SP_KEY.TEST_PIN);

        customerLoginRequest.setGcmRegistrationId(gcmRegistrationId);
        customerLoginRequest.setWalletUser(WALLET_USER);
        customerLoginRequest.setWalletApplicationVersion(Double.toString(currentVersion));
        customerLoginRequest.setDeviceOsVersionDetails1(deviceOsVersion);
        customerLoginRequest.setDeviceOsVersionDetails2("Android");

        // onPostExecute only acts on a status when the reply's trans type is
        // LOGIN_CUSTOMER_RESPONSE.
        customerLoginRequest.setG_transType("LOGIN_CUSTOMER");

        // The whole request travels as one URL-encoded JSON value under d. For an endpoint E the
        // string is E?d=<encoded JSON>, and doInBackground splits it at the first '?' to get E
        // back for the POST.
        String urlString = new StringBuffer().append(config.LOGIN_CUSTOMER)
                .append("?d=" + URLUTF8Encoder.encode(new Gson().toJson(customerLoginRequest))).toString();

        // The request object goes along with the URL so the PIN can be stored under the PIN key
        // from it, which happens only after a status-0 reply.
        new AsyncTaskForLoginCompleteURL(urlString, customerLoginRequest).execute();
    }

    /**
     * Receives Activation's outcome and forwards it to this screen's caller under the same result
     * code and "result" extra. A cancelled child sets no result, so the caller gets the activity's
     * default RESULT_CANCELED. In both cases this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
         *
         * Response required to be propagated
         *
         * */
        if (resultCode != RESULT_CANCELED) {
            Intent i = new Intent();
            i.putExtra("result", data.getSerializableExtra("result"));
            setResult(resultCode, i);
        }

        finish();

    }

    /**
     * Each instance makes one login attempt: the URL and request are fixed in the constructor,
     * doInBackground runs the POST on a worker thread, and onPostExecute maps the reply on the
     * main thread. A non-200 status or an I/O failure yields null, which onPostExecute treats as
     * an unavailable service.
     */
    private class AsyncTaskForLoginCompleteURL extends AsyncTask<String, String, String> {

        private String url;
        /**
         * Set only from a 200 reply body. If an IOException is thrown it stays null, and
         * doInBackground returns that null.
         */
        private String resp;
        private CustomerLoginRequest customerLoginRequest;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.loading),
                    getString(R.string.pleasewait), true, false);
        }

        public AsyncTaskForLoginCompleteURL(String _url, CustomerLoginRequest customerLoginRequest) {
            url = _url;
            this.customerLoginRequest = customerLoginRequest;
        }

        protected String doInBackground(String... urls) {
            try {

                HttpParams httpParameters = new BasicHttpParams();

                // Connecting may take up to 10 s (10000 ms), and each wait for data may take up to
                // 50 s (50000 ms).
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 50000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                // Everything before the first '?' is the endpoint. Constant.getQueryParams turns
                // the URL into name-value pairs, which are sent in the POST body rather than in
                // the URL.
                String baseURL = url.substring(0, url.indexOf("?"));

                List<NameValuePair> nameValuePair = Constant.getQueryParams(url);

                // The client gets a retry handler with a count of 0 and no resending of requests
                // already sent. A dropped connection therefore raises an IOException at once
                // instead of repeating the login POST.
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

                // A 404 and any other non-200 status each show their own toast and return null.
                // The toasts go through runOnUiThread because this code runs off the main thread.
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    resp = EntityUtils.toString(entity);
                } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                    runOnUiThread(() -> Toast.makeText(LoginActivity.this,
                            R.string.services_are_down, Toast.LENGTH_LONG).show());
                    return null;
                } else {
                    runOnUiThread(() -> Toast.makeText(LoginActivity.this,
                            R.string.failure_general_server_error, Toast.LENGTH_LONG).show());
                    return null;
                }

            } catch (IOException e) {
                // The raw exception message is shown. Execution then falls through to return resp,
                // which is still null at this point.
                runOnUiThread(() -> Toast.makeText(LoginActivity.this,
                        "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed first, so it goes away on every outcome below.
            progressDialog.dismiss();
            GenericResponse genericResponse;

            // A null result, an empty string, or the exact text "The service is unavailable." all
            // count as an unreachable service and end in an AlertMessage with result code 6.
            if (result != null && !"".equals(result) && !"The service is unavailable.".equals(result)) {
                genericResponse = GenericResponse.fromJson(result);

                // A reply that GenericResponse.fromJson cannot turn into an object ends with
                // result code 6 and a general server error.
                if (genericResponse != null) {

                    Log.e("Response :", genericResponse.toString());

                    // Status 0 with the expected trans type is a successful login. The PIN is
                    // stored under the PIN key, and the full reply is parsed again as
                    // CustomerLoginRequestReponse to get the number and wallet balance.
                    if ( genericResponse.getG_response_trans_type().equalsIgnoreCase("LOGIN_CUSTOMER_RESPONSE")
                            && genericResponse.getG_status() == 0) {

                        /*
                         * Save the login PIN in preference
                         **/
                        CustomSharedPreferences.saveStringData(getApplication().getBaseContext(), customerLoginRequest.getLogin_pin(), CustomSharedPreferences.SP_KEY.PIN);

                        CustomerLoginRequestReponse customerLoginRequestReponse = new Gson().fromJson(result, CustomerLoginRequestReponse.class);

                        Log.e("Login details : " , ""+customerLoginRequestReponse.toString());

                        Intent i = new Intent();
                        LoginSuccessResponse r = new LoginSuccessResponse(getString(R.string.login_success),
                                customerLoginRequestReponse.getMobileNumber(),
                                customerLoginRequestReponse.getWalletBalance());
                        i.putExtra("result", r);
                        // Result code 2 tells the caller the login succeeded.
                        setResult(2, i);

                        finish();

                    } else if (genericResponse != null
                            && genericResponse.getG_response_trans_type().equalsIgnoreCase("LOGIN_CUSTOMER_RESPONSE")
                            && genericResponse.getG_status() == 211) {

                        // Status 211 saves the returned number and keeps this screen open. It
                        // starts Activation for result with the same wallet user and base URL, and
                        // Activation's outcome comes back through onActivityResult.
                        CustomerLoginRequestReponse customerLoginRequestReponse = new Gson().fromJson(result, CustomerLoginRequestReponse.class);

                        /*
                         * Save the mobile number in preference
                         **/
                        CustomSharedPreferences.saveStringData(LoginActivity.this, customerLoginRequestReponse.getMobileNumber(), CustomSharedPreferences.SP_KEY.MOBILE_NUMBER);

                        Intent i = new Intent(LoginActivity.this, Activation.class);
                        /*
                         * Add the configuration in the bundle
                         * */
                        i.putExtra("WALLET_USER", WALLET_USER);
                        i.putExtra("BASE_URL", BASE_URL);
                        i.putExtra("MOBILE_NO", customerLoginRequestReponse.getMobileNumber());

                        startActivityForResult(i, 1);
                    } else if (genericResponse != null
                            && genericResponse.getG_response_trans_type().equalsIgnoreCase("LOGIN_CUSTOMER_RESPONSE")
                            && genericResponse.getG_status() == 209) {
                        // Status 209 is checked before the general non-zero case, so its reply's
                        // error description, not its status description, becomes the failure text.
                        Intent i = new Intent();
                        LoginFailResponse r = new LoginFailResponse(getString(R.string.login_fail),
                                genericResponse.getG_errorDescription(), "");
                        i.putExtra("result", r);
                        setResult(3, i);

                        finish();
                    } else if (genericResponse != null
                            && genericResponse.getG_response_trans_type().equalsIgnoreCase("LOGIN_CUSTOMER_RESPONSE")
                            && genericResponse.getG_status() != 0
                            && genericResponse.getG_status() != 211) {
                        // Every other non-zero status except 211 reports the status description
                        // with result code 3.
                        Intent i = new Intent();
                        LoginFailResponse r = new LoginFailResponse(getString(R.string.login_fail),
                                genericResponse.getG_status_description(), "");
                        i.putExtra("result", r);
                        setResult(3, i);

                        finish();
                    } else {
                        // Reached only when the trans type is not LOGIN_CUSTOMER_RESPONSE,
                        // whatever the status, because the branches above cover every status for
                        // the expected type.
                        Intent i = new Intent();
                        LoginFailResponse r = new LoginFailResponse(getString(R.string.login_fail),
                                getString(R.string.failure_general_server_error), "");
                        i.putExtra("result", r);
                        setResult(3, i);

                        finish();
                    }

                } else {

                    Intent i = new Intent();
                    AlertMessage r = new AlertMessage(getResources().getString(R.string.error),
                            getString(R.string.failure_general_server_error), "");
                    i.putExtra("result", r);
                    setResult(6, i);

                    finish();

                }
            } else {

                Intent i = new Intent();
                AlertMessage r = new AlertMessage(getResources().getString(R.string.error),
                        getString(R.string.service_unavailable), "");
                i.putExtra("result", r);
                setResult(6, i);

                finish();

            }
        }

    }

}
