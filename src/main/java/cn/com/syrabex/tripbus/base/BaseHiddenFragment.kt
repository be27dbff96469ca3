/*
 * Runs lazyLoad at most once per created view, on the first onHiddenChanged that makes the
 * fragment visible, clearing the flag then and when the view is destroyed.
 */
package cn.com.syrabex.tripbus.base

import android.os.Bundle
import android.view.View

abstract class BaseHiddenFragment : BaseFragment() {
    private var isViewCreate: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreate = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isViewCreate) {
                isViewCreate = false
                lazyLoad()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreate = false
    }
}
