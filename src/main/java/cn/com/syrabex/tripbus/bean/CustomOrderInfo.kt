/*
 * Holds one custom-bus order so it can be passed between screens in a Parcel. The secondary
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR calls that
 * constructor to rebuild the object on the receiving side. orderId is the only nullable field; any
 * other string that comes back null is replaced with "".
 */
package cn.com.syrabex.tripbus.bean

import android.os.Parcel
import android.os.Parcelable

// 定制客运订单
data class CustomOrderInfo(
        var orderId: String?,
        var lineId: String,
        var contact: String,
        var contactPhone: String,
        var shiftId: String,
        var lineName: String,
        var upordown: String,
        var publisher: String,
        var orgId: String,
        var peopleNum: String,
        var busType: String,
        var origin: String,
        var startLon: Double,
        var startLat: Double,
        var destination: String,
        var endLon: Double,
        var endLat: Double,
        var passengerId: String,
        var state: String,
        var publishTime: String,
        var createTime: String,
        var totalPay: String,
        var tn: String,
        var prepayId: String,
        var ownerId: String,
        var ownerPhone: String) : Parcelable {
    /**
     * Reads must mirror writeToParcel position by position: the 13th and 14th values are startLon
     * and startLat, and the 16th and 17th are endLon and endLat, all read as doubles.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readDouble(),
            source.readDouble(),
            source.readString() ?: "",
            source.readDouble(),
            source.readDouble(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: ""
    )

    /**
     * 0: the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Adding or reordering a field needs the same change here and in the Parcel constructor, or
     * every later read gets the wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
        dest.writeString(lineId)
        dest.writeString(contact)
        dest.writeString(contactPhone)
        dest.writeString(shiftId)
        dest.writeString(lineName)
        dest.writeString(upordown)
        dest.writeString(publisher)
        dest.writeString(orgId)
        dest.writeString(peopleNum)
        dest.writeString(busType)
        dest.writeString(origin)
        // The doubles sit between strings, so moving one of them shifts every value read after it.
        dest.writeDouble(startLon)
        dest.writeDouble(startLat)
        dest.writeString(destination)
        dest.writeDouble(endLon)
        dest.writeDouble(endLat)
        dest.writeString(passengerId)
        dest.writeString(state)
        dest.writeString(publishTime)
        dest.writeString(createTime)
        dest.writeString(totalPay)
        dest.writeString(tn)
        dest.writeString(prepayId)
        dest.writeString(ownerId)
        dest.writeString(ownerPhone)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomOrderInfo> = object : Parcelable.Creator<CustomOrderInfo> {
            override fun createFromParcel(source: Parcel): CustomOrderInfo = CustomOrderInfo(source)

            // Creates an array of the requested size filled with nulls, used when a parcel holds
            // an array of orders.
            override fun newArray(size: Int): Array<CustomOrderInfo?> = arrayOfNulls(size)
        }
    }
}
