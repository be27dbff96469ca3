/*
 * Holds one boarding-point card record for a passenger on a bus line, with the point's location
 * split from province down to street.
 */
package cn.com.syrabex.tripbus.bean

/**
 * All twenty-two properties are non-null Strings with no defaults, so each must be supplied when
 * the object is built.
 */
data class PointCardBean(
    val busPlate: String,
    //创建时间
    val createTime: String,
    //字段code
    val dictName: String,
    val endTime: String,
    //失效时间
    val fixTime: String,
    val id: String,
    //身份证号
    val idCard: String,
    val lineId: String,
    val lineName: String,
    //企业区划码
    val orgCode: String,
    //企业名称
    val orgName: String,
    val passengerId: String,
    //地址
    val pointAddress: String,
    //乘车点市
    val pointCity: String,
    //乘车点区县
    val pointCounty: String,
    val pointManager: String,
    val pointName: String,
    //上车点id
    val pointNo: String,
    val pointPhone: String,
    //乘车点省
    val pointProvince: String,
    //街道id
    val pointStreet: String,
    //临时卡,常驻卡
    val pointType: String
)
