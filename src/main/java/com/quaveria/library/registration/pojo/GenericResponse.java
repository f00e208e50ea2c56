package com.quaveria.library.registration.pojo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The status part that every wallet server reply carries.
 */
public class GenericResponse implements TransTypeInterface {
    private String g_response_trans_type;
    private int g_status;
    private String g_errorDescription;
    private String g_status_description;

    public String getG_response_trans_type() {
        return g_response_trans_type;
    }

    public void setG_response_trans_type(String G_response_trans_type) {
        this.g_response_trans_type = G_response_trans_type;
    }

    public int getG_status() {
        return g_status;
    }

    public String getG_errorDescription() {
        return g_errorDescription;
    }

    public String getG_status_description() {
        return g_status_description;
    }

    /**
     * The status part of a reply, or null when the reply is blank or isn't JSON.
     */
    public static GenericResponse fromJson(String reply) {
        try {
            return new Gson().fromJson(reply, GenericResponse.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
