package cn.com.syrabex.tripbus.bean

/**
 * 绑卡信息
 */
data class CardBindInfo (
    var id : String,
    var pointNo : String,
    var pointName : String,
    var pointType : String,
    var pointProvince : String = "",
    var pointCity : String = "",
    var pointCounty : String = "",
    var pointStreet : String = "",
    var orgCode : String = "",
    var lineId : String = "",
    var busPlate : String = "",
    var passengerId : String = "",
    var realName : String = "",
    var contactPhone : String = "",
    var startLog : String = "",
    var startLat : String = "",
    var endLog : String = "",
    var endLat : String = "",
    var createTime : String = "",
    var idCard : String = "",
    var idCardType : String = "",
    var startLocation : String = "",
    var endLocation : String = ""
)
