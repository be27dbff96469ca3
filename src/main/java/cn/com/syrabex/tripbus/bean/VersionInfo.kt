/*
 * Carries one app version's details between Android components as a Parcelable; writeToParcel and
 * the Parcel constructor must handle the five fields in the same order.
 */
package cn.com.syrabex.tripbus.bean

import android.os.Parcel
import android.os.Parcelable

data class VersionInfo(var versionCode:Int,var versionName:String,var versionDesc:String,var versionUrl:String,var isMustUpgrade:Char):Parcelable{
    /**
     * Reads the fields in writeToParcel's order; if any string reads back as null, the !! throws
     * here.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readByte().toChar()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(versionCode)
        writeString(versionName)
        writeString(versionDesc)
        writeString(versionUrl)
        // Written as a single byte, which the constructor reads back with readByte().toChar().
        writeByte(isMustUpgrade.toByte())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionInfo> = object : Parcelable.Creator<VersionInfo> {
            override fun createFromParcel(source: Parcel): VersionInfo = VersionInfo(source)
            override fun newArray(size: Int): Array<VersionInfo?> = arrayOfNulls(size)
        }
    }
}
