/*
 * Defines a styled dialog that only inflates the placeholder layout. onCreateContent binds no
 * views and sets no listeners, so the layout is shown as is.
 */
package com.dorveria.handshake.feature.moment.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

class PlaceholderDialog : StyledDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_placeholder
    }

    companion object {}

    override fun onCreateContent(savedInstanceState: Bundle?) {

    }
}
