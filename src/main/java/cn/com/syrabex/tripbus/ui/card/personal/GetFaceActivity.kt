/*
 * Captures a face photo with the system camera and uploads it. After a successful shot the photo
 * is shown, compressed to JPEG and sent. If no customer key arrived in the extras, the server is
 * first asked to register a face for the card, and the key it returns is used. upload then calls
 * either the confirm endpoint or the first-upload endpoint, chosen by is_reimport, and finishes
 * with RESULT_OK on code "00".
 */
package cn.com.syrabex.tripbus.ui.card.personal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.FaceModel
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream

/**
 * 人脸采集：拍照后上传（新录入或重新导入）
 */
class GetFaceActivity : BaseActivity() {
    /**
     * Comes from the extra_cus extra, or from the registration response when that extra is absent;
     * upload sends it as the cus parameter.
     */
    private var mCus = ""

    override fun getLayoutId(): Int = R.layout.activity_get_face

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.faceBar), R.drawable.icon_black_back)
        setToolBarTitle(findViewById<TextView>(R.id.toolbar_title), R.string.face_entry)
        mCus = intent.getStringExtra("extra_cus") ?: ""
        findViewById<TextView>(R.id.take_photo).setOnClickListener {
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no output URI given, the camera returns a small bitmap under "data"; anything else
        // is cast to null.
        val photo = data?.extras?.get("data") as? Bitmap
        // Another request code, a cancelled capture or a missing bitmap all return before anything
        // is shown or sent.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || photo == null) return
        findViewById<ImageView>(R.id.face_image).setImageBitmap(photo)
        val out = ByteArrayOutputStream()
        // JPEG at quality 90 keeps the upload small.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out)
        val body = RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray())
        showProgressDialog(getString(R.string.loading_text))
        // Without a key, registration runs first with the stored ecard_id (0 if none) and the
        // empty key. On success the first returned model's cus is taken, "" if the list is empty,
        // and then the photo is uploaded.
        if (mCus.isNotEmpty()) upload(body) else DataUtils.faceRegister(App.get("ecard_id", 0L), mCus, object : PassCallback<List<FaceModel>>() {
            override fun onSuccess(data: List<FaceModel>?, code: String, msg: String) {
                mCus = data?.firstOrNull()?.cus ?: ""
                upload(body)
            }

            override fun onError(msg: String) {
                dismissProgressDialog()
                showErrorToast(msg)
            }
        })
    }

    private fun upload(body: RequestBody) {
        val params = hashMapOf("ecardId" to App.get("ecard_id", 0L).toString(), "cus" to mCus)
        // sub is sent only when the caller supplied it.
        intent.getStringExtra("extra_sub")?.let { params["sub"] = it }
        val callback = object : PassCallback<String>() {
            override fun onSuccess(data: String?, code: String, msg: String) {
                dismissProgressDialog()
                // Only "00" counts as success; the caller gets RESULT_OK and this screen closes.
                if (code == "00") {
                    showInfoToast("录入成功！")
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // Code "204" means the face is already bound to another account; other codes
                    // show the server's message.
                    showErrorToast(if (code == "204") "该特征已经被其他账号录入！" else msg)
                }
            }

            override fun onError(msg: String) {
                dismissProgressDialog()
                showErrorToast(msg)
            }
        }
        // is_reimport picks the endpoint; both get the same parameters, body and callback.
        if (intent.getBooleanExtra("is_reimport", false)) DataUtils.confirmFace(params, body, callback) else DataUtils.uploadFace(params, body, callback)
    }
}
