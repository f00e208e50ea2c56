/*
 * The submit button checks the form, builds a CustomerRegistrationRequest, URL-encodes its JSON as
 * the d parameter of address() and starts AsyncTaskForRegistration. The task splits that URL back
 * into endpoint and form body, POSTs it off the main thread, and onPostExecute turns the reply
 * into the activity result and finishes. transType, responseType and address() are what a subclass
 * changes; UpdateRegistrationActivity sets both fields before super.onCreate and overrides
 * address().
 */
package com.quaveria.library.registration.registration;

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
import com.quaveria.library.registration.pojo.CustomerRegistrationRequest;
import com.quaveria.library.registration.pojo.GenericResponse;
import com.quaveria.library.registration.pojo.RegistrationResponse;
import com.quaveria.library.registration.pojo.TransType;
import com.quaveria.library.registration.utils.Constant;
import com.quaveria.library.registration.utils.LocaleHelper;
import com.quaveria.library.registration.utils.URLUTF8Encoder;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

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
 * Registers a wallet for the mobile number that MobileNumberVerification found unregistered, with
 * the customer's name, civil ID and e-mail. Success returns result code 1 with a
 * RegistrationResponse, any error result code 6 with an AlertMessage.
 */
public class RegistrationActivity extends AppCompatActivity {

