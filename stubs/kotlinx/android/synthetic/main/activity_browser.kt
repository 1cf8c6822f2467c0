// Stand-in for the view properties that Kotlin's synthetic plugin (no Maven build has it) made
// from layout activity_browser, cached per activity as the plugin did.
package kotlinx.android.synthetic.main.activity_browser

import com.gallenia.app.business.R
import com.gallenia.app.business.common.base.BaseActivity
import android.webkit.WebView
import android.widget.ProgressBar

val BaseActivity.webView: WebView get() = findViewCached(R.id.webView) as WebView
val BaseActivity.progressBar: ProgressBar get() = findViewCached(R.id.progressBar) as ProgressBar
