/*
 * Loads the first captain's avatar from the board service into the `avatar_view` image.
 * onReadArguments builds the display options, sized at half of `avatarSizeRes()` with a
 * placeholder drawable. onInitViews finds the view and then starts the request. The load reads
 * `avatarOptions`, so it relies on onReadArguments having already run.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.boards.BoardsClient
import com.dorveria.handshake.boards.api.BoardApi
import com.dorveria.handshake.boards.model.CaptainBoard
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import rx.functions.Action1
import rx.schedulers.Schedulers

abstract class AvatarBaseFragment : FDFragment() {

    private var avatarView: ImageView? = null
    private var avatarOptions: DisplayImageOptions? = null

    /**
     * Subclasses override this to change the avatar size; the pixel value is halved before use.
     */
    open protected fun avatarSizeRes(): Int {
        return R.dimen.avatar_size
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // The pixel offset is halved, so a 96 px dimension gives options sized 48.
        val size = (resources.getDimensionPixelOffset(avatarSizeRes()) / 2)
        avatarOptions = BitmapUtils.buildOptions(size, ContextCompat.getDrawable(requireContext(), R.color.avatar_placeholder))
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        avatarView = findView(R.id.avatar_view) as ImageView?
        loadBoardAvatar()
    }

    private fun loadBoardAvatar() {
        val apiService = BoardsClient.getInstance().createService(BoardApi::class.java)
        // The request runs on the io scheduler and is bound to the fragment lifecycle. Errors are
        // swallowed by IgnoreThrowableAction. Nothing is displayed if the board, its captain list
        // or the first captain's avatar is null, or if the list is empty.
        addSubscription(bindToLifecycle(apiService.flashCaptain.subscribeOn(Schedulers.io()))
                .subscribe(Action1<CaptainBoard> { board ->
                    val firstOrNull = board?.captains?.firstOrNull()
                    firstOrNull?.captainAvatar?.let {
                        ImageLoader.getInstance().displayImage(it, avatarView, avatarOptions)
                    }
                }, IgnoreThrowableAction()))
    }
}
