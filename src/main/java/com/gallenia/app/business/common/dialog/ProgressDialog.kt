/*
 * Shows a centered, wrap-content progress popup that tapping outside cannot close, inflated from
 * the progress layout, with a message line that can be replaced or hidden. Calling dismiss sets a
 * flag that onBeforeShow checks, so a show still pending afterwards does not happen.
 */
package com.gallenia.app.business.common.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.gallenia.app.business.R
import com.blankj.utilcode.util.StringUtils
import razerdp.basepopup.BasePopupWindow

class ProgressDialog(context:Context):BasePopupWindow(context){
    init {
        setPopupGravity(Gravity.CENTER)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setOutSideDismiss(false)
        setContentView(onCreateContentView())
    }

    // Set by dismiss: a show that BasePopup still defers until the window is attached then does not happen.
    private var dismissed = false

    /**
     * The flag is only ever set to true here, so once this instance is dismissed, every later show
     * is refused.
     */
    override fun onBeforeShow() = !dismissed

    override fun dismiss() {
        dismissed = true
        super.dismiss()
    }

    private fun onCreateContentView(): View {
        return View.inflate(context, R.layout.dialog_progress, null)
    }

    /**
     *修改加载提示
     */
    fun updateMessage(resId:Int?){
      val view=contentView
        if (view != null) {
            if(resId!=null){
                // A resId of 0 falls back to R.string.loading, and null hides the text instead.
                // Nothing happens if the content view is null.
                view.findViewById<AppCompatTextView>(R.id.tvMsg).text=StringUtils.getString(if(resId==0) R.string.loading else resId)
            }else{
                view.findViewById<AppCompatTextView>(R.id.tvMsg).visibility= View.GONE
            }
        }
    }

}
