/*
 * Runs the account activation step, in which the user enters a current PIN and a new PIN twice,
 * and the server is asked to replace the PIN. The submit handler validates the three fields and
 * calls activation, which packs a request as JSON into a query parameter. It then starts a
 * background task that sends that payload as a form POST. The task's onPostExecute maps the reply
 * to one of three outcomes: open LoginActivity, return a result code to the caller and finish, or
 * show a toast and stay. The progress dialog field is shared between the task's pre- and
 * post-execute steps, so they must run as a pair.
 */
package com.quaveria.library.registration.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quaveria.library.registration.R;
import com.quaveria.library.registration.pojo.AlertMessage;
import com.quaveria.library.registration.pojo.CustomSharedPreferences;
import com.quaveria.library.registration.pojo.CustomerActivationRequest;
import com.quaveria.library.registration.pojo.GenericResponse;
import com.quaveria.library.registration.pojo.LoginFailResponse;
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

public class Activation extends AppCompatActivity {
    /**
     * Read from the launching intent and used twice: to build config here and to forward to
     * LoginActivity after a successful activation.
     */
    String BASE_URL;

    String WALLET_USER;

    CheckBox activation_show_password_checkbox;

    /**
     * Built from BASE_URL and WALLET_USER in onCreate; activation reads its REGISTER_ACTIVATION
     * endpoint from it.
     */
    TransType config;

    /**
     * Only forwarded to LoginActivity; the activation request takes its mobile number from shared
     * preferences instead.
     */
    String mobile_number;

    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute; it is null until the
     * first submit.
     */
    ProgressDialog progressDialog;

    /**
     * Stays null when no language preference is stored, and is forwarded to LoginActivity as is.
     */
    String selectedLanguage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored locale is applied before setContentView, so the layout is inflated after the
        // locale change.
        this.selectedLanguage = CustomSharedPreferences.getStringData(getApplicationContext(), CustomSharedPreferences.SP_KEY.LANGUAGE);

        if (this.selectedLanguage != null && !this.selectedLanguage.isEmpty()) {
            LocaleHelper.setLocale(this, this.selectedLanguage);
        }

        setContentView(R.layout.layout_quaveria_change_password);

