/*
 * Holds the login and password as mutable fields for a registration request.
 */
package cn.com.syrabex.tripbus.model

data class RegisterRequest(
    var login: String,
    var password: String
)
