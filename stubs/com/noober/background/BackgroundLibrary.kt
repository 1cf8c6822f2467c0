// Stand-in for the noober background library, which no registry serves: its views are plain
// Android views (view/Views.kt) styled by ordinary drawables, so there is nothing to inject.
package com.noober.background

import android.content.Context

object BackgroundLibrary {
    fun inject(context: Context) {}
}
