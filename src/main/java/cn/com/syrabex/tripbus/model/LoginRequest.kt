/*
 * Pairs a username with a password as one immutable value.
 */
package cn.com.syrabex.tripbus.model

data class LoginRequest(val username: String, val password: String)
