/*
 * Serves as the entry screen of the registration flow and the place where the results of the whole
 * flow are shown. A language toggle saves the chosen language to shared preferences, which later
 * screens read when they are created. The start button launches MobileNumberVerification for a
 * result, and onActivityResult turns result codes 1 to 6 into dialogs. The reject and
 * device-change dialogs can launch a further screen with the same request code, so its result
 * comes back through the same dispatcher. The static myReceiver exposes the live instance as a
 * MyListener.
 */
package com.quaveria.library.registration.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaveria.library.registration.R;
import com.quaveria.library.registration.pojo.AlertMessage;
import com.quaveria.library.registration.pojo.CustomSharedPreferences;
import com.quaveria.library.registration.pojo.DeviceChangeResponse;
import com.quaveria.library.registration.pojo.LoginFailResponse;
import com.quaveria.library.registration.pojo.LoginSuccessResponse;
import com.quaveria.library.registration.pojo.RegistrationResponse;
import com.quaveria.library.registration.registration.DeviceChangeDeviceNumber;
import com.quaveria.library.registration.registration.UpdateRegistrationActivity;
import com.quaveria.library.registration.utils.LocaleHelper;

public class QuaveriaRegistration extends AppCompatActivity implements MyListener {
    /**
     * Holds the most recently created instance. Each onCreate overwrites it, and its onDestroy clears it.
     */
    public static MyListener myReceiver;

    /**
     * Not loaded from preferences, so onCreate always starts in the "en" branch; only the toggle
     * changes it.
     */
    String selectedLanguage = "en";

    /**
     * The flag and the label always show the language the user would switch to, not the current
     * one.
     */
    ImageView coutry_flag_img = null;

