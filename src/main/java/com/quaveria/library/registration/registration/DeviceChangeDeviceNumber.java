/*
 * Moves a wallet login to this device: it shows the stored mobile number read-only, collects a
 * civil ID and PIN, checks them, and posts a JSON update request that also carries this device's
 * ID. onCreate builds a TransType from the BASE_URL and WALLET_USER extras and wires the form. The
 * submit click packs the request into a URL that AsyncTaskForDeviceIdChange splits back into a
 * form POST off the main thread. On success the number is saved and LoginActivity starts for a
 * result that onActivityResult relays; every failed request finishes with result code 6 and an
 * AlertMessage under "result".
 */
package com.quaveria.library.registration.registration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaveria.library.registration.R;
import com.quaveria.library.registration.login.LoginActivity;
import com.quaveria.library.registration.pojo.AlertMessage;
import com.quaveria.library.registration.pojo.CustomSharedPreferences;
import com.quaveria.library.registration.pojo.GenericResponse;
import com.quaveria.library.registration.pojo.TransType;
import com.quaveria.library.registration.pojo.UpdateCustDeviceIdRequest;
import com.quaveria.library.registration.utils.Constant;
import com.quaveria.library.registration.utils.LocaleHelper;
import com.quaveria.library.registration.utils.URLUTF8Encoder;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DeviceChangeDeviceNumber extends AppCompatActivity {

    /**
     * Shown in onPreExecute and dismissed in onPostExecute. It is created non-cancelable, so it
     * blocks the screen until the request completes.
     */
    ProgressDialog progressDialog;
    /**
     * Loaded from shared preferences in onCreate. This field, not the trimmed text read in the
     * click handler, is what gets saved and passed to LoginActivity on success.
     */
    String mobile_number = "";
    /**
     * Stays null until read from preferences, and is passed unchanged to LoginActivity as
     * "LANGUAGE".
     */
    String selectedLanguage = null;
    /**
     * Holds the endpoint URLs derived from BASE_URL; only UPDATE_DEVICE_ID_REQUEST is used here.
     */
    TransType config;
    String WALLET_USER;
    /**
     * Both are read from the launching intent's extras and passed on to LoginActivity under the
     * same keys.
     */
    String BASE_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedLanguage = CustomSharedPreferences.getStringData(getApplicationContext(), CustomSharedPreferences.SP_KEY.LANGUAGE);
        // The saved language is applied before setContentView, ahead of layout inflation; a
        // missing or empty value leaves the current locale.
        if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
            LocaleHelper.setLocale(DeviceChangeDeviceNumber.this, selectedLanguage);
        }
        setContentView(R.layout.layout_quaveria_forgot_password);

        mobile_number = CustomSharedPreferences.getStringData(getApplicationContext(), CustomSharedPreferences.SP_KEY.MOBILE_NUMBER);

        // The launching intent must carry extras holding these two keys, since getExtras() is
        // dereferenced directly.
        WALLET_USER = getIntent().getExtras().getString("WALLET_USER");
        BASE_URL = getIntent().getExtras().getString("BASE_URL");
        config = new TransType(BASE_URL, WALLET_USER);

        final EditText devchange_old_device_number_et = findViewById(R.id.devchange_old_device_number_et);
        devchange_old_device_number_et.setText(mobile_number);
        // The number field shows the stored number and is disabled, so the user cannot edit what
        // gets submitted.
        devchange_old_device_number_et.setEnabled(false);
        final EditText devchange_old_pin_et = findViewById(R.id.devchange_old_pin_et);
        final EditText devchange_civil_id_et = findViewById(R.id.devchange_civil_id_et);
        TextView devchange_submit_btn = findViewById(R.id.devchange_submit_btn);

        // Each of the three fields uses the rounded_edittext background while focused and switches
        // to rounded_edittext2 when focus leaves.
        findViewById(R.id.devchange_old_device_number_et).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    devchange_old_device_number_et.setBackgroundResource(R.drawable.rounded_edittext2);
                else
                    devchange_old_device_number_et.setBackgroundResource(R.drawable.rounded_edittext);
            }
        });

        devchange_old_pin_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    devchange_old_pin_et.setBackgroundResource(R.drawable.rounded_edittext2);
                else
                    devchange_old_pin_et.setBackgroundResource(R.drawable.rounded_edittext);
            }
        });

        devchange_civil_id_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    devchange_civil_id_et.setBackgroundResource(R.drawable.rounded_edittext2);
                else
                    devchange_civil_id_et.setBackgroundResource(R.drawable.rounded_edittext);
            }
        });

        devchange_civil_id_et.addTextChangedListener(new TextWatcher() {
            // Runs after every edit. Only a length of exactly 12 hides the keyboard, so longer or
            // shorter input leaves it open.
            public void afterTextChanged(Editable s) {
                // hide the keyboard once a full civil ID has been typed
                if (devchange_civil_id_et.getText().toString().length() == 12) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(devchange_civil_id_et.getWindowToken(), 0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        devchange_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toastObj;
                // Checks run in order (number, civil ID, PIN) and stop at the first failure with a
                // toast; nothing is sent and the screen stays open. This local number shadows the
                // field of the same name.
                String mobile_number = devchange_old_device_number_et.getText().toString().trim();
                if (mobile_number.length() == 0) {
                    toastObj = Toast.makeText(DeviceChangeDeviceNumber.this, DeviceChangeDeviceNumber.this.getString(R.string.devchange_mobile_number), Toast.LENGTH_LONG);
                    // Each toast sits at the bottom centre, raised 400 pixels above the bottom
                    // edge.
                    toastObj.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toastObj.show();
                    return;
                } else if (mobile_number.length() != 8) {
                    toastObj = Toast.makeText(DeviceChangeDeviceNumber.this, DeviceChangeDeviceNumber.this.getString(R.string.devchange_valid_mobile_number), Toast.LENGTH_LONG);
                    toastObj.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toastObj.show();
                    return;
                }

                String civilid = devchange_civil_id_et.getText().toString().trim();
                if (civilid.length() == 0) {
                    toastObj = Toast.makeText(DeviceChangeDeviceNumber.this, DeviceChangeDeviceNumber.this.getString(R.string.devchange_civilID), Toast.LENGTH_LONG);
                    toastObj.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toastObj.show();
                    return;
                } else if (civilid.length() != 12) {
                    toastObj = Toast.makeText(DeviceChangeDeviceNumber.this, DeviceChangeDeviceNumber.this.getString(R.string.devchange_valid_civilID), Toast.LENGTH_LONG);
                    toastObj.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toastObj.show();
                    return;
                }

                String wallet_pin = devchange_old_pin_et.getText().toString().trim();
                // The PIN is only checked for being non-empty; no length rule applies.
                if (wallet_pin.length() == 0) {
                    toastObj = Toast.makeText(DeviceChangeDeviceNumber.this, DeviceChangeDeviceNumber.this.getString(R.string.devchange_enter_password), Toast.LENGTH_LONG);
                    toastObj.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toastObj.show();
                    return;
                }

                UpdateCustDeviceIdRequest request = new UpdateCustDeviceIdRequest();
                request.setWalletPin(wallet_pin);
                request.setCivilid(civilid);
                request.setMobilenumber(mobile_number);
                // The device ID comes from Constant.getThisDeviceUniqueAndroidId, using this
                // context's content resolver.
                request.setDeviceid(Constant.getThisDeviceUniqueAndroidId(getBaseContext().getContentResolver()));
                // The response must come back with the matching type UPDATE_DEVICE_ID_RESPONSE to
                // count as success.
                request.setG_transType("UPDATE_DEVICE_ID_REQUEST");

                StringBuffer sb = new StringBuffer();
                sb.append(config.UPDATE_DEVICE_ID_REQUEST);
                // The request is turned into JSON by Gson, encoded by URLUTF8Encoder and attached
                // as the single query parameter d. The task later splits this URL at the question
                // mark and sends the query pairs as a POST body instead of a query string.
                sb.append("?d=" + URLUTF8Encoder.encode(new Gson().toJson(request)));

                // Each click starts a new task instance, because an AsyncTask can be executed only
                // once.
                new AsyncTaskForDeviceIdChange(sb.toString()).execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_CANCELED) {
            Intent resultData = new Intent();
            resultData.putExtra("result", intent.getSerializableExtra("result"));
            setResult(resultCode, resultData);
        }
        finish();
    }

    /**
     * Sends the prepared request off the main thread and turns the reply into either a
     * LoginActivity launch or a finished activity with code 6. The URL is fixed at construction;
     * arguments passed to execute() are ignored.
     */
    private class AsyncTaskForDeviceIdChange extends AsyncTask<String, String, String> {
        /**
         * Stays null unless a 200 response body is read, so both error paths hand null to
         * onPostExecute.
         */
        private String resp;
        private String url;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(DeviceChangeDeviceNumber.this, getResources().getString(R.string.loading), getResources().getString(R.string.pleasewait), true, false);
        }

        public AsyncTaskForDeviceIdChange(String urlUpdateCustDeviceId) {
            this.url = urlUpdateCustDeviceId;
        }

        @Override
        protected String doInBackground(String... params) {
            final HttpParams httpParams = new BasicHttpParams();
            // Connecting may take up to 10 seconds, and each wait for incoming data up to 50
            // seconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 50000);
            DefaultHttpClient httpClient;
            HttpPost post;
            HttpResponse response;
            try {
                // The click handler always appends "?d=", so a question mark is present and
                // everything before it is the endpoint.
                String baseURL = url.substring(0, url.indexOf("?"));
                // The query pairs come from the full URL through Constant.getQueryParams and are
                // form-encoded into the POST body below.
                List<NameValuePair> nameValuePair = Constant.getQueryParams(url);
                Log.e("baseURL", baseURL);

                httpClient = new DefaultHttpClient(httpParams);
                // Zero retries, and no resending of a request already sent, so a failed POST is
                // never repeated automatically.
                httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                post = new HttpPost(baseURL);
                post.setEntity(new UrlEncodedFormEntity(nameValuePair));
                response = httpClient.execute(post);

                int statusCode = response.getStatusLine().getStatusCode();
                Log.e("URL", "statusCode::" + statusCode);
                // Only HTTP 200 yields a body. Any other status shows a toast on the UI thread
                // (404 as services down, anything else as a general server error) and returns
                // null, so onPostExecute reports the service as unavailable.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    resp = EntityUtils.toString(response.getEntity());
                } else {
                    runOnUiThread(() -> {
                        if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                            Toast.makeText(DeviceChangeDeviceNumber.this, R.string.services_are_down, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(DeviceChangeDeviceNumber.this, R.string.failure_general_server_error, Toast.LENGTH_LONG).show();
                    });
                    return null;
                }
            } catch (IOException e) {
                // An I/O failure shows the exception message and falls through to return the
                // still-null resp.
                runOnUiThread(() -> Toast.makeText(DeviceChangeDeviceNumber.this, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            // A null body, an empty body, or one equal to "The service is unavailable." is treated
            // as the service being down and ends with the service_unavailable alert below.
            if (result != null && !result.isEmpty() && !result.equals("The service is unavailable.")) {
                GenericResponse resp = GenericResponse.fromJson(result);
                // Success needs both the type UPDATE_DEVICE_ID_RESPONSE, compared ignoring case,
                // and a status of 1. The same type with any other status sends the server's own
                // error description back to the caller.
                if (resp != null && resp.getG_response_trans_type().equalsIgnoreCase("UPDATE_DEVICE_ID_RESPONSE") && resp.getG_status() == 1) {

                    // Saves the field loaded in onCreate under the MOBILE_NUMBER key.
                    CustomSharedPreferences.saveStringData(DeviceChangeDeviceNumber.this, mobile_number, CustomSharedPreferences.SP_KEY.MOBILE_NUMBER);

                    Intent intent = new Intent(DeviceChangeDeviceNumber.this, LoginActivity.class);
                    intent.putExtra("WALLET_USER", WALLET_USER);
                    intent.putExtra("BASE_URL", BASE_URL);
                    intent.putExtra("MOBILE_NO", mobile_number);
                    intent.putExtra("LANGUAGE", selectedLanguage);
                    // This activity stays open; onActivityResult forwards LoginActivity's outcome
                    // and then finishes.
                    startActivityForResult(intent, 2);

                } else if (resp != null && resp.getG_response_trans_type().equalsIgnoreCase("UPDATE_DEVICE_ID_RESPONSE") && resp.getG_status() != 1) {
                    Intent intent = new Intent();
                    intent.putExtra("result", new AlertMessage(getResources().getString(R.string.error), resp.getG_errorDescription(), ""));
                    // Code 6 marks each failure returned to the caller, with an AlertMessage under
                    // "result" built from the error title and a message.
                    setResult(6, intent);
                    finish();
                } else {
                    // An unexpected response type, or a body that isn't JSON, is reported as a general
                    // server error.
                    Intent intent = new Intent();
                    intent.putExtra("result", new AlertMessage(getResources().getString(R.string.error), getString(R.string.failure_general_server_error), ""));
                    setResult(6, intent);
                    finish();
                }
            } else {
                Intent resultData = new Intent();
                resultData.putExtra("result", new AlertMessage(getResources().getString(R.string.error), getString(R.string.service_unavailable), ""));
                setResult(6, resultData);
                finish();
            }
        }
    }
}
