/*
 * After each edit, text longer than maxLength loses its tail, wherever the new characters went in.
 * The cursor then moves to the end and a toast reports the limit.
 */
package cn.com.syrabex.common.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import cn.com.syrabex.common.widget.CustomToast

/** 限制输入的最大长度，超出时截断并提示 */
class MaxInputTextWatcher(private val context: Context, private val editText: EditText, private val maxLength: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.length > maxLength) {
            // Deleting from the Editable triggers afterTextChanged again, but that pass sees
            // length equal to maxLength and does nothing.
            s.delete(maxLength, s.length)
            editText.setSelection(s.length)
            CustomToast.info(context, "最多只能输入${maxLength}个字")
        }
    }
}
