// Stand-in for the view properties that Kotlin's synthetic plugin (no Maven build has it) made
// from layout activity_apply_success, cached per activity as the plugin did.
package kotlinx.android.synthetic.main.activity_apply_success

import com.gallenia.app.business.R
import com.gallenia.app.business.common.base.BaseActivity
import android.widget.TextView

val BaseActivity.tvMsg: TextView get() = findViewCached(R.id.tvMsg) as TextView
