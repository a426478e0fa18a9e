/*
 * Hosts the image-selection flow. onReadArguments copies the source page, the limit and the
 * preselected paths into a GalleryViewModel scoped to this fragment. onInitViews shows the default
 * viewer in a child container, and showFullscreenImage swaps in the fullscreen viewer. Each swap
 * goes on the child back stack. onBackPressed pops entries only while more than one remains, so
 * the first viewer stays. setupCloseButton posts a SelectionResult on RxBus and then pops one
 * entry.
 */
package com.dorveria.handshake.feature.image.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.gallery.model.GalleryViewModel
import com.dorveria.handshake.gallery.request.SelectionResult
import java.util.LinkedHashSet

class SelectImageFragment : FDFragment(), BackPressHandler {

  companion object {

    /**
     * A null limit leaves "max_image_num" out, and getInt then reads 0. A null paths list
     * serializes to "null", which Gson parses back as null.
     */
    fun newInstance(
        sourcePage: Int,
        imageLimitNum: Int? = null,
        paths: List<String>? = null
    ): SelectImageFragment {
      val selectImageFragment = SelectImageFragment()
      val args = Bundle().apply {
        putInt("source_page_id", sourcePage)
        imageLimitNum?.let { putInt("max_image_num", it) }
        putString("selected_image_list", Gson().toJson(paths))
      }
      selectImageFragment.arguments = args
      return selectImageFragment
    }
  }

  /**
   * Subclassing TypeToken keeps the generic type LinkedHashSet<String>, so Gson keeps the paths'
   * order.
   */
  private class SelectedImageSetToken : TypeToken<LinkedHashSet<String>>()

  private lateinit var selectImageViewModel: GalleryViewModel

  override fun onReadArguments(bundle: Bundle?) {
    super.onReadArguments(bundle)
    selectImageViewModel = ViewModelProvider(this).get(GalleryViewModel::class.java)
    arguments?.let {
      // The source page id is stored with setMinCount, and setupCloseButton reads it back with
      // getMinCount.
      selectImageViewModel.setMinCount(it.getInt("source_page_id"))
      selectImageViewModel.setMaxSelect(it.getInt("max_image_num"))
      // A null parse result falls back to an empty set. A parse exception is logged, and the
      // selected paths are then not set.
      try {
        selectImageViewModel.setSelectedPaths(Gson()
            .fromJson<MutableSet<String>>(it.getString("selected_image_list"), SelectedImageSetToken().type) ?: HashSet())
      } catch (e: Exception) {
        DebugLog.debug("SelectImageFragment", e.message)
      }
    }

  }

  override fun getLayoutId(): Int =
    R.layout.fragment_select_image

  override fun onInitViews(bundle: Bundle?) {
    super.onInitViews(bundle)
    // This first child entry is never popped by onBackPressed, because that method pops only when
    // the count is above one.
    isVisibleWithParents(DefaultImageViewerFragment.newInstance())
  }

  fun setupCloseButton() {
    // An empty selection is posted as null rather than as an empty list.
    val selectedPaths = selectImageViewModel.getSelectedPaths().takeIf { it.isNotEmpty() }?.let { ArrayList<String>(it) }
    RxBus.post(SelectionResult(selectImageViewModel.getMinCount(), selectedPaths))
    popBackStackCount(1)
  }

  fun showFullscreenImage(position: Int) {
    val imageFragment = FullscreenImageViewerFragment.newInstance(position)
    isVisibleWithParents(imageFragment)
  }

  override fun onBackPressed(): Boolean {
    childFragmentManager.let {
      // Returning false lets the caller handle back when only the base viewer is left.
      if (it.backStackEntryCount > 1) {
        it.popBackStack()
        return true
      }
    }
    return false
  }

  private fun isVisibleWithParents(fragment: Fragment) {
    childFragmentManager.beginTransaction().apply {
      // The four animations are, in order: enter, exit, pop-enter and pop-exit.
      setCustomAnimations(
          R.anim.abc_fade_in,
          R.anim.abc_fade_out,
          R.anim.abc_slide_in_bottom,
          R.anim.abc_fade_out
      )
      replace(R.id.frame_layout, fragment)
      // Every shown fragment is added to the child back stack that onBackPressed counts.
      addToBackStack(null)
      commit()
    }
  }
}
