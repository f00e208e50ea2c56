/*
 * Builds a registration request whose fields start with preset values; the seven-argument
 * constructor replaces most of them with the caller's input and the stored device ID, while
 * walletUser, language and g_transType keep their defaults.
 */
package com.ralratia.response

import com.ralratia.sharedPreference

class QuaveriaRegisteration {
    var firstName: String = "Sample"
    var lastName: String = "Person"
    var mobileNumber: String = "55501234"
    var emailID: String = "sample.person@mail.example"
    var walletUser: String = "BySAQWERTYUI"
    var language: String = "English"
    var civilID: String = "123456789012"
    var deviceIdNumber: String = ""
    var Civil_ID_Image_Front: String = ""
    var Civil_ID_Image_Back: String = ""
    var g_transType: String = "REGISTER"
    constructor()
    constructor(
        firstname: String,
        lastname: String,
        civilId: String,
        emailId: String,
        mobile: String,
        frontBase: String,
        backBase: String
    ) {
        // The device ID is read from shared preferences when the object is built, so that store
        // must be ready first; the no-argument constructor leaves it empty.
        deviceIdNumber = sharedPreference.getDeviceId()
        firstName = firstname
        lastName = lastname
        civilID = civilId
        emailID = emailId
        mobileNumber = mobile
        Civil_ID_Image_Front = frontBase
        Civil_ID_Image_Back = backBase
    }
}
