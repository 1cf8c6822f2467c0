// Stand-in for the view properties that Kotlin's synthetic plugin (no Maven build has it) made
// from layout activity_register, cached per activity as the plugin did.
package kotlinx.android.synthetic.main.activity_register

import com.gallenia.app.business.R
import com.gallenia.app.business.common.base.BaseActivity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

val BaseActivity.tvProtocol: TextView get() = findViewCached(R.id.tvProtocol) as TextView
val BaseActivity.etPhone: EditText get() = findViewCached(R.id.etPhone) as EditText
val BaseActivity.etAuthCode: EditText get() = findViewCached(R.id.etAuthCode) as EditText
val BaseActivity.ivPhoneLine: View get() = findViewCached(R.id.ivPhoneLine) as View
val BaseActivity.ivPasswordLine: View get() = findViewCached(R.id.ivPasswordLine) as View
val BaseActivity.tvGetAuthCode: TextView get() = findViewCached(R.id.tvGetAuthCode) as TextView
val BaseActivity.tvApplyIn: TextView get() = findViewCached(R.id.tvApplyIn) as TextView
val BaseActivity.cb: CheckBox get() = findViewCached(R.id.cb) as CheckBox
