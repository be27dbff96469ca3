/*
 * Deletes the search-history rows whose cid equals the given id, as a function applied to a
 * database, and returns how many rows were deleted.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.database.sqlite.SQLiteDatabase

import cn.com.syrabex.tripbus.db.HiOpenHelper

internal class DeleteSearchHistory(private val cid: String) : (SQLiteDatabase)->Int {
    override fun invoke(db: SQLiteDatabase): Int {
           return  db.delete(HiOpenHelper.TAB_LINE_SEARCH, "cid=?", arrayOf(cid))
    }

}
