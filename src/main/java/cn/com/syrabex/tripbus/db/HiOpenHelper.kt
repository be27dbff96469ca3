/*
 * Creates and upgrades a SQLite database through Anko's managed helper, shared as one process-wide
 * instance. getInstance builds the helper from the application context on first use. onCreate
 * makes two tables if they are absent. onUpgrade drops those two plus a "City" table, then
 * recreates the two, so any version bump discards all stored rows.
 */
package cn.com.syrabex.tripbus.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

class HiOpenHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, DB_NAME, null, VERSION) {

    companion object {

        const val DB_NAME = "trip.db"

        /**
         * Raising this value makes Android call onUpgrade on existing databases, which wipes their
         * data.
         */
        const val VERSION = 7

        const val TAB_LINE_SEARCH = "Line"

        const val TAB_CUSlINE = "cusLine"

        private var instance: HiOpenHelper? = null
        fun getInstance(ctx: Context): HiOpenHelper {
            if (instance == null) {
                // The application context is stored, so the singleton does not keep the passed
                // context.
                instance = HiOpenHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {

        db.createTable(TAB_LINE_SEARCH, true,
                "cid" to TEXT + PRIMARY_KEY,
                "type" to TEXT,
                "cname" to TEXT,
                "lon" to TEXT,
                "lat" to TEXT,
                "time" to TEXT,
                "city" to TEXT
        )

        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserts that omit id get one
        // assigned.
        db.createTable(TAB_CUSlINE, true,
                "id" to INTEGER + PRIMARY_KEY + UNIQUE,
                "lid" to TEXT,
                "name" to TEXT,
                "upordown" to TEXT,
                "price" to TEXT,
                "firstsite" to TEXT,
                "lastsite" to TEXT,
                "city" to TEXT
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < newVersion) {
            db.dropTable("City", true)
            db.dropTable(TAB_LINE_SEARCH, true)
            db.dropTable(TAB_CUSlINE, true)
            onCreate(db)
        }
    }
}
