/*
 * Hosts one child fragment at a time in R.id.option and pushes each onto the child back stack.
 * onReadArguments must run first: it reads the cut-mode flag and stores the "moment_id_key"
 * argument as userId on a ProfileViewModel scoped to this fragment. onInitViews then pushes either
 * the cut-audio screen or the detail screen. onBackPressed pops children until only the first one
 * is left.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.moment.viewmodel.ProfileViewModel
import com.dorveria.handshake.common.BackPressHandler
import com.dorveria.handshake.common.view.fragment.FDFragment

class MomentContainerFragment : FDFragment(), BackPressHandler {

    private var viewModel: ProfileViewModel? = null

    private var cutMode = false

    override fun getLayoutId(): Int {
        return R.layout.fd_fragment_option_list
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        // Read arguments
        if (getArguments() != null) {
            // A missing key falls back to false, so the detail screen is shown.
            cutMode = getArguments()?.getBoolean("cut_mode_key") ?: false
        }
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        viewModel?.let {
            it.userId = getArguments()?.getString("moment_id_key")
        }
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // Initialize views
        if (childFragmentManager.backStackEntryCount > 0) return
        if (cutMode) {
            setupCloseButton()
        } else {
            _isVisibleWithParents(MomentDetailFragment.newInstance())
        }
    }

    fun setupCloseButton() {
        _isVisibleWithParents(CutMomentAudioFragment.create())
    }

    fun showEditMomentName() {
        _isVisibleWithParents(EditMomentNameFragment.newInstance())
    }

    private fun _isVisibleWithParents(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.option, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * 实现 [BackPressHandler] 方法，子 Fragment 返回结束应调用手动 pop [androidx.fragment.app.FragmentManager] 的栈
     */
    override fun onBackPressed(): Boolean {
        val fragmentManager = childFragmentManager
        // Example: detail then edit-name gives 2 entries, so back returns to detail and reports
        // true; with 1 entry left it returns false so the caller handles back.
        return if (fragmentManager.backStackEntryCount > 1) {
            childFragmentManager.popBackStackImmediate()
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * cutMode defaults to false, which opens the detail screen; a null momentId is stored as a
         * null userId.
         */
        fun newInstance(momentId: String?, cutMode: Boolean = false): MomentContainerFragment {
            return MomentContainerFragment().apply {
                arguments = Bundle().apply {
                    putString("moment_id_key", momentId)
                    putBoolean("cut_mode_key", cutMode)
                }
            }
        }
    }
}
