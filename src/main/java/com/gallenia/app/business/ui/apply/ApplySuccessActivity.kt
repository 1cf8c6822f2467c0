/*
 * Shows a fixed confirmation screen with a toolbar title and a message whose middle segment is
 * coloured.
 */
package com.gallenia.app.business.ui.apply

import android.os.Bundle
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.gallenia.app.business.R
import com.gallenia.app.business.common.base.BaseActivity
import kotlinx.android.synthetic.main.activity_apply_success.*

class ApplySuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_apply_success
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        initToolbar("已申请")
        val spanUtils = SpanUtils.with(tvMsg).apply {
            append("我们会在")
            append("3个工作日内")
            // Colours only the segment appended just before it, so the first and last parts keep
            // the default text colour.
            setForegroundColor(ColorUtils.getColor(R.color.color_FF3300))
            append("回复您\n请留意注册时使用的手机号码")
        }
        spanUtils.create()

    }


}
