package com.quaveria.library.registration.pojo;

/**
 * Outcome of a registration, handed back in the "result" extra. The 4th, 5th and 7th values are
 * taken but not kept: no screen reads them.
 */
public class RegistrationResponse extends AlertMessage {
    private String mobileNumaber;

    public RegistrationResponse(String title, String message1, String message2, String firstName,
                                String lastName, String mobileNumaber, String emailID) {
        super(title, message1, message2);
        this.mobileNumaber = mobileNumaber;
    }

    public String getMobileNumaber() {
        return mobileNumaber;
    }
}
