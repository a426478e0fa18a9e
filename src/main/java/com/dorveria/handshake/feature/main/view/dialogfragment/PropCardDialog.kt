/*
 * Shows a dialog announcing a received prop card and, when the user confirms, animates the card
 * shrinking and sliding away before reporting the result. The companion create() serializes a
 * CardItem into the arguments. readArguments() parses it back, and onCreateContent() binds the
 * views from it. The confirm button pushes true into the inherited resultSubject. showForTag()
 * turns that true into an animation Observable that emits only after the AnimatorSet ends or is
 * cancelled. The animation reads the view fields, which clearViews() nulls, so it falls back to
 * emitting at once when the card layout is gone.
 */
package com.dorveria.handshake.feature.main.view.dialogfragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.R
import com.dorveria.handshake.module.me.helper.FlashtalkUtils
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.html.DisplayUtils
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment
import com.dorveria.handshake.model4.CardItem
import rx.Observable
import rx.Subscriber

class PropCardDialog : ResultDialogFragment() {

    private var maskLayout:ConstraintLayout? = null
    private var cardLayout:ConstraintLayout? = null
    private var cardIcon:ImageView? = null
    private var messageText:TextView? = null
    private var descText:TextView? = null
    private var countText:TextView? = null
    private var cardGroup:Group? = null
    private var cardInfo: CardItem? = null

    /**
     * A true result is delayed until the card animation finishes; false passes straight through
     * with no animation.
     */
    fun showForTag(tag: String): Observable<Boolean> {
        return showForResultWithTag(tag)
                .flatMap {
                    if (it == true) {
                        return@flatMap createAnimation(it)
                    } else {
                        return@flatMap Observable.just(it)
                    }
                }
    }

    override fun getLayoutId(): Int = R.layout.dialog_fragment_prop_card

