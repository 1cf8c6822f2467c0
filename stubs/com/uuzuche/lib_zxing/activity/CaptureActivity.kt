// Stand-in for the zxing scanner screen, which no registry serves. There is no camera here, so it
// finishes at once with a failed scan (result_type 2).
package com.uuzuche.lib_zxing.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class CaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra("result_type", 2).putExtra("result_string", ""))
        finish()
    }
}
