/*
 * Shared base for fragments. The host context captured in onAttach backs the toasts and the lazily
 * created LoadingDialog, onCreateView stores the inflater and calls prepareView before inflating
 * getLayoutId(), and onViewCreated calls initData only when restoring saved state, then initView.
 * onDestroyView dismisses and drops the dialog along with the view.
 */
package cn.com.syrabex.tripbus.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.LoadingDialog
import cn.com.syrabex.tripbus.R

abstract class BaseFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onAttach; toasts and dialogs called before attachment throw
     * UninitializedPropertyAccessException.
     */
    protected lateinit var hostContext: Context

    protected val mContext: Context
        get() = hostContext

    protected lateinit var inflater: LayoutInflater
    private var progressDialog: LoadingDialog? = null
    private var mBundle: Bundle? = null

    protected abstract fun getLayoutId(): Int

    protected fun pushActivity(intent: Intent) {
        startActivity(intent)
        activity?.overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }

    protected fun pushActivityForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        activity?.overridePendingTransition(
            R.anim.push_left_in,
            R.anim.push_left_out
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBundle = arguments
    }

    protected open fun prepareView() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.inflater = inflater
        prepareView()
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On first creation savedInstanceState is null, so initData is skipped and only initView
        // runs.
        if (savedInstanceState != null) {
            initData(savedInstanceState)
        }
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBundle = null
        // The dialog is dismissed and released with the view; the next showProgressDialog builds a
        // new one.
        if (progressDialog != null) {
            dismissProgressDialog()
            progressDialog = null
        }
    }

    protected abstract fun initView()

    protected open fun initData(bundle: Bundle) {}

    override fun onClick(v: View?) {

    }

    protected fun showProgressDialog(msg: String, color: Int = OutdatedUtils.getColor(hostContext, R.color.base_text)) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(hostContext)
            progressDialog!!.setMessage(msg)
            progressDialog!!.isCanceled = false
        } else {
            progressDialog!!.setMessage(msg)
        }
        progressDialog!!.setMessageColor(color)
        // Shown only while the fragment is attached to an activity that is not finishing;
        // otherwise the dialog is created or updated but stays hidden.
        if (activity != null && !activity!!.isFinishing) {
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        }
    }

    fun showToast(message: String) {
        CustomToast.normal(hostContext, message)
    }

    fun showInfoToast(message: String) {
        CustomToast.info(hostContext, message)
    }

    fun showErrorToast(message: String) {
        CustomToast.error(hostContext, message)
    }

    protected fun dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Empty hook; BaseHiddenFragment calls it the first time the fragment is unhidden after its
     * view is created.
     */
    protected open fun lazyLoad() {}
}
