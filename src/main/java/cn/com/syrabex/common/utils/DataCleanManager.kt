/*
 * Deletes the contents of the app's storage areas in a fixed order. The directories themselves
 * stay and only their children are removed; null directories and ones that cannot be listed are
 * skipped.
 */
package cn.com.syrabex.common.utils

import android.content.Context
import java.io.File

/** 清除本应用的缓存、数据库、SharedPreferences 与文件 */
object DataCleanManager {

    @JvmStatic
    fun cleanApplicationData(context: Context, vararg filepath: String) {
        deleteFilesByDirectory(context.cacheDir)
        context.externalCacheDir?.let { deleteFilesByDirectory(it) }
        context.databaseList().forEach { context.deleteDatabase(it) }
        File(context.applicationInfo.dataDir, "shared_prefs").listFiles()?.forEach {
            // Each preference file is cleared through the SharedPreferences API before its XML
            // file is deleted, so an instance already loaded in memory is emptied too.
            context.getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
            it.delete()
        }
        deleteFilesByDirectory(context.filesDir)
        filepath.forEach { deleteFilesByDirectory(File(it)) }
    }

    private fun deleteFilesByDirectory(directory: File?) {
        directory?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
