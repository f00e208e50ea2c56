package com.quaveria.library.registration.registration;

import android.os.Bundle;
import android.widget.TextView;

import com.quaveria.library.registration.R;

/**
 * Sends the registration form again for a wallet whose registration was rejected, for the mobile
 * number saved when the rejection came. Results are those of RegistrationActivity.
 */
public class UpdateRegistrationActivity extends RegistrationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transType = "REJECT_SUBMIT_REQUEST";
        responseType = "REJECT_SUBMIT_RESPONSE";
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.registration_header)).setText(R.string.update_registration_header);
    }

    @Override
    String address() {
        return config.REJECT_SUBMIT_REQUEST;
    }
}