    TextView language_text = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quaveria_register_with_quaveria);

        // Registers this instance before any view setup, and onDestroy undoes it.
        myReceiver = this;

        LinearLayout language_layout = (LinearLayout) findViewById(R.id.language_layout_new);
        this.coutry_flag_img = (ImageView) findViewById(R.id.coutry_flag_img);
        this.language_text = (TextView) findViewById(R.id.language_text);

        // For "en" the label offers Arabic with the Kuwait flag, and for "ar" it offers English
        // with the USA flag. Any other value falls back to the "en" display.
        if (this.selectedLanguage.equalsIgnoreCase("en")) {
            this.language_text.setText(getResources().getString(R.string.login_arabic));
            this.coutry_flag_img.setImageResource(R.drawable.kuwait);
        } else if (this.selectedLanguage.equalsIgnoreCase("ar")) {
            this.language_text.setText(getResources().getString(R.string.login_english));
            this.coutry_flag_img.setImageResource(R.drawable.usa);
        } else {
            this.language_text.setText(getResources().getString(R.string.login_arabic));
            this.coutry_flag_img.setImageResource(R.drawable.kuwait);
        }
        language_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The branch depends on the label text equalling the literal "English". Any other
                // text, including the login_arabic label, selects Arabic.
                if (QuaveriaRegistration.this.language_text.getText().toString().equals("English")) {
                    QuaveriaRegistration.this.language_text.setText(QuaveriaRegistration.this.getResources().getString(R.string.login_arabic));
                    QuaveriaRegistration.this.selectedLanguage = "en";
                    QuaveriaRegistration.this.coutry_flag_img.setImageResource(R.drawable.kuwait);
                    // Saved under the LANGUAGE key, which Activation reads in its onCreate to set
                    // its locale.
                    CustomSharedPreferences.saveStringData(QuaveriaRegistration.this.getApplicationContext(), "en", CustomSharedPreferences.SP_KEY.LANGUAGE);
                    LocaleHelper.setLocale(QuaveriaRegistration.this, "en");

                } else {
                    QuaveriaRegistration.this.selectedLanguage = "ar";
                    QuaveriaRegistration.this.language_text.setText(QuaveriaRegistration.this.getResources().getString(R.string.login_english));
                    QuaveriaRegistration.this.coutry_flag_img.setImageResource(R.drawable.usa);
                    CustomSharedPreferences.saveStringData(QuaveriaRegistration.this.getApplicationContext(), "ar", CustomSharedPreferences.SP_KEY.LANGUAGE);
                    LocaleHelper.setLocale(QuaveriaRegistration.this, "ar");

                }
            }
        });
        ((TextView) findViewById(R.id.app_version_name)).setText("Version is : release");
        ((Button) findViewById(R.id.goto_login_btn)).setOnClickListener(new View.OnClickListener() {
            // Started with request code 1, so whatever result code the flow ends with arrives in
            // onActivityResult.
            public void onClick(View view) {
                Intent intent = new Intent(QuaveriaRegistration.this, MobileNumberVerification.class);
                intent.putExtra("WALLET_USER", "YOUR_WALLET_USER");
                intent.putExtra("BASE_URL", "https://demo.wallet.example/mno/");
                QuaveriaRegistration.this.startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if the field still points at this instance, so a newer instance that
        // registered in its own onCreate keeps its registration.
        if (myReceiver == this) myReceiver = null;
    }

    /**
     * Dialog without a title bar. It is not cancelable, so only the close button dismisses it.
     */
    public void showAlertWindow(AlertMessage alertMessage) {
        final Dialog dialog = new Dialog(this);
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.quaveria_alert_window);
        ((TextView) dialog.findViewById(R.id.alert_title)).setText(alertMessage.getTitle());
        ((TextView) dialog.findViewById(R.id.alert_message_1)).setText(alertMessage.getMessage1());
        ((TextView) dialog.findViewById(R.id.alert_message_2)).setText(alertMessage.getMessage2());
        ((Button) dialog.findViewById(R.id.alert_close_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Copies the response's title and two messages into an AlertMessage and shows the plain alert
     * dialog.
     */
    public void registration(RegistrationResponse registrationResponse) {
        showAlertWindow(new AlertMessage(registrationResponse.getTitle(), registrationResponse.getMessage1(), registrationResponse.getMessage2()));
    }

    public void registrationReject(RegistrationResponse registrationResponse) {
        showRejectWindow(new AlertMessage(registrationResponse.getTitle(), registrationResponse.getMessage1(), registrationResponse.getMessage2()));
    }

    public void deviceChange(DeviceChangeResponse deviceChangeResponse) {
        showDeviceChangeWindow(deviceChangeResponse);
    }

    public void errorMessage(AlertMessage alert) {
        showAlertWindow(alert);
    }

    /**
     * The two message lines are built from the mobile number and wallet balance, each with a fixed
     * label prefix.
     */
    public void loginSuccess(LoginSuccessResponse loginSuccessResponse) {
        showAlertWindow(new AlertMessage(loginSuccessResponse.getTitle(), "Mobile : " + loginSuccessResponse.getMobileNumber(), "Balance : " + loginSuccessResponse.getWalletBalance()));
    }

    public void loginFail(LoginFailResponse loginFailResponse) {
        showAlertWindow(new AlertMessage(loginFailResponse.getTitle(), loginFailResponse.getErrorMessage1(), loginFailResponse.getErrorMessage2()));
    }

    /**
     * Dispatches on resultCode alone, without checking requestCode. Any other code, including
     * RESULT_OK and RESULT_CANCELED, shows nothing. Each cast must match the class the child put
     * under "result"; for example, Activation sends LoginFailResponse with code 3 and AlertMessage
     * with code 6.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            registration((RegistrationResponse) data.getSerializableExtra("result"));
        } else if (resultCode == 2) {
            loginSuccess((LoginSuccessResponse) data.getSerializableExtra("result"));
        } else if (resultCode == 3) {
            loginFail((LoginFailResponse) data.getSerializableExtra("result"));
        } else if (resultCode == 4) {
            registrationReject((RegistrationResponse) data.getSerializableExtra("result"));
        } else if (resultCode == 5) {
            deviceChange((DeviceChangeResponse) data.getSerializableExtra("result"));
        } else if (resultCode == 6) {
            errorMessage((AlertMessage) data.getSerializableExtra("result"));
        }
    }

    /**
     * Same layout of title and two messages as the alert, plus an edit button that opens the
     * update screen.
     */
    public void showRejectWindow(AlertMessage alertMessage) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.quaveria_reject_window);
        ((TextView) dialog.findViewById(R.id.alert_title)).setText(alertMessage.getTitle());
        ((TextView) dialog.findViewById(R.id.alert_message_1)).setText(alertMessage.getMessage1());
        ((TextView) dialog.findViewById(R.id.alert_message_2)).setText(alertMessage.getMessage2());
        ((Button) dialog.findViewById(R.id.alert_close_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.alert_edit_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(QuaveriaRegistration.this, UpdateRegistrationActivity.class);
                intent.putExtra("WALLET_USER", "YOUR_WALLET_USER");
                intent.putExtra("BASE_URL", "https://demo.wallet.example/mno/");
                // Request code 1 again, so the update screen's result is dispatched by
                // onActivityResult like any other.
                QuaveriaRegistration.this.startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Takes the DeviceChangeResponse directly and uses its own layout, whose view ids carry a
     * change_ prefix.
     */
    public void showDeviceChangeWindow(DeviceChangeResponse alertMessage) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.quaveria_device_change_window);
        ((TextView) dialog.findViewById(R.id.change_alert_title)).setText(alertMessage.getTitle());
        ((TextView) dialog.findViewById(R.id.change_alert_message_1)).setText(alertMessage.getMessage1());
        ((TextView) dialog.findViewById(R.id.change_alert_message_2)).setText(alertMessage.getMessage2());
        ((Button) dialog.findViewById(R.id.change_alert_close_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((Button) dialog.findViewById(R.id.change_alert_edit_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(QuaveriaRegistration.this, DeviceChangeDeviceNumber.class);
                intent.putExtra("WALLET_USER", "YOUR_WALLET_USER");
                intent.putExtra("BASE_URL", "https://demo.wallet.example/mno/");
                // Launched for a result with request code 1, then the dialog is dismissed so it
                // does not stay behind the new screen.
                QuaveriaRegistration.this.startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
