/*
 * Declares one callback for each outcome of the login and registration flows: login success or
 * failure, registration accepted or rejected, a device change, and an error alert. Since it
 * extends Serializable, an implementation can be stored as a serializable extra.
 */
package com.quaveria.library.registration.login;

import com.quaveria.library.registration.pojo.AlertMessage;
import com.quaveria.library.registration.pojo.DeviceChangeResponse;
import com.quaveria.library.registration.pojo.LoginFailResponse;
import com.quaveria.library.registration.pojo.LoginSuccessResponse;
import com.quaveria.library.registration.pojo.RegistrationResponse;

import java.io.Serializable;

public interface MyListener extends Serializable {
    void loginSuccess(LoginSuccessResponse r);
    void loginFail(LoginFailResponse r);
    void registration(RegistrationResponse r);
    void registrationReject(RegistrationResponse r);
    void deviceChange(DeviceChangeResponse r);
    void errorMessage(AlertMessage alertMessage);
}
