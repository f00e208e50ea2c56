package com.quaveria.library.registration.pojo;

import java.io.Serializable;

public class DeviceChangeResponse implements Serializable {
    private String title;
    private String message1;
    private String message2;

    public DeviceChangeResponse(String title, String message1, String message2) {
        this.title = title;
        this.message1 = message1;
        this.message2 = message2;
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
}
