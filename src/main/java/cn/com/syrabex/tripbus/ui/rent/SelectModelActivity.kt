/*
 * Shows the list of vehicle models fetched from the server and returns the one the user taps to
 * the caller. The overriding initData sets up the toolbar and list adapter, then the private
 * initData issues the request. The response fills the adapter, and a tap finishes the activity
 * with that item's value and name. A failed request closes the activity.
 */
package cn.com.syrabex.tripbus.ui.rent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.SelectModelAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.Dictionary
import cn.com.syrabex.tripbus.http.HICallback

import com.chad.library.adapter.base.BaseQuickAdapter

import retrofit2.Call

/**
 * 选择车型
 */
class SelectModelActivity : BaseActivity(),BaseQuickAdapter.OnItemClickListener {
    /**
     * Bound in initData before the request starts, so both request callbacks can use it.
     */
    private lateinit var modelAdapter: SelectModelAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_select_model
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back);
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.select_model);

        val modelRecycler = findViewById<RecyclerView>(R.id.modelRecycler)
        modelRecycler.layoutManager = LinearLayoutManager(context,LinearLayout.VERTICAL,false)
        modelAdapter = SelectModelAdapter(R.layout.item_select_model)
        modelAdapter.onItemClickListener = this
        modelAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.modelRecycler))
        // Shown whenever the loaded list is empty.
        modelAdapter.setEmptyView(R.layout.layout_empty_view)

        // Calls the private no-argument overload below, not this override.
        initData()
    }

    private fun initData() {
        showProgressDialog(getString(R.string.loading_txt))
        var modelCall : Call<String>?
        modelCall = when(App.get("tenant_code","")) {
            "4913" -> mService?.getBusModel(Constants.TYPE_MODEL_XZ)
            else -> mService?.getBusModel(Constants.TYPE_MODEL)
        }
        modelCall?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, error: String?) {
                if (error != null) {
                    showErrorToast(error)
                }
                dismissProgressDialog()
                // The activity closes without setting a result, so the caller receives
                // RESULT_CANCELED and no selection.
                finish()
            }

            override fun onSuccess(call: Call<String>, data: String?) {
                dismissProgressDialog()
                // The data string is parsed as a JSON list of Dictionary items; an empty list
                // leaves the empty view showing.
                val modelList = JsonUtils.json2List(data, Dictionary::class.java)
                modelAdapter.setNewData(modelList)
            }
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val model = adapter!!.getItem(position) as Dictionary
        // Returns the tapped item's value under "value" and its dictName under "title".
        setResult(Activity.RESULT_OK,Intent().putExtra("value",model.value).putExtra("title",model.dictName))
        finish()
    }
}
