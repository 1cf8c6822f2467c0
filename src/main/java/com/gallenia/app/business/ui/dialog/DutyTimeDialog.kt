/*
 * Bottom popup that lets the user pick one of two fixed validity options on a wheel and reports
 * the choice. The layout is inflated once during construction; each time the popup is about to
 * show, the wheel is rebuilt from options and scrolled to the entry equal to the passed-in text.
 * Confirming reads the wheel's current position, hands onSelected both that index and its label,
 * then closes.
 */
package com.gallenia.app.business.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.popup.ext.applyBottomDialogConfig
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.gallenia.app.business.R
import razerdp.basepopup.BasePopupWindow

class DutyTimeDialog(context: Context, selectItem: String,val onSelected: ((Int, String) -> Unit)?) : BasePopupWindow(context) {
    private val options: MutableList<String> = mutableListOf("固定有效期限","永久")
    private val selectedItem = selectItem


    init {
        applyBottomDialogConfig()
        setContentView(onCreateContentView())
    }

    private fun onCreateContentView(): View {
        val view = View.inflate(context, R.layout.dialog_duty_time, null)
        // Cancel only closes the popup; onSelected is not called.
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvSubmit).setOnClickListener(SubmitClickListener(view, this))
        return view
    }

    override fun onBeforeShow(): Boolean {
        val wheelView = contentView.findViewById<WheelView>(R.id.wheelview)
        // Position of the initial text in options, e.g. "永久" gives 1.
        val current:Int = options.indexOf(selectedItem)
        wheelView.setCyclic(false)
        wheelView.adapter = ArrayWheelAdapter(options)
        wheelView.currentItem = current
        return super.onBeforeShow()
    }

    class SubmitClickListener(private val contentView: View, private val dialog: DutyTimeDialog) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Index and label are both read from the wheel at click time, so they always refer to
            // the same entry of options.
            dialog.onSelected?.invoke(contentView.findViewById<WheelView>(R.id.wheelview).currentItem,
                dialog.options[contentView.findViewById<WheelView>(R.id.wheelview).currentItem])
            dialog.dismiss()
        }
    }
}
