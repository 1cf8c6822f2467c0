package app.popup.ext

import android.view.Gravity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.gallenia.app.business.common.api.ApiService
import com.gallenia.app.business.common.api.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import razerdp.basepopup.BasePopupWindow
import razerdp.basepopup.QuickPopupConfig
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

fun getApiService(): ApiService = RetrofitClient.apiService

// The signed upload URL is a full URL, so the same service serves it.
fun getUploadApiService(): ApiService = RetrofitClient.apiService

/**
 * Runs block in the lifecycle scope on the main thread. Any exception is shown as a toast of its
 * message, then error runs.
 */
fun LifecycleOwner.launchRequest(block: suspend () -> Unit, error: (() -> Unit)? = null) {
    lifecycleScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ToastUtils.showShort(e.message)
            error?.invoke()
        }
    }
}

private fun slideUp() = AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow()

private fun slideDown() = AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss()

/**
 * A bottom sheet: at the bottom, sliding up on show and down on dismiss.
 */
fun QuickPopupConfig.withBottomDialogConfig(): QuickPopupConfig =
    gravity(Gravity.BOTTOM).withShowAnimation(slideUp()).withDismissAnimation(slideDown())

fun BasePopupWindow.applyBottomDialogConfig() {
    popupGravity = Gravity.BOTTOM
    showAnimation = slideUp()
    dismissAnimation = slideDown()
}
