/*
 * Collects a feedback subject and body from two text fields and sends them to the server for the
 * logged-in passenger. initData sets up the toolbar and makes the activity the submit button's
 * listener, and onClick calls submit only when the login check passes. submit checks both fields,
 * shows a progress dialog and queues the request. Either callback dismisses the dialog, and only
 * success closes the screen.
 */
package cn.com.syrabex.tripbus.ui.center.feedback

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.util.LoginHelper

import retrofit2.Call

class FeedBackActivity : BaseActivity() {

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.toolbar), R.drawable.icon_black_back)
        setToolBarTitle(findViewById<AppCompatTextView>(R.id.toolbar_title), R.string.feedback)
        // The activity is the listener, so taps reach onClick, which picks the action by view id.
        findViewById<Button>(R.id.submit).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.submit -> {
                // When checkLogin returns false, nothing is validated or sent.
                if (LoginHelper.instance.checkLogin(this)) {
                    submit()
                }
            }
        }
    }

    private fun submit() {

        val feedTitle = findViewById<EditText>(R.id.feedTitle).text.toString()
        val feedContent = findViewById<EditText>(R.id.feedContent).text.toString()

        // isBlank rejects whitespace-only text as well as empty text, so "   " counts as missing;
        // focus moves to the offending field so the user can type straight away.
        if (feedTitle.isBlank()) {
            showErrorToast("请输入您的主题！")
            findViewById<EditText>(R.id.feedTitle).requestFocus()
            return
        }

        // The subject is checked first, so when both fields are blank only the subject error is
        // shown.
        if (feedContent.isBlank()) {
            showErrorToast("请输入反馈内容！")
            findViewById<EditText>(R.id.feedContent).requestFocus()
            return
        }

        // The request carries the passenger id, the company code from App and the two trimmed-free
        // texts exactly as typed.
        val user = mLoginManager?.user
        val orgId = App.getCompanyCode()
        println("orgId = $orgId")

        showProgressDialog(getString(R.string.uploading))

        mService?.addFeed(user!!.passengerId, feedTitle, feedContent, orgId)
            ?.enqueue(object : HICallback() {

                // On failure the screen stays open with the typed text kept, so the user can
                // submit again; a toast appears only when the server gave a message.
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    msg?.let { showErrorToast(it) }
                    dismissProgressDialog()
                }
                override fun onSuccess(call: Call<String>, result: String) {
                    dismissProgressDialog()
                    showToast("提交成功，平台会参考您的建议！")
                    finish()
                }
            })

    }

}
