/*
 * Holds a city record whose pinyin initial defaults to "z" unless the four-argument constructor
 * sets it.
 */
package cn.com.syrabex.tripbus.bean

data class City(
    // 城市ID
    var distId: String,
    // 城市名称
    var distName: String,
    // 父辈码
    var distPid: String
) {
    // 首字母
    var pinyin: String = "z"

    constructor(
        distId: String,
        distName: String,
        distPid: String,
        // 首字母
        pinyin: String
    ) : this(distId, distName, distPid) {
        // Pinyin is outside the primary constructor, so equals, hashCode and copy ignore it.
        this.pinyin = pinyin
    }
}
