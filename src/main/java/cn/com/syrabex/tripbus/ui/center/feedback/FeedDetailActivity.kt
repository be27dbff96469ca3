/*
 * Shows one feedback entry whose id arrives in the "feedback_id" intent extra. The public initData
 * stores that id and the current passenger id, then getData fetches the entry. The response is
 * parsed as a list, and the private initData overload renders only its first element. A failed
 * request, or an empty or missing list, shows a toast and closes the screen.
 */
package cn.com.syrabex.tripbus.ui.center.feedback

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.Feedback
import cn.com.syrabex.tripbus.http.HICallback

import java.util.Date

import retrofit2.Call

class FeedDetailActivity : BaseActivity() {

    /**
     * Both are assigned in initData before getData runs; getData is their only reader.
     */
    private lateinit var uid: String
    private lateinit var quesId: String

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.toolbar), R.drawable.icon_black_back)
        setToolBarTitle(findViewById<AppCompatTextView>(R.id.toolbar_title), R.string.feedback)


        // The key must match the one FeedHistoryActivity uses when it starts this screen.
        quesId = intent.getStringExtra( "feedback_id" )

        // 获取登陆者用户id
        val user = mLoginManager?.user
        uid = user!!.passengerId
        getData()

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_detail
    }

    private fun getData() {
        showProgressDialog(getString(R.string.loading_txt))
        mService?.feedDetail(uid, quesId)?.enqueue(object : HICallback() {

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                msg?.let { showErrorToast(it) }
                dismissProgressDialog()
                finish()
            }

            override fun onSuccess(call: Call<String>, result: String) {
                // The server answers with a JSON array even for a single entry; a null result and
                // an empty array are handled the same way.
                val feedbackList = JsonUtils.json2List(result, Feedback::class.java)

                if (feedbackList == null || feedbackList.isEmpty()) {
                    showErrorToast("服务器没有返回数据！")
                    finish()
                } else {
                    initData(feedbackList[0])
                }

                // Runs on both branches, including after finish, because finish does not stop the
                // rest of this callback.
                dismissProgressDialog()
            }
        })
    }

    /**
     * Overload of initData that takes a parsed entry and copies its fields into the four text
     * views.
     */
    private fun initData(feedback: Feedback) {
        // 标题
        findViewById<TextView>(R.id.answer_title).text = feedback.quesTitle
        // 发布时间
        val st = Date(feedback.publishTime)
        // The Date is formatted as year-month-day only, so the time of day is not shown.
        findViewById<TextView>(R.id.publish_time).text = DateUtils.date2String(st, "yyyy-MM-dd")
        // 查看次数
        findViewById<TextView>(R.id.look_num).text = feedback.lookNum
        // 内容
        findViewById<TextView>(R.id.ask_content).text = feedback.quesContent
    }


}
