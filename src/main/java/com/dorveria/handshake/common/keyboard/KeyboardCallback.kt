/*
 * Gives input helpers a length limit, the host activity and view lookup by id.
 */
package com.dorveria.handshake.common.keyboard

import android.view.View
import androidx.fragment.app.FragmentActivity

interface KeyboardCallback {

  val maxLength: Int

  val fragmentManager: FragmentActivity?

  fun <V : View> findView(id: Int): V?
}
