/*
 * A text span that passes its fixed url to a callback when tapped and reports the click to the
 * analytics helper. When a color is given, it replaces the link color that ClickableSpan's default
 * drawing sets; the underline stays.
 */
package com.dorveria.handshake.common.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ClickableUrlSpan(
        private val url: String,
        private val clickedCallBack: (url: String) -> Unit,
        private val color: Int?
) : ClickableSpan() {

    @SensorsDataInstrumented
    override fun onClick(widget: View) {
        // The callback runs before the click is tracked.
        clickedCallBack.invoke(url)
        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        color?.let {
            ds.color = it
        }
    }
}
