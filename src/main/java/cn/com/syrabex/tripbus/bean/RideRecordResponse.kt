package cn.com.syrabex.tripbus.bean

/**
 * 乘车信息
 */
data class RideRecordResponse(
    //乘车记录id
    val id: String,
    //区域
    val district: String,
    //路线名称
    val lineName: String,
    val startSite: String,
    val endSite: String,
    //车牌号
    val busPlate: String,
    //开始时间
    val startTime: Long,
    //结束时间
    val endTime: String,

    val userinfoId: String,
    //乘客id
    val passengerId: String,
    //乘客姓名
    val realName: String,
    //开始体温
    val startTemperature: String,
    //结束体温
    val endTemperature: String,

    val createTime: Long,
    val orgId: String,
    //乘客住址
    val adress: String,
    //乘客性别
    val sex: String,
    //身份证件
    val idCard: String,
    val province: String,
    val city: String,
    val county: String,
    val street: String,
    //联系电话
    val contactPhone: String,
    //上车点经纬度
    val startLon: String,
    //上车点经纬度
    val startLat: String,
    //下车点经纬度
    val endLon: String,
    //下车点经纬度
    val endLat: String,
    //上下车
    val upordown: String,
    val lineId: String,
    var state: String="0",
    var startTimeString: String,
) {


}
