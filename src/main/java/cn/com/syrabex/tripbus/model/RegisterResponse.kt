/*
 * Immutable account record; firstName, lastName, imageUrl and langKey are typed Any, so readers
 * must cast them, and dates stay strings.
 */
package cn.com.syrabex.tripbus.model

data class RegisterResponse(
    val activated: Boolean,
    val authorities: List<String>,
    val createdBy: String,
    val createdDate: String,
    val email: String,
    val firstName: Any,
    val id: Long,
    val imageUrl: Any,
    val langKey: Any,
    val lastModifiedBy: String,
    val lastModifiedDate: String,
    val lastName: Any,
    val login: String
)
