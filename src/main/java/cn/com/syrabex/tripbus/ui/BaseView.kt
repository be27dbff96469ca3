/*
 * Declares the contract a page implements to bind its presenter of type T and show toasts.
 */
package cn.com.syrabex.tripbus.ui

/**
 * 页面有关通用的接口定义, 如关联Presenter，显示Toast提醒
 */
interface BaseView<T> {
    fun setPresenter(presenter: T)

    fun showToast(message: String)
}
