/*
 * Dims an activity's window to alpha 0.3 or brings it back to 1.0. A single shared instance is
 * built lazily by the Inner holder the first time instance is read.
 */
package cn.com.syrabex.tripbus.util

import android.app.Activity

class LightUtils private constructor() {

    private object Inner {
        val instance = LightUtils()
    }

    fun lightOff(activity: Activity) {
        val window = activity.window
        val attributes = window.attributes
        attributes.alpha = 0.3f
        // Writing the attributes back through the setter makes the window apply the new alpha.
        window.attributes = attributes
    }

    fun lightOn(activity: Activity) {
        val window = activity.window
        val attributes = window.attributes
        attributes.alpha = 1.0f
        window.attributes = attributes
    }

    companion object {
        val instance: LightUtils
            get() = Inner.instance
    }
}
