/*
 * Holds one dictionary entry with its value, type and an image URL that may be omitted.
 */
package cn.com.syrabex.tripbus.bean

data class Dictionary (
    var dictId: String,
    var dictName: String,
    var value: String,
    var typeId: String,
    var typeName: String,
    var imgUrl: String = "",
)
