/*
 * Shows a paged list of lost-and-found posts for the city passed in the launching intent. It also
 * has a button to publish a new post and a per-item hook to mark a search as complete.
 * LostFoundPresenter fetches each page and hands the parsed list back through initData(list),
 * which replaces the adapter contents on page 1 and appends them otherwise. Tapping an item opens
 * its infoUrl in WebActivity, and completing a search posts to completeFind while a progress
 * dialog is shown.
 */
package cn.com.syrabex.tripbus.ui.lost

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.LostFoundAdapter
import cn.com.syrabex.tripbus.base.BaseListActivity
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.ui.traffic.WebActivity
import cn.com.syrabex.tripbus.util.LoginHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import retrofit2.Call

class LostFoundActivity : BaseListActivity<InfoData>(), LostFoundAdapter.OnCompleteListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_lost_found
    }

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.lost_found)
        super.initData(bundle)
        val city = intent.getStringExtra("city_name")
        baseRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val dividerColor = OutdatedUtils.getColor(context, R.color.background)
        val dividerWidth = DensityUtils.dp2px(context, 5f)
        baseRecycler.addItemDecoration(DividerDecoration(dividerColor, dividerWidth))
        findViewById<Button>(R.id.publish).setOnClickListener(this)
        val passengerId = mLoginManager?.user?.passengerId

        val nickName = StringUtil.doEmpty(passengerId)
        // The adapter gets the logged-in passenger id, after StringUtil.doEmpty, as its nickName.
        // It also gets this activity as both its item-click listener and its completion listener.
        adapter = LostFoundAdapter(R.layout.item_lost)
        adapter.onItemClickListener = this
        (adapter as LostFoundAdapter).nickName = nickName
        (adapter as LostFoundAdapter).onCompleteListener = this
        adapter.bindToRecyclerView(baseRecycler)
        // The presenter registers itself with this view in its constructor
        LostFoundPresenter(this, city)
        // This runs only after the presenter has been constructed, so the presenter field that
        // setPresenter fills is already assigned when onRefresh runs.
        onRefresh()
    }

    /**
     * page comes from the base class, and page 1 is the first page. For example, a first page of 0
     * items ends load-more, shows the empty view and clears the list. A third page of 7 items ends
     * load-more and appends 7 rows.
     */
    override fun initData(list: List<InfoData>) {
        // Fewer than a full page of 20 means there is nothing more to load
        if (list.isEmpty() || list.size < Constants.PAGE_SIZE) {
            adapter.loadMoreEnd()
        }
        if (page == 1) {
            if (list.isEmpty()) {
                setEmptyView()
            }
            adapter.setNewData(list)
        } else {
            adapter.addData(list)
        }
    }


    override fun onClick(v: View?){
        when(v?.id){
            R.id.publish ->{
                // The add screen opens only when checkLogin returns true, and it is started for a
                // result under Constants.CODE_ADD_LOST.
                if(LoginHelper.getInstance().checkLogin(this)){
                    startActivityForResult(Intent(context, AddLostActivity::class.java), Constants.CODE_ADD_LOST)
                }
            }
        }
    }



    /**
     * The adapter calls this with the id of the post to close, and the id is sent with the current
     * passenger id to completeFind. The progress dialog is dismissed in both callbacks. On error,
     * a toast appears only when the server supplied a message.
     */
    override fun onComplete(infoId: String) {

        val passengerId = mLoginManager?.user!!.passengerId
        val des = getString(R.string.uploading)
        showProgressDialog(des)

        mService?.completeFind(passengerId, infoId)?.enqueue(object : HICallback() {

            override fun onSuccess(call: Call<String>?, data: String?) {
                showToast("恭喜您，寻物完成！")
                presenter.start()
                dismissProgressDialog()
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if(msg != null) {
                    showToast(msg)
                }
                dismissProgressDialog()
            }
        })
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Opens the tapped post's infoUrl in WebActivity with web_type 0.
        val item = adapter?.getItem(position) as InfoData
        val intent = Intent(context, WebActivity::class.java).putExtra("web_url", item.infoUrl)
                .putExtra("web_type", 0)
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        // This runs each time the activity becomes visible again, including when it returns from
        // AddLostActivity or WebActivity.
        presenter.start()
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<InfoData>) {
        // LostFoundPresenter's init block calls this, and that is what fills the presenter field
        // used by onStart and onComplete.
        this.presenter = presenter
    }

}
