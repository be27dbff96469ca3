package cn.com.syrabex.tripbus.ui.trip

import android.database.sqlite.SQLiteDatabase

internal class PublicTravelActivityDeleteSearchClosure(private val cid: String) : (SQLiteDatabase)->Int {
    override fun invoke(thisRef: SQLiteDatabase): Int {
           return  thisRef.delete("Line", "cid=?", arrayOf(cid))
    }

}
