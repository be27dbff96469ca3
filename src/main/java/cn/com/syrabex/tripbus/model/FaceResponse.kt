/*
 * Response carrying a code, a description and a list of FaceModel entries.
 */
package cn.com.syrabex.tripbus.model

data class FaceResponse(
    val code: String,
    val data: List<FaceModel>,
    val desc: String,
    val new_id: String,
    val occur_time: String,
    val usedTime: Int
)
