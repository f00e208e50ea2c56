/*
 * Gives read and write access to a response's transaction type string.
 */
package com.quaveria.library.registration.pojo;

public interface TransTypeInterface {
    public String getG_response_trans_type();
    public void setG_response_trans_type(String G_response_trans_type) ;
}
