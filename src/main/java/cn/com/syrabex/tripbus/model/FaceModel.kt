/*
 * Face entry in which only face_switch and pic can be reassigned after construction.
 */
package cn.com.syrabex.tripbus.model

data class FaceModel(
    val app: String,
    val cus: String,
    var face_switch: String,
    val name: String,
    var pic: String,
    val sub: String
)
