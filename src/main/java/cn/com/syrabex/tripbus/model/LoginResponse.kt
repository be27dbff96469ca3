/*
 * Wraps one id_token string, keeping the underscore in the field name.
 */
package cn.com.syrabex.tripbus.model

data class LoginResponse(val id_token: String)
