/*
 * Runs a form for publishing a lost item. The user picks one cropped image from ImagePicker and
 * fills in a title, a contact name, a phone number and a description. onClick opens the image grid
 * and gets the result in onActivityResult, which stores the image path in imagePath and shows a
 * preview. publish checks every field and the stored path, then uploads the fields as a string map
 * together with the image file. The phone field is filled in from the logged-in user when the
 * screen opens.
 */
package cn.com.syrabex.tripbus.ui.lost

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.GlideUtil
import cn.com.syrabex.common.utils.MaxInputTextWatcher
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.util.GlideImageLoader

import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call

class AddLostActivity : BaseActivity() {
    /**
     * Holds the path of the picked image. publish checks it with TextUtils.isEmpty and refuses to
     * upload until onActivityResult has set it.
     */
    private lateinit var imagePath: String
    /**
     * Layout params of the add_image view. They are assigned only in onActivityResult, when the
     * preview is resized.
     */
    private lateinit var mParams: ViewGroup.LayoutParams

    init {
        imagePath = ""
    }

    /**
     * Configures the instance returned by ImagePicker.getInstance. It allows the camera and a
     * single selection, and crops the picture with a 500×500 focus box scaled to an 800×800
     * output.
     */
    private fun initPicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.isShowCamera = true // 显示拍照按钮
        imagePicker.isMultiMode = false // 是否多选
        imagePicker.isCrop = true // 是否裁剪
        // 建议拍照裁剪的时候，宽高一样，这样截取的是个正方形
        imagePicker.focusWidth = 500
        // 建议拍照裁剪的时候，宽高一样，这样截取的是个正方形
        imagePicker.focusHeight = 500
        // 建议和宽高一样
        imagePicker.outPutX = 800
        // 建议和宽高一样
        imagePicker.outPutY = 800
        imagePicker.imageLoader = GlideImageLoader()
    }

    /**
     * The checks run in order, and the first failure shows a toast, focuses its field and returns.
     * For example, a phone value of "123" passes the blank check but fails checkMobile. The
     * missing-image case has no field, so it only shows the toast.
     */
    private fun publish() {
        val lostTitle = findViewById<EditText>(R.id.lostTitle).text.toString()
        val contact = findViewById<EditText>(R.id.linkman).text.toString()
        val lostPhone = findViewById<EditText>(R.id.lostPhone).text.toString()
        val content = findViewById<EditText>(R.id.lostContent).text.toString()
        when {
            lostTitle.isBlank() -> {
                CustomToast.info(context, "请输入丢失物品名称！")
                findViewById<EditText>(R.id.lostTitle).requestFocus()
                return
            }
            contact.isBlank() -> {
                CustomToast.info(context, "请输入联系人！")
                findViewById<EditText>(R.id.linkman).requestFocus()
                return
            }
            lostPhone.isBlank() -> {
                CustomToast.info(context, "请输入联系电话！")
                findViewById<EditText>(R.id.lostPhone).requestFocus()
                return
            }
            !RegexUtils.checkMobile(lostPhone) -> {
                CustomToast.info(context, "请输入正确的手机号码！")
                findViewById<EditText>(R.id.lostPhone).requestFocus()
                return
            }
            content.isBlank() -> {
                CustomToast.info(context, "为了更好地寻找，请描述物品信息以及您的联系方式")
                findViewById<EditText>(R.id.lostContent).requestFocus()
                return
            }
            TextUtils.isEmpty(imagePath) -> {
                CustomToast.info(context, "为了更好地寻找您的物品，请上传您物品的图片！")
                return
            }
            else -> {

                // Throws NullPointerException if either the login manager or the user is null, so
                // no request is sent without a passengerId.
                val user = mLoginManager?.getUser() ?: throw NullPointerException()
                val map = HashMap<String, String>()
                map["passengerId"] = user.passengerId
                map["infoTitle"] = lostTitle
                map["infoContent"] = content
                map["linkName"] = contact
                map["phone"] = lostPhone
                map["orgId"] = App.getCompanyCode()

                val file = File(imagePath)
                val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
                showProgressDialog(getString(R.string.uploading))
                mService?.also { service ->
                    service.addLost(
                        map, requestFile
                    ).also {
                        it.enqueue(object : HICallback() {
                            // Shows the server's message when there is one, then closes the
                            // progress dialog so the user can try again.
                            override fun onError(call: Call<String>, code: Int, msg: String?) {
                                msg?.also {
                                    showErrorToast(it)
                                }
                                dismissProgressDialog()
                            }

                            override fun onSuccess(call: Call<String>, data: String) {
                                dismissProgressDialog()
                                showToast("发布完成！")
                                finish()
                            }

                        })
                    }
                }
            }

        }

    }

    override fun initData(bundle: Bundle?) {
        val textToolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(textToolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.add_found)
        findViewById<ImageView>(R.id.add_image).setOnClickListener(this)
        findViewById<Button>(R.id.confirmPublish).setOnClickListener(this)
        // Fills the phone field with the logged-in user's number. The user can still edit it
        // before publishing.
        val mUserEntity = mLoginManager?.getUser()
        mUserEntity?.also {
            findViewById<EditText>(R.id.lostPhone).setText(it.phoneNum)
        }
        initPicker()

        // Attaches MaxInputTextWatcher to each field with its own value: 20 for the title, 10 for
        // the contact, 11 for the phone and 120 for the description.
        findViewById<EditText>(R.id.lostTitle).addTextChangedListener(MaxInputTextWatcher(this@AddLostActivity, findViewById<EditText>(R.id.lostTitle), 20))
        findViewById<EditText>(R.id.linkman).addTextChangedListener(MaxInputTextWatcher(this@AddLostActivity, findViewById<EditText>(R.id.linkman), 10))
        findViewById<EditText>(R.id.lostPhone).addTextChangedListener(MaxInputTextWatcher(this@AddLostActivity, findViewById<EditText>(R.id.lostPhone), 11))
        findViewById<EditText>(R.id.lostContent).addTextChangedListener(MaxInputTextWatcher(this@AddLostActivity, findViewById<EditText>(R.id.lostContent), 120))
    }

    override fun getLayoutId(): Int = R.layout.activity_add_lost

    /**
     * Acts only when the picker returns RESULT_CODE_ITEMS. A matching request code with data
     * updates the image; any other case with that result code shows a "no image" toast. super is
     * called in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == Constants.CODE_SELECT_IMAGE && data != null) {
                // 添加图片返回

                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>

                // Multi mode is off, so only the first returned item is used.
                val imageItem = images[0]
                imagePath = imageItem.path
                //设置ImageView背景大小
                val imageSize = DensityUtils.dp2px(context, 100F)
                mParams = findViewById<ImageView>(R.id.add_image).layoutParams
                mParams.width = imageSize
                mParams.height = imageSize
                findViewById<ImageView>(R.id.add_image).layoutParams = mParams
                GlideUtil.loadImageView(
                    App.getContext(),
                    imagePath,
                    findViewById(R.id.add_image),
                    R.mipmap.icon_error_image
                )
            } else {
                showToast("没有获取到图片！")
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.add_image -> {
                // Opens the picker grid with CODE_SELECT_IMAGE. onActivityResult uses that same
                // code to recognise the returned image.
                val intent = Intent(context, ImageGridActivity::class.java)
                startActivityForResult(intent, Constants.CODE_SELECT_IMAGE)
            }
            R.id.confirmPublish -> {
                publish()
            }
        }

    }


}
