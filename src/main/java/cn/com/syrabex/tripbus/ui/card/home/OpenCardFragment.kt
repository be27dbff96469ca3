/*
 * Shows the card-opening page. The open button is enabled only while the agreement checkbox is
 * ticked, and the bracketed agreement title inside the protocol text opens a web page. Pressing
 * the button reads the stored user JSON and calls addCard with that user's id. On success it
 * records the card state in App, calls LoginHelper's getRiskMoney, and asks the hosting
 * ScanCodeActivity to switch fragments. The mobile and password values are put into the arguments
 * by newInstance and read back in onCreate.
 */
package cn.com.syrabex.tripbus.ui.card.home

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseFragment
import cn.com.syrabex.tripbus.bean.ECard
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import cn.com.syrabex.tripbus.ui.traffic.WebActivity
import cn.com.syrabex.tripbus.util.LoginHelper

class OpenCardFragment: BaseFragment() {
    private var mMobile = ""
    private var mPass = ""
    private lateinit var mResponse: UserExtendsResponse

//    个人协议
    private fun initProtocol() {
        val content = getString(R.string.pass_protocol_content)
        // The span runs from the first 《 through the first 》. The +1 is there because the end
        // index is exclusive. For example, in 我已阅读《协议》, start is 4 and end is 7+1=8, which covers
        // 《协议》. Both marks must be present, or the range passed to setSpan is invalid.
        val start = content.indexOf("《")
        val end = content.indexOf("》")+1
        val spanStr = SpannableStringBuilder(content)
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(hostContext, WebActivity::class.java)
                intent.putExtra("web_url", "https://tripbus.example/GGCX/app/agreement.ap")
                intent.putExtra("extra_title", "乘车码使用协议").putExtra("web_type", 1)
                pushActivity(intent)
            }

            // Keeps the link colour but drops the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Paints the same range in colorPrimary, so the title stays highlighted independent of the
        // link colour.
        spanStr.setSpan(ForegroundColorSpan(OutdatedUtils.getColor(hostContext, R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<AppCompatTextView>(R.id.protocol_content).apply {
            // Without LinkMovementMethod the ClickableSpan would never receive taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = spanStr
        }
    }

//    开通乘车码请求接口同时更新卡的状态
    private fun openCard() {
        showProgressDialog(getString(R.string.loading_text))
        val user = PreferencesUtils.get(hostContext, "user_info", "") as String
        // The !! throws if the stored user JSON cannot be parsed into a UserExtendsResponse. The
        // request therefore needs a logged-in user's saved info.
        mResponse = JsonUtils.parse(user, UserExtendsResponse::class.java)!!
        DataUtils.addCard(userId = mResponse.id, responseCallback = object: PassCallback<ECard>(){

            override fun onSuccess(data: ECard?, code: String, msg: String) {
                dismissProgressDialog()
                // ScanCodeActivity reads is_open when it starts, so the next launch goes straight
                // to GetOnFragment. The !! on data throws if the response body is empty.
                App.set("is_open", true)
                App.set("ecard_id", data!!.id)
                LoginHelper.instance.getRiskMoney(App.getContext())
                // Passes isFirst = true, so the activity may redirect to the wallet instead of
                // showing GetOnFragment.
                switchFragment()
            }

            override fun onError(msg: String) {
                // The progress dialog is dismissed on both the success and error paths.
                dismissProgressDialog()
                showInfoToast(msg)
            }

        })
    }

    companion object {

        @JvmStatic
        fun newInstance(account: String, password: String) =
            OpenCardFragment().apply {
                arguments = Bundle().apply {
                    putString("mobile", account)
                    putString("password", password)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_open_card
    }

    override fun initView() {
        initProtocol()
        // Enabling follows the checkbox state, so the button's initial enabled state comes from
        // the layout.
        requireView().findViewById<AppCompatCheckBox>(R.id.agree_protocol).setOnCheckedChangeListener { _, checked ->
            requireView().findViewById<AppCompatTextView>(R.id.btn_open_card).isEnabled = checked
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_open_card).setOnClickListener {
            openCard()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If a key is absent, the current empty value is kept as the default.
            mMobile = it.getString("mobile", mMobile)
            mPass = it.getString("password", mPass)
        }
    }

    private fun switchFragment() {
        // This only takes effect when the fragment is hosted by ScanCodeActivity; otherwise
        // nothing changes on screen after success.
        if (activity is ScanCodeActivity) {
            (activity as ScanCodeActivity).switchFragment(isOpen = true, isFirst = true)
        }
    }

}
