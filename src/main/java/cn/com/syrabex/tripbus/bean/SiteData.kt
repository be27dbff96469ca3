/*
 * Carries one route stop through Android Parcels: writeToParcel writes the seven properties in a
 * fixed order, and CREATOR rebuilds an instance by reading them back through the secondary
 * constructor.
 */
package cn.com.syrabex.tripbus.bean

import android.os.Parcel
import android.os.Parcelable

data class SiteData(
        var site_id: String,
        var site_name: String,
        var site_order: Int,
        var site_lat: String,
        var site_lon: String,
        var upordown: String,
        var is_virtual: String) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly, so adding or reordering a property means
     * changing both; a null string read throws at the !! assertion.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(site_id)
        dest.writeString(site_name)
        dest.writeInt(site_order)
        dest.writeString(site_lat)
        dest.writeString(site_lon)
        dest.writeString(upordown)
        dest.writeString(is_virtual)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where the Parcelable framework
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SiteData> = object : Parcelable.Creator<SiteData> {
            override fun createFromParcel(source: Parcel): SiteData {
                return SiteData(source)
            }

            override fun newArray(size: Int): Array<SiteData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
