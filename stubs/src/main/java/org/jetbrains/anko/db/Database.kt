// Replacement for anko-sqlite (not served): ManagedSQLiteOpenHelper.use, createTable/dropTable, insert, and select().whereSimple() parsed by MapRowParser or lambda.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** An open helper whose use {} opens the writable database once for nested or repeated uses and closes it after the last. */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {
    private var openCount = 0
    private var db: SQLiteDatabase? = null

    // A member, so that it wins over kotlin's AutoCloseable.use (SQLiteOpenHelper is AutoCloseable).
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        if (openCount++ == 0) db = writableDatabase
        try {
            return db!!.f()
        } finally {
            if (--openCount == 0) {
                db!!.close()
                db = null
            }
        }
    }
}

/** A column type with its constraints, rendered as "INTEGER PRIMARY KEY UNIQUE". */
class SqlType(val name: String) {
    operator fun plus(modifier: SqlType) = SqlType("$name ${modifier.name}")
}

val TEXT = SqlType("TEXT")
val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val UNIQUE = SqlType("UNIQUE")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$tableName`(" + columns.joinToString { "`${it.first}` ${it.second.name}" } + ")")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE " + (if (ifExists) "IF EXISTS " else "") + "`$tableName`")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val cv = ContentValues()
    for ((key, value) in values) {
        // A value of any other type is stored as its toString() text here, whereas anko-sqlite
        // throws IllegalArgumentException for it.
        when (value) {
            null -> cv.putNull(key)
            is Boolean -> cv.put(key, value)
            is Byte -> cv.put(key, value)
            is ByteArray -> cv.put(key, value)
            is Double -> cv.put(key, value)
            is Float -> cv.put(key, value)
            is Int -> cv.put(key, value)
            is Long -> cv.put(key, value)
            is Short -> cv.put(key, value)
            else -> cv.put(key, value.toString())
        }
    }
    return insert(tableName, null, cv)
}

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

/** Turns a row, given as column name to value (INTEGER as Long, REAL as Double, TEXT as String, BLOB as ByteArray, NULL as null), into T. */
interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    /** A selection with "?" placeholders, as SQLiteDatabase.query takes it. */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        // A second selection throws IllegalStateException here, whereas anko-sqlite throws
        // AnkoException.
        check(selection == null) { "Query selection was already applied." }
        selection = select
        selectionArgs = arrayOf(*args)
        return this
    }

    internal fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(tableName, null, selection, selectionArgs, null, null, null)
        return cursor.use { it.f() }
    }
}

private fun Cursor.value(i: Int): Any? = when (getType(i)) {
    Cursor.FIELD_TYPE_NULL -> null
    Cursor.FIELD_TYPE_INTEGER -> getLong(i)
    Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
    Cursor.FIELD_TYPE_BLOB -> getBlob(i)
    else -> getString(i)
}

private fun <T> SelectQueryBuilder.parseAll(parser: (Map<String, Any?>) -> T): List<T> = exec {
    val rows = ArrayList<T>()
    while (moveToNext()) rows.add(parser(columnNames.indices.associate { columnNames[it] to value(it) }))
    rows
}

private fun <T> single(rows: List<T>): T? {
    // More than one row throws IllegalArgumentException here, whereas anko-sqlite throws
    // SQLiteException.
    require(rows.size <= 1) { "parseOpt found more than one row" }
    return rows.firstOrNull()
}

fun <T : Any> SelectQueryBuilder.parseList(parser: (Map<String, Any?>) -> T): List<T> = parseAll(parser)
fun <T : Any> SelectQueryBuilder.parseList(parser: MapRowParser<T>): List<T> = parseAll(parser::parseRow)
fun <T : Any> SelectQueryBuilder.parseOpt(parser: (Map<String, Any?>) -> T): T? = single(parseAll(parser))
fun <T : Any> SelectQueryBuilder.parseOpt(parser: MapRowParser<T>): T? = single(parseAll(parser::parseRow))
