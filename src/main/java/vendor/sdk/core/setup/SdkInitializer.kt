package vendor.sdk.core.setup

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * Sets up, from Application.onCreate, the libraries that need the Application before any
 * activity. BasePopup needs no set-up.
 */
object SdkInitializer {
    fun init(app: Application) {
        Utils.init(app)
    }
}
