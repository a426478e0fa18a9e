/*
 * A horizontal list of speech members that highlights whoever is speaking at the current playback
 * position. A MomentAudioPlayHelper is attached through a soft reference, and the view registers
 * as its listener. While audio plays, a self-reposting runnable runs every 500 ms and pushes a
 * VoiceInfo payload, holding position and playing state, to every row. Rows with a VoiceInfo
 * payload only update their wave state; all other binds read the helper directly. The listener is
 * re-registered and the ticker restarted on attach, and both are torn down on detach.
 */
package com.dorveria.handshake.feature.moment.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dorveria.handshake.R
import com.dorveria.handshake.moment.model.SpeechMember
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.moment.helper.MomentAudioPlayHelper
import com.dorveria.handshake.feature.moment.helper.PlaybackListener
import java.lang.ref.SoftReference

class MomentMembersLayout : RecyclerView, PlaybackListener {

    private var momentAudioPlayHelperRef: SoftReference<MomentAudioPlayHelper>? = null

    /**
     * Returns null once the soft reference is cleared, so all helper-driven updates stop.
     */
    private val momentAudioPlayHelper get() = momentAudioPlayHelperRef?.get()

    /**
     * lazy lets the lambda refer to its own instance, so
     * removeCallbacks(updateSpeakingStateRunnable) cancels the reposting chain.
     */
    private val updateSpeakingStateRunnable: Runnable by lazy {
        Runnable {
            refreshAdapter()
            postDelayed(updateSpeakingStateRunnable, 500L)
        }
    }

    constructor(context: Context) : super(context) {
        layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        momentAudioPlayHelper?.let {
            // Removing before adding keeps a reattach from registering the view twice.
            it.removeListener(this)
            it.addListener(this)
            if (it.isPlaying) {
                // Any pending tick is removed before posting, so only one 500 ms chain runs.
                removeCallbacks(updateSpeakingStateRunnable)
                postDelayed(updateSpeakingStateRunnable, 500L)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(updateSpeakingStateRunnable)
        momentAudioPlayHelper?.removeListener(this)
    }

    fun setMomentAudioPlayHelper(momentAudioPlayHelper: MomentAudioPlayHelper) {
        // Unregisters from the old helper before switching, like AudioSeekBar.
        this.momentAudioPlayHelper?.removeListener(this)
        momentAudioPlayHelperRef = SoftReference(momentAudioPlayHelper)
        momentAudioPlayHelper.addListener(this)
    }

    fun setMomentFrameList(momentFrameList: List<SpeechMember>?) {
        // The first call creates the adapter; later calls submit to it. A null list clears the
        // rows, and any adapter of another type is left untouched.
        if (adapter == null) {
            val momentVoiceMemberAdapter = MomentMembersAdapter()
            momentVoiceMemberAdapter.setItems(momentFrameList)
            adapter = momentVoiceMemberAdapter
        } else {
            (adapter as? MomentMembersAdapter)?.setItems(momentFrameList)
        }
    }

    private fun createDiffCallback(): DiffUtil.ItemCallback<SpeechMember> {
        return object : DiffUtil.ItemCallback<SpeechMember>() {
            override fun areContentsTheSame(oldItem: SpeechMember, newItem: SpeechMember): Boolean {
                val progress = momentAudioPlayHelper?.position
                // Returns false whenever the helper or its position is missing, so every matched
                // item counts as changed; otherwise an item changes only if its speaking state at
                // the current position differs.
                return progress != null && oldItem.isSpeakingAt(progress) == newItem.isSpeakingAt(progress)
            }

            override fun areItemsTheSame(oldItem: SpeechMember, newItem: SpeechMember): Boolean {
                // Members are matched by userId, so a reordered list moves rows instead of
                // rebuilding them.
                return oldItem.userId == newItem.userId
            }

            override fun getChangePayload(oldItem: SpeechMember, newItem: SpeechMember): Any? {
                return momentAudioPlayHelper?.let {
                    // The payload sends the position, or 0 if it is null, so changed rows take the
                    // partial wave-state bind.
                    VoiceInfo(it.position ?: 0L, it.isPlaying)
                }
            }
        }
    }

    private fun refreshAdapter() {
        (adapter as? MomentMembersAdapter)?.refreshAllItems()
    }

    /**
     * momentId is ignored, so any playing change on the shared helper starts or stops the ticker.
     */
    override fun onPlayingChanged(momentId: String, isPlaying: Boolean) {
        if (isPlaying) {
            // Every 1/2s check member speaking state
            postDelayed(updateSpeakingStateRunnable, 500L)
        } else {
            removeCallbacks(updateSpeakingStateRunnable)
            // One refresh after stopping so the rows show the final state.
            refreshAdapter()
        }
    }

    override fun onProgress(momentId: String, progress: Long) {
    }

    private inner class MomentMembersAdapter :
        ListAdapter<SpeechMember, MomentVoiceViewHolder>(createDiffCallback()) {

        override fun onBindViewHolder(
            holder: MomentVoiceViewHolder,
            position: Int
        ) {
            val member = getItem(position)
            // A full bind reads the helper directly and treats a missing helper as not playing at
            // position 0.
            val isPlaying = momentAudioPlayHelper?.isPlaying == true
            val progress = momentAudioPlayHelper?.position ?: 0L
            holder.bindData(member, isPlaying, progress)
        }

        fun setItems(momentFrameList: List<SpeechMember>?) {
            submitList(momentFrameList)
        }

        fun refreshAllItems() {
            // Does nothing without a helper; otherwise every row gets the same VoiceInfo snapshot
            // taken during the loop.
            val helper = momentAudioPlayHelper ?: return
            for (i in 0 until itemCount) {
                notifyItemChanged(i, VoiceInfo(helper.position ?: 0L, helper.isPlaying))
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MomentVoiceViewHolder {
            return MomentVoiceViewHolder(
                LayoutInflaterUtils.inflate(R.layout.item_moment_member, parent)
            )
        }

        override fun onBindViewHolder(
            holder: MomentVoiceViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            if (payloads.isNotEmpty()) {
                payloads.forEach {
                    if (it is VoiceInfo) {
                        val member = getItem(position)
                        // Here duration carries the playback position, and a null member counts as
                        // not speaking.
                        holder.updateWaveState(it.played, member?.isSpeakingAt(it.duration) == true)
                    }
                }
            } else {
                // With no payloads, the base class falls back to the two-argument onBindViewHolder
                // for a full bind.
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

}
