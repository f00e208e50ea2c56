/*
 * An immutable title and two error lines set by the constructor and Serializable for an Intent
 * extra; it mirrors AlertMessage but is no subtype, so it can't stand in for one.
 */
package com.quaveria.library.registration.pojo;

import java.io.Serializable;

public class LoginFailResponse implements Serializable {
    private String title;
    private String errorMessage1;
    private String errorMessage2;

    public LoginFailResponse(String title, String errorMessage1, String errorMessage2) {
        this.title = title;
        this.errorMessage1 = errorMessage1;
        this.errorMessage2 = errorMessage2;
    }

    public String getTitle() {
        return title;
    }

    public String getErrorMessage1() {
        return errorMessage1;
    }

    public String getErrorMessage2() {
        return errorMessage2;
    }
}
