/*
 * Holds one feedback question (title, content, publisher, publish time, avatar, sState, lookNum),
 * all stored as mutable strings.
 */
package cn.com.syrabex.tripbus.bean

data class Feedback (
    var quesId: String,
    var quesTitle: String,
    var quesContent: String,
    var publisher: String,
    var publishTime: String,
    var avatar: String,
    var sState: String,
    var lookNum: String
)
