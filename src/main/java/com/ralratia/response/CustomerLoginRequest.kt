/*
 * Lets the response package name the Quaveria library's login request type directly.
 */
package com.ralratia.response

typealias CustomerLoginRequest = com.quaveria.library.registration.pojo.CustomerLoginRequest
