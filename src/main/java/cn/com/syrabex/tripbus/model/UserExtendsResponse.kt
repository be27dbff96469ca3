/*
 * User record bundling key strings, roles and an admin flag with a nested RegisterResponse; only
 * balance and idCard have defaults, so callers may omit them.
 */
package cn.com.syrabex.tripbus.model

data class UserExtendsResponse(
    val admin: Boolean,
    var balance : Double = 0.0,
    val birthday: Any,
    var gender: Any,
    var id: Long,
    var idCard: String = "",
    val privateKey: String,
    val publicKey: String,
    val roles: Any,
    var username: String,
    var user: RegisterResponse
)
