/*
 * Singleton click listener that ignores the clicked view, copies the bank_account string resource
 * to the clipboard and shows a short confirmation toast.
 */
package com.gallenia.app.business.ui.payment

import android.view.View
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.gallenia.app.business.R

object CopyBankAccountListener: View.OnClickListener {
    override fun onClick(view: View) {
        ClipboardUtils.copyText(StringUtils.getString(R.string.bank_account))
        ToastUtils.showShort("已复制到剪切板")
    }
}