    /**
     * Shown in onPreExecute and dismissed in onPostExecute, so it spans the whole request.
     */
    ProgressDialog progressDialog;
    String mobile_number;
    String selectedLanguage = null;
    TransType config;
    String WALLET_USER;
    String BASE_URL;
    // UpdateRegistrationActivity sends the same form as another transaction.
    String transType = "REGISTER";
    /**
     * A reply counts as this screen's answer only when its g_response_trans_type equals this,
     * ignoring case.
     */
    String responseType = "REGISTER_RESPONSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedLanguage = CustomSharedPreferences.getStringData(getApplicationContext(), CustomSharedPreferences.SP_KEY.LANGUAGE);
        // Applied before setContentView so the layout is inflated in the saved language; with none
        // saved, the device locale stays.
        if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
            LocaleHelper.setLocale(this, selectedLanguage);
        }
        setContentView(R.layout.layout_quaveria_registration);

        // config, built from these two extras, supplies the endpoint that address() returns, and
        // WALLET_USER also goes into the request.
        WALLET_USER = getIntent().getExtras().getString("WALLET_USER");
        BASE_URL = getIntent().getExtras().getString("BASE_URL");
        config = new TransType(BASE_URL, WALLET_USER);
        // Without MOBILE_NO, the number MobileNumberVerification saved is the one registered.
        mobile_number = getIntent().getExtras().getString("MOBILE_NO",
                CustomSharedPreferences.getStringData(getApplicationContext(), CustomSharedPreferences.SP_KEY.MOBILE_NUMBER));

        EditText registration_mobile_et = findViewById(R.id.registration_mobile_et);
        registration_mobile_et.setText(mobile_number);
        // Shown but locked, so the registration goes out for the number settled before this
        // screen.
        registration_mobile_et.setEnabled(false);
        final EditText registration_first_name_et = findViewById(R.id.registration_first_name_et);
        final EditText registration_last_name_et = findViewById(R.id.registration_last_name_et);
        final EditText registration_civil_id_et = findViewById(R.id.registration_civil_id_et);
        final EditText registration_email_et = findViewById(R.id.registration_email_et);

        findViewById(R.id.registration_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstName = registration_first_name_et.getText().toString().trim();
                String lastName = registration_last_name_et.getText().toString().trim();
                String civilID = registration_civil_id_et.getText().toString().trim();
                String emailID = registration_email_et.getText().toString().trim();
                int message = 0;
                // The blank check comes first: a form with any empty field shows
                // registration_enter_all_fields, and only a full form whose civil ID has, say, 11
                // characters gets devchange_valid_civilID.
                if (firstName.length() == 0 || lastName.length() == 0 || civilID.length() == 0 || emailID.length() == 0) {
                    message = R.string.registration_enter_all_fields;
                } else if (civilID.length() != 12) {
                    message = R.string.devchange_valid_civilID;
                }
                // The toast sits bottom-centre, raised 400 px, and the return leaves the form as
                // it is without building a request.
                if (message != 0) {
                    Toast toast = Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toast.show();
                    return;
                }

                CustomerRegistrationRequest request = new CustomerRegistrationRequest();
                request.setFirstName(firstName);
                request.setLastName(lastName);
                request.setCivilID(civilID);
                request.setEmailID(emailID);
                request.setMobileNumber(mobile_number);
                // The Android ID binds the wallet to this device; AppSharedPreference.getDeviceId
                // reads the same value.
                request.setDeviceIdNumber(Constant.getThisDeviceUniqueAndroidId(getBaseContext().getContentResolver()));
                request.setWalletUser(WALLET_USER);
                request.setG_transType(transType);

                // The d= query exists only to be parsed back by Constant.getQueryParams in the
                // task, so the JSON travels as form field d in the POST body, not in the posted
                // URL.
                String urlString = new StringBuffer().append(address())
                        .append("?d=" + URLUTF8Encoder.encode(new Gson().toJson(request))).toString();
                new AsyncTaskForRegistration(urlString).execute();
            }
        });
    }

    /**
     * The POST endpoint; UpdateRegistrationActivity overrides it to send the same form to another
     * address.
     */
    String address() {
        return config.REGISTER;
    }

    private class AsyncTaskForRegistration extends AsyncTask<String, String, String> {
        private String url;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until the reply or a timeout
            // ends the task.
            progressDialog = ProgressDialog.show(RegistrationActivity.this, getString(R.string.loading), getString(R.string.pleasewait), true, false);
        }

        public AsyncTaskForRegistration(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpParams httpParams = new BasicHttpParams();
            // 10 s to connect, 50 s waiting for data; either timeout raises an IOException, caught
            // below, so the task returns null.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 50000);
            try {
                // Everything before "?" is the endpoint; the URL always holds one, because onClick
                // appends "?d=".
                String baseURL = url.substring(0, url.indexOf("?"));
                List<NameValuePair> nameValuePair = Constant.getQueryParams(url);
                Log.e("baseURL", baseURL);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
                // Zero retries, so a registration is never sent twice.
                httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                HttpPost post = new HttpPost(baseURL);
                post.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse response = httpClient.execute(post);
                Log.e("URL", "statusCode::" + response.getStatusLine().getStatusCode());
                // Only HTTP 200 yields a body; any other status falls through to null and is
                // treated as no answer.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                Log.e("URL", "Exception: " + e.getMessage());
            }
            // No answer ends with the service_unavailable message.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first on every path, before the result is set and the screen finishes.
            progressDialog.dismiss();
            Intent intent = new Intent();
            // Null (a failed request or a non-200 status), an empty body or that exact service
            // text all end with result code 6 and the service_unavailable message.
            if (result == null || result.isEmpty() || result.equals("The service is unavailable.")) {
                intent.putExtra("result", new AlertMessage(getString(R.string.error), getString(R.string.service_unavailable), ""));
                setResult(6, intent);
                finish();
                return;
            }
            // fromJson gives null for a reply that isn't JSON, which then falls to the general
            // server error below.
            GenericResponse resp = GenericResponse.fromJson(result);
            // Success needs the expected response type and g_status 0; a REGISTER_RESPONSE with
            // g_status 2, for example, takes the next branch and shows the server's
            // g_errorDescription.
            if (resp != null && responseType.equalsIgnoreCase(resp.getG_response_trans_type()) && resp.getG_status() == 0) {
                // message2 and the name and e-mail slots are passed empty; the caller gets back
                // the number that was registered.
                intent.putExtra("result", new RegistrationResponse(getString(R.string.registration_success_title),
                        getString(R.string.registration_success_desc2), "", "", "", mobile_number, ""));
                setResult(1, intent);
            } else if (resp != null && responseType.equalsIgnoreCase(resp.getG_response_trans_type())) {
                intent.putExtra("result", new AlertMessage(getString(R.string.error), resp.getG_errorDescription(), ""));
                setResult(6, intent);
            } else {
                // A reply of another transaction type, or one that didn't parse, gets the generic
                // server error, since its status belongs to no matching transaction.
                intent.putExtra("result", new AlertMessage(getString(R.string.error), getString(R.string.failure_general_server_error), ""));
                setResult(6, intent);
            }
            // Every parsed outcome closes the screen here; the form is not shown again for a
            // retry.
            finish();
        }
    }
}
