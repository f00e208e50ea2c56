/*
 * Holds one mutable mobile-number string, set by constructor or later.
 */
package com.ralratia.response

class CustomerMobileNumber {

    var customerMobileNumber : String = ""

    constructor(customerMobileNumber : String) {
        this.customerMobileNumber = customerMobileNumber
    }

    constructor() {
    }
}
