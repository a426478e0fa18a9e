package com.dorveria.handshake.module.order.util.ui

import com.dorveria.handshake.R
import com.dorveria.handshake.feature.meet.controller.util.MeetInfoFormatter
import com.dorveria.handshake.feature.order.view.customview.OrderStepProgressView

/**
 * Fills the order page's step bar: describing the question, the mentor's confirmation (only for an
 * appointment, i.e. a price at or above the mentor's limit), the meet of the order's type and the
 * review. A null current step marks the first one, the page itself.
 */
object ProgressStepHelper {
    fun setupSteps(view: OrderStepProgressView?, currentStep: Int?, appointable: Boolean, meetType: String?) {
        val resources = view?.resources ?: return
        val steps = ArrayList<String>()
        steps.add(resources.getString(R.string.order_step_describe))
        if (appointable) {
            steps.add(resources.getString(R.string.order_step_mentor_confirm))
        }
        steps.add(MeetInfoFormatter.getTypeText(meetType) ?: MeetInfoFormatter.getTypeText("question")!!)
        steps.add(resources.getString(R.string.order_step_comment))
        view.setProgress(currentStep ?: 0, steps.toTypedArray())
    }
}
