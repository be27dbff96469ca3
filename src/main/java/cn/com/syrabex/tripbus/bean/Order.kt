/*
 * Holds one vehicle-use order as a plain data record: every field is a mutable constructor
 * property with no default, so all twenty values must be supplied. Times, the return-trip flag,
 * the state and the head count stay strings, and only the start and end coordinates are Double.
 */
package cn.com.syrabex.tripbus.bean

/**
 * Being a data class, equality, hashCode and copy use every field, so two orders with the same
 * orderId but any other difference are not equal.
 */
data class Order(var orderId: String,                       // 订单ID
                 var busType: String,                       // 用车类型
                 var typeName: String,                      // 类型名称
                 var publishTime: String,                   // 用车申请时间
                 var using: String,                         // 用途
                 var usingName: String,                     // 用途名称
                 var origin: String,                        // 路段起点
                 var startLat: Double,                      // 起点纬度
                 var startLon: Double,                      // 起点经度
                 var startTime: String,                     // 开始时间
                 var destination: String,                   // 路段终点
                 var endLat: Double,                        // 终点纬度
                 var endLon: Double,                        // 终点经度
                 var endTime: String,                       // 结束时间
                 var isBack: String,                        // 是否往返
                 var contact: String,                       // 联系人
                 var phone: String,                         // 联系人电话
                 var note: String,                          // 备注
                 var state: String,                         // 订单状态
                 var peopleNum: String)                     // 人数
