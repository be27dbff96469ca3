/*
 * A nearby bus line that can be sent either as a Parcel or through Serializable. lastSite is
 * declared outside the primary constructor, so the data class's equals, hashCode, toString and
 * copy ignore it, although it is still written to and read from the Parcel.
 */
package cn.com.syrabex.tripbus.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

// 附近线路，lastSite：最近站点
data class NearbyLine(
        var line_id: String,
        var line_name: String,
        var upordown: String) : Parcelable, Serializable {
    var lastSite: String = ""

    /**
     * Reads the three constructor fields first and lastSite last, in the same order writeToParcel
     * writes them; null strings become "".
     */
    constructor(source: Parcel) : this(source.readString() ?: "", source.readString() ?: "", source.readString() ?: "") {
        lastSite = source.readString() ?: ""
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(line_id)
        dest.writeString(line_name)
        dest.writeString(upordown)
        dest.writeString(lastSite)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbyLine> = object : Parcelable.Creator<NearbyLine> {
            override fun createFromParcel(source: Parcel): NearbyLine = NearbyLine(source)

            override fun newArray(size: Int): Array<NearbyLine?> = arrayOfNulls(size)
        }
    }
}
