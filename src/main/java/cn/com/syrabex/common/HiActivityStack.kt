/*
 * Keeps a process-wide stack of open activities behind one eagerly created instance, so screens
 * can be finished singly or all together before the process is killed.
 */
package cn.com.syrabex.common

import android.app.Activity
import java.util.Stack
import kotlin.system.exitProcess

class HiActivityStack private constructor() {
    private val activities = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        // The isFinishing check keeps a repeat call from calling finish again on an activity
        // already closing.
        if (!activity.isFinishing) activity.finish()
    }

    fun appExit() {
        activities.forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    companion object {
        private val instance = HiActivityStack()

        @JvmStatic
        fun getInstance() = instance
    }
}
