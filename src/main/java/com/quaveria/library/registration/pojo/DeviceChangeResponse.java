package com.quaveria.library.registration.pojo;

/**
 * The device-change outcome: an alert of its own type, so that the caller can tell it apart.
 */
public class DeviceChangeResponse extends AlertMessage {

    public DeviceChangeResponse(String title, String message1, String message2) {
        super(title, message1, message2);
    }
}
