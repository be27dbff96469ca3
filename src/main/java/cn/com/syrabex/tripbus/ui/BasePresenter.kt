/*
 * Presenter contract; a view calls start() to begin loading its data.
 */
package cn.com.syrabex.tripbus.ui

/**
 * Presenter的通用接口，start()开始加载页面数据
 */
interface BasePresenter {
    fun start()
}
