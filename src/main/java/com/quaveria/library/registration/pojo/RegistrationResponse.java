package com.quaveria.library.registration.pojo;

import java.io.Serializable;

/**
 * Outcome of a registration, handed back in the "result" extra. The 4th, 5th and 7th values are
 * taken but not kept: no screen reads them.
 */
public class RegistrationResponse implements Serializable {
    private String title;
    private String message1;
    private String message2;
    private String mobileNumaber;

    public RegistrationResponse(String title, String message1, String message2, String firstName,
                                String lastName, String mobileNumaber, String emailID) {
        this.title = title;
        this.message1 = message1;
        this.message2 = message2;
        this.mobileNumaber = mobileNumaber;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage1() {
        return message1;
    }

    public String getMessage2() {
        return message2;
    }

    public String getMobileNumaber() {
        return mobileNumaber;
    }
}
