/*
 * Immutable holder for one user record, nesting a UserExtendsResponse.
 */
package cn.com.syrabex.tripbus.model

/**
 * Seven fields are typed Any, so reading them needs a cast.
 */
data class DockingPlatformUser(
    val birthday: Any,
    val children: Any,
    val gender: Any,
    val id: Int,
    val idCard: Any,
    val imgpath: String,
    val paltformId: String,
    val paltformType: String,
    val parent: Any,
    val status: Any,
    val userExtends: UserExtendsResponse,
    val username: Any
)
