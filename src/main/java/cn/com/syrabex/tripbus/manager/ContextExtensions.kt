/*
 * Gives any Context the shared HiOpenHelper, always taken from the application context rather than
 * the receiver.
 */
package cn.com.syrabex.tripbus.manager

import android.content.Context

import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.db.HiOpenHelper

val Context.database: HiOpenHelper
    get() = HiOpenHelper.getInstance(App.getContext().applicationContext)
