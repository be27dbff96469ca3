/*
 * Lets a logged-in user submit a feedback question with a title and a body. A submit click passes
 * the login check first. The two fields are then validated in order, and when both are filled they
 * are sent through the service with the user's passenger id and the company code. A progress
 * dialog covers the request, and success closes the screen.
 */
package cn.com.syrabex.tripbus.ui.center.answer

import android.os.Bundle
import android.view.View
import android.widget.EditText

import cn.com.syrabex.common.utils.MaxInputTextWatcher
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.util.LoginHelper

import kotlinx.android.synthetic.main.activity_add_problem.*

import retrofit2.Call

class AddProblemActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_add_problem

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.feedback)

        submit.setOnClickListener(this)

        // The title watcher gets a limit of 50 and the content watcher a limit of 120.
        askTitle.addTextChangedListener(MaxInputTextWatcher(this, askTitle, 50))
        askContent.addTextChangedListener(MaxInputTextWatcher(this, askContent, 120))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.submit -> {
                if (LoginHelper.instance.checkLogin(this)) {
                    submit()
                }
            }
        }
    }

    private fun submit() {
        var title = askTitle.text.toString()
        var content = askContent.text.toString()
        // Holds the id of the first blank field. Title is checked before content, so when both are
        // blank only the title is reported and focused.
        var showId = -1
        if (title.isBlank()) {
            showId = R.id.askTitle
            showErrorToast("请输入您的主题！")
        } else if (content.isBlank()) {
            showId = R.id.askContent
            showErrorToast("请输入问题详情！")
        } else {
            val user = mLoginManager?.getUser()
            val params = HashMap<String, String>()
            params["passengerId"] = user!!.passengerId
            params["askTitle"] = title
            params["askContent"] = content
            params["orgId"] = App.getCompanyCode()
            showProgressDialog(getString(R.string.uploading))
            mService?.addProblem(params)?.enqueue(object : HICallback() {
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    // On error the dialog is dismissed whether or not a message came back, and the
                    // activity stays open with the input kept.
                    msg?.let { showErrorToast(it) }
                    dismissProgressDialog()
                }

                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    showToast("提交成功，请等候回复！")
                    finish()
                }
            })
            // Returning here means the focus step below runs only after a failed validation.
            return
        }
        // Focus the field that failed validation
        findViewById<EditText>(showId).requestFocus()
    }

}
