// Stand-in for the noober background library's views: the plain Android views under its names.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class BLTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)

class BLLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)

class BLFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
