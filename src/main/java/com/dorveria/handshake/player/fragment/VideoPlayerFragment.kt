/*
 * Plays one video whose address comes in through the fragment arguments: newInstance stores it
 * under ARG_URL, onReadArguments copies it into url, and onInitViews hands url to the VideoView,
 * attaches a MediaController and starts it. onInitViews needs url to be read before it runs;
 * otherwise setVideoPath gets null.
 */
package com.dorveria.handshake.player.fragment

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment

/**
 * Full-screen player for one video address; it starts as soon as the view is ready and stops when
 * the screen is hidden.
 */
class VideoPlayerFragment : FDFragment() {

    private var url: String? = null
    private var videoView: VideoView? = null

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        url = arguments?.getString(ARG_URL)
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // The cast is nullable, so a layout without video_view leaves videoView null, and onHide
        // then stops nothing.
        videoView = (findView(R.id.video_view) as VideoView?)?.apply {
            setMediaController(MediaController(context).also { it.setAnchorView(this) })
            setVideoPath(url)
            start()
        }
    }

    override fun onHide() {
        super.onHide()
        videoView?.stopPlayback()
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_player

    override fun getBackButtonId(): Int = R.id.iv_back

    companion object {
        private const val ARG_URL = "url"

        fun newInstance(url: String?): VideoPlayerFragment {
            val fragment = VideoPlayerFragment()
            fragment.arguments = Bundle().apply { putString(ARG_URL, url) }
            return fragment
        }
    }
}
