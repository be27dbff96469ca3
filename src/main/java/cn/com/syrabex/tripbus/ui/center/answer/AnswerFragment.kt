/*
 * Lists questions for one tab, chosen by the type given to newInstance: type 0 the public list,
 * any other type the logged-in user's own questions. initView sets up the list, builds an
 * AnswerPresenter that binds itself through setPresenter, gives it the user id and then calls
 * onRefresh. The presenter reports pages back through initData and loadComplete. Tapping a
 * reviewed question opens AnswerDetailActivity.
 */
package cn.com.syrabex.tripbus.ui.center.answer

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.AnswerAdapter
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.base.BaseListFragment
import cn.com.syrabex.tripbus.bean.Ask
import cn.com.syrabex.tripbus.manager.LoginManager

import com.chad.library.adapter.base.BaseQuickAdapter

class AnswerFragment : BaseListFragment<Ask>() {

    private var type: Int = 0
    private var mListener: OnDotChangeListener? = null

    companion object {
        @JvmStatic
        fun newInstance(type: Int): AnswerFragment {
            val fragment = AnswerFragment()
            val bundle = Bundle()
            bundle.putInt("extra_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        super.initView()
        if (null != arguments) {
            // Without arguments, or without that key, type stays 0, the public list.
            type = arguments!!.getInt("extra_type", type)
        }
        baseRecycler.layoutManager = LinearLayoutManager(hostContext,
                RecyclerView.VERTICAL, false)
        baseRecycler.addItemDecoration(DividerDecoration(OutdatedUtils.getColor(hostContext, R.color.background), 1))
        adapter = AnswerAdapter(R.layout.item_answer)
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(baseRecycler)
        setEmptyView()
        setRefreshListener()
        setLoadMoreListener()
        // With nobody logged in, user is null, so passengerId comes through as null and doEmpty
        // gives the presenter a String; for any type but 0 an empty uid makes the presenter send
        // no request.
        val user = LoginManager.getInstance(hostContext).user
        val uid: String = StringUtil.doEmpty(user?.passengerId)
        // Constructing the presenter binds it to this fragment through setPresenter; setUid runs
        // before onRefresh so the first request carries the uid.
        val presenter = AnswerPresenter(this, type)
        presenter.setUid(uid)
        onRefresh()
    }

    override fun finishView() {
        activity?.finish()
    }

    override fun initData(list: List<Ask>) {
        // A page shorter than Constants.PAGE_SIZE, an empty one included, marks the end so the
        // adapter stops asking for more.
        if (list.isEmpty() || list.size < Constants.PAGE_SIZE) {
            adapter.loadMoreEnd()
        }
        //加载第1页
        if (page == 1) {
            //数据为空，显示空布局
            if (list.isEmpty()) {  //显示空视图
                setEmptyView()
            }
            adapter.setNewData(list)
        } else {
            adapter.addData(list)
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Items with state "0" are not yet reviewed and only show a toast; the others open the
        // detail screen with askId under "extra_id", the key it reads.
        val ask: Ask = adapter!!.getItem(position) as Ask
        if (ask.state == "0") {
            showToast("投诉建议还没有审核，不能查看！")
        } else {
            startActivity(Intent(hostContext, AnswerDetailActivity::class.java).putExtra("extra_id", ask.askId))
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    /**=================== Interface ===============================*/
    interface OnDotChangeListener {
        fun onDotChange()
    }

    fun setOnDotChangeListener(listener: OnDotChangeListener) {
        this.mListener = listener
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<Ask>) {
        bindPresenter(presenter)
    }

}
