/*
 * Opens DutyTimeDialog preset to the activity's current ID card term. On a choice it shows the
 * expiry date row only for index 0 and writes the chosen text into tvLegalIdCardTime, whose
 * watcher in the activity then updates the profile.
 */
package com.gallenia.app.business.ui.apply

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.gallenia.app.business.R
import com.gallenia.app.business.ui.dialog.DutyTimeDialog

class ValidPeriodClickListener(
    val activity: LegalPersonInfoActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val current = activity.findViewById<TextView>(R.id.tvLegalIdCardTime).text.toString()
        DutyTimeDialog(activity, current) { index, text ->
            activity.findViewById<LinearLayout>(R.id.llLegalIdCardValidPeriod).visibility =
                if (index == 0) View.VISIBLE else View.GONE
            activity.findViewById<TextView>(R.id.tvLegalIdCardTime).text = text
        }.showPopupWindow()
    }
}