        // The launching intent must carry extras, because these reads call getString on them
        // directly.
        this.WALLET_USER = getIntent().getExtras().getString("WALLET_USER");
        this.BASE_URL = getIntent().getExtras().getString("BASE_URL");
        this.config = new TransType(this.BASE_URL, this.WALLET_USER);
        if (getIntent().getExtras() != null) {
            this.mobile_number = getIntent().getExtras().getString("MOBILE_NO");
        }
        final EditText activation_enter_pin_edit = (EditText) findViewById(R.id.activation_enter_pin_edit);
        final EditText activation_create_pwd_edit = (EditText) findViewById(R.id.activation_createpwd_edit);
        final EditText activation_confirm_new_edit = (EditText) findViewById(R.id.activation_confirm_new_edit);
        Button registration_submit_btn = (Button) findViewById(R.id.registration_submit_btn);
        this.activation_show_password_checkbox = (CheckBox) findViewById(R.id.activation_show_password_checkbox);
        // A checked box shows all three fields as plain text through
        // HideReturnsTransformationMethod; an unchecked box masks them again with
        // PasswordTransformationMethod.
        this.activation_show_password_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!Activation.this.activation_show_password_checkbox.isChecked()) {
                    activation_enter_pin_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    activation_create_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    activation_confirm_new_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    return;
                }
                activation_enter_pin_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                activation_create_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                activation_confirm_new_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        registration_submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty. The checks
                // run in order: current, new, confirm, then match. Only the first failing check
                // shows its toast; for example, new "5678" with confirm "5679" passes all three
                // emptiness checks and reaches the mismatch toast.
                String currentPin = activation_enter_pin_edit.getText().toString().trim();
                String newPin = activation_create_pwd_edit.getText().toString().trim();
                String confirmPin = activation_confirm_new_edit.getText().toString().trim();
                if (currentPin.length() == 0) {
                    Toast.makeText(Activation.this.getBaseContext(), Activation.this.getResources().getString(R.string.activation_toast_pin_msg), Toast.LENGTH_LONG).show();
                } else if (newPin.length() == 0) {
                    Toast.makeText(Activation.this.getBaseContext(), Activation.this.getResources().getString(R.string.activation_toast_newpin_msg), Toast.LENGTH_LONG).show();
                } else if (confirmPin.length() == 0) {
                    Toast toast = Toast.makeText(Activation.this.getBaseContext(), Activation.this.getResources().getString(R.string.activation_toast_confirmpin_msg), Toast.LENGTH_LONG);
                    // Shown at the bottom centre, raised 400 pixels by the y offset.
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toast.show();
                } else if (newPin.equals(confirmPin)) {
                    // confirmPin is passed as the new PIN, and it equals newPin here.
                    Activation.this.activation(currentPin, confirmPin);
                } else {
                    Toast toast = Toast.makeText(Activation.this.getBaseContext(), Activation.this.getResources().getString(R.string.activation_toast_samepin_msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toast.show();
                }
            }
        });
    }

    /**
     * Serializes the request with Gson and URL-encodes it as the value of parameter d, giving a
     * URL of the form endpoint?d=encoded-json. The background task splits this URL at the "?"
     * again, so the payload is sent in the POST body.
     */
    private void activation(String currentPin, String confirmPin) {
        CustomerActivationRequest activationRequest = new CustomerActivationRequest();
        activationRequest.setMobileNumber(CustomSharedPreferences.getStringData(this, CustomSharedPreferences.SP_KEY.MOBILE_NUMBER));
        activationRequest.setOldPin(currentPin);
        activationRequest.setNewPin(confirmPin);
        activationRequest.setG_transType("REGISTER_ACTIVATION");
        String completeURL = new StringBuffer().append(this.config.REGISTER_ACTIVATION)
                .append("?d=")
                .append(URLUTF8Encoder.encode(new Gson().toJson(activationRequest)))
                .toString();
        // The empty argument array is unused; the task reads the URL given to its constructor.
        new AsyncTaskForRegistrationWithCompleteURL(completeURL).execute(new String[0]);
    }

    /**
     * Receives LoginActivity's result, started with request code 1 after a successful activation.
     * Any result except a cancel is passed up with its "result" extra. This activity then finishes
     * in every case, so the caller sees LoginActivity's outcome.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            Intent intent = new Intent();
            intent.putExtra("result", data.getSerializableExtra("result"));
            setResult(resultCode, intent);
        }
        finish();
    }

    private class AsyncTaskForRegistrationWithCompleteURL extends AsyncTask<String, String, String> {
        private String resp;
        private String url;

        /**
         * An indeterminate dialog that the user cannot cancel (the last two arguments are true and
         * false).
         */
        protected void onPreExecute() {
            Activation.this.progressDialog = ProgressDialog.show(Activation.this, Activation.this.getResources().getString(R.string.loading), Activation.this.getResources().getString(R.string.pleasewait), true, false);
        }

        public AsyncTaskForRegistrationWithCompleteURL(String url) {
            this.url = url;
        }

        /**
         * Allows 10 seconds to connect and 50 seconds per socket read. The retry handler is given
         * zero retries, so the request is sent only once. A non-200 status shows a toast and
         * returns null. An IOException also shows a toast, and the method then returns resp, which
         * is still null because it is only assigned after a 200 response.
         */
        protected String doInBackground(String... params) {
            try {
                HttpParams connectionParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(connectionParams, 10000);
                HttpConnectionParams.setSoTimeout(connectionParams, 50000);
                // The URL built by activation always contains "?d=", so indexOf finds the
                // separator.
                String baseURL = this.url.substring(0, this.url.indexOf("?"));
                // Turns the query string back into name-value pairs, which become the form-encoded
                // POST body.
                List<NameValuePair> nameValuePair = Constant.getQueryParams(this.url);
                Log.e("baseURL", baseURL);
                DefaultHttpClient httpClient = new DefaultHttpClient(connectionParams);
                httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                HttpPost post = new HttpPost(baseURL);
                post.setEntity(new UrlEncodedFormEntity(nameValuePair));
                HttpResponse httpResponse = httpClient.execute(post);
                int statuscode = httpResponse.getStatusLine().getStatusCode();
                Log.e("URL", "statusCode::" + statuscode);
                if (statuscode != HttpStatus.SC_OK) {
                    // This runs on a background thread, so the toast is shown on the main thread.
                    runOnUiThread(() -> {
                        if (statuscode == HttpStatus.SC_NOT_FOUND) {
                            Toast.makeText(Activation.this, R.string.services_are_down, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Activation.this, R.string.failure_general_server_error, Toast.LENGTH_LONG).show();
                        }
                    });
                    return null;
                }
                this.resp = EntityUtils.toString(httpResponse.getEntity());
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(Activation.this, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
            return this.resp;
        }

        /**
         * A null, empty or "The service is unavailable." body finishes with result code 6 and an
         * AlertMessage. QuaveriaRegistration.onActivityResult shows result code 6 through
         * errorMessage.
         */
        protected void onPostExecute(String result) {
            Activation.this.progressDialog.dismiss();
            if (result == null || result.isEmpty() || result.equals("The service is unavailable.")) {
                Intent intent = new Intent();
                intent.putExtra("result", new AlertMessage(Activation.this.getResources().getString(R.string.error), Activation.this.getString(R.string.service_unavailable), ""));
                Activation.this.setResult(6, intent);
                Activation.this.finish();
                return;
            }

            // Any body that is not empty is parsed here, including one from a failed request whose
            // toast has already shown.
            GenericResponse response = GenericResponse.fromJson(result);
            if (response != null) {
                Log.e("Response :", response.toString());

                // On the activation response type with status 0, APP_STATUS is stored as 3 and
                // LoginActivity is started with CLEAR_TOP. This activity stays open until
                // onActivityResult forwards LoginActivity's result.
                if (response != null && response.getG_response_trans_type().equalsIgnoreCase("REGISTER_ACTIVATION_RESPONSE") && response.getG_status() == 0) {

                    CustomSharedPreferences.saveIntData(Activation.this.getApplication(), 3, CustomSharedPreferences.SP_KEY.APP_STATUS);
                    Intent i = new Intent(Activation.this, LoginActivity.class);
                    i.putExtra("WALLET_USER", Activation.this.WALLET_USER);
                    i.putExtra("BASE_URL", Activation.this.BASE_URL);
                    i.putExtra("MOBILE_NO", Activation.this.mobile_number);
                    i.putExtra("LANGUAGE", Activation.this.selectedLanguage);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Activation.this.startActivityForResult(i, 1);

                } else if (response != null && response.getG_response_trans_type().equalsIgnoreCase("REGISTER_ACTIVATION_RESPONSE") && response.getG_status() == 207) {
                    Intent intent = new Intent();
                    intent.putExtra("result", new LoginFailResponse(Activation.this.getString(R.string.activation_header), response.getG_errorDescription(), ""));
                    Activation.this.setResult(3, intent);
                    Activation.this.finish();

                } else {
                    Toast toast = Toast.makeText(Activation.this, response.getG_errorDescription(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                    toast.show();
                }

            } else {
                // Reached when Gson yields no object, such as for whitespace-only input or a body
                // that isn't JSON.
                Toast toast = Toast.makeText(Activation.this, R.string.failure_general_server_error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
                toast.show();
            }
        }
    }
}