    override fun getConfirmButtonId(): Int {
        return R.id.bt_prop_card_use_now
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        try {
            val gson = Gson()
            // Reads the same "card_info" key that create() writes. On a parse error the error is
            // only logged and cardInfo stays null, so the count text falls back to 0.
            cardInfo = gson.fromJson(arguments?.getString("card_info"), object : TypeToken<CardItem>() {}.type)
        } catch (e:Exception){
            DebugLog.debug("PropCardDialog",e.message)
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        maskLayout = findViewById(R.id.transparent_mask) as ConstraintLayout?
        cardLayout = findViewById(R.id.ll_prop_card_card_layout) as ConstraintLayout?
        maskLayout?.setOnClickListener {
            // Tapping the mask closes the dialog directly, without going through onConfirmClick,
            // so no true is pushed from here.
            dismissAllowingStateLoss()
        }
        cardIcon = findViewById(R.id.iv_prop_card_icon) as ImageView?
        messageText = findViewById(R.id.tv_prop_card_message) as TextView?
        descText = findViewById(R.id.tv_prop_card_desc) as TextView?
        countText = findViewById(R.id.tv_card_count) as TextView?
        cardGroup = findViewById(R.id.group_prop_card) as Group?
        cardIcon?.setImageDrawable(bindConfirmButton())
        messageText?.text = bindMessageView()
        descText?.text = FlashtalkUtils.getCardTip(cardInfo)
        countText?.text = (cardInfo?.num ?: 0).toString()
    }

    /**
     * Left empty, so within this class the dialog closes only through the mask tap or the
     * animation listener.
     */
    override fun dismissDialog() {

    }

    override fun onConfirmClick() {
        // Completing right after true lets the flatMap in showForTag run the animation exactly
        // once per confirm.
        resultSubject?.onNext(true)
        resultSubject?.onCompleted()
    }

    private fun bindMessageView(): String {
        return "恭喜你获得了 ${cardInfo?.num } 张${cardInfo?.name }"
    }

    private fun bindConfirmButton(): Drawable? {
        // The icon is picked by an exact match on the card name against three fixed names; any
        // other name leaves the icon empty.
        return when (cardInfo?.name) {
            "加时卡" -> ResourcesCompat.getDrawable(resources, R.drawable.ic_prop_card_add_time, null)
            "抢座卡" -> ResourcesCompat.getDrawable(resources, R.drawable.ic_prop_card_first_booking, null)
            "头像卡" -> ResourcesCompat.getDrawable(resources, R.drawable.ic_prop_card_icon, null)
            else -> null
        }
    }

    override fun clearViews() {
        super.clearViews()
        maskLayout = null
        cardLayout = null
        cardIcon = null
        messageText = null
        descText = null
        countText = null
        cardGroup = null
    }

    private fun createAnimation(result: Boolean): Observable<Boolean> {
        // The OnSubscribe runs on every subscription, so each subscriber starts its own animation
        // on the same layout.
        return Observable.unsafeCreate(ShowAnimationOnSubscribe(this, result))
    }

    private class ShowAnimationOnSubscribe(
            private val dialog: PropCardDialog,
            private val result: Boolean
    ) : Observable.OnSubscribe<Boolean> {
        override fun call(subscriber: Subscriber<in Boolean>) {
            // Hides the card details and shows the counter before the card moves.
            dialog.cardGroup?.visibility = View.GONE
            dialog.countText?.visibility=View.VISIBLE
            val layout = dialog.cardLayout
            if (layout != null) {
                val animateSet = AnimatorSet()
                // shrink the card first, then move it towards the counter
                val resize = animateSet.play(ObjectAnimator.ofFloat(layout, "scaleX", 1f, .2f)
                        .setDuration(500))
                        .with(ObjectAnimator.ofFloat(layout, "scaleY", 1f, .2f)
                                .setDuration(500))
                // Keyframes: X goes 0, then 50dp, then half the screen width minus 55dp. Y goes 0,
                // then 50dp up, then half the screen height minus 45dp. For example, with a
                // 1080px-wide screen and dpToPx(55f) returning 165, X ends at 540 - 165 = 375px.
                val translate = AnimatorSet().apply {
                    play(ObjectAnimator.ofFloat(layout, "translationX", 0f, DisplayUtils.dpToPx(50f).toFloat(), (DisplayUtils.getScreenWidth()/2f) - DisplayUtils.dpToPx(55f))
                            .setDuration(500))
                            .with(ObjectAnimator.ofFloat(layout, "translationY", 0f, -(DisplayUtils.dpToPx(50f).toFloat()), (DisplayUtils.getScreenHeight()/2f) - DisplayUtils.dpToPx(45f))
                                    .setDuration(500))
                }
                // The scale pair runs for 500ms, then the translate pair runs for 500ms, so the
                // whole sequence lasts 1000ms.
                resize.before(translate)
                animateSet.addListener(AnimationEndListener(layout, this, subscriber))
                animateSet.start()
            } else {
                // With no layout to animate, the result is emitted at once and the dialog is not
                // dismissed here.
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(result)
                    subscriber.onCompleted()
                }
            }
        }

        private class AnimationEndListener(
                layout:ConstraintLayout,
                private val animation: ShowAnimationOnSubscribe,
                private val subscriber: Subscriber<in Boolean>
        ) :
                Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // Emits only while someone is still subscribed. The dismiss below runs either way
                // and allows state loss, because the animation may end after the host has saved
                // its state.
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(this.animation.result)
                    subscriber.onCompleted()
                }
                this.animation.dialog.dismissAllowingStateLoss()
            }

            override fun onAnimationCancel(animation: Animator?) {
                // A cancel is handled like an end, so the subscriber still gets the result and
                // completes.
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(this.animation.result)
                    subscriber.onCompleted()
                }
                this.animation.dialog.dismissAllowingStateLoss()
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        }
    }

    companion object {
        fun create(userCardInfo: CardItem): PropCardDialog {
            val fragment = PropCardDialog()
            val data = Bundle()
            // Style 1 is stored through the base-class putStyle. The card is stored as JSON
            // because readArguments reads it back with Gson.
            fragment.putStyle(data, 1)
            data.putString("card_info",Gson().toJson(userCardInfo))
            fragment.arguments = data
            return fragment
        }
    }
}
