/*
 * Records crash-report context in Firebase Crashlytics custom keys for one GKActivity. It observes
 * that activity's lifecycle and stores the activity's class name and the latest of the six
 * observed lifecycle events. It also listens to the activity's fragment back stack and stores
 * three fragment class names plus the back-stack entry names. The activity is held only through a
 * weak reference set in onCreate, which also registers the back-stack listener; onDestroy
 * unregisters it.
 */
package com.dorveria.handshake.feature.crash

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorveria.handshake.common.view.activity.GKActivity
import java.lang.ref.WeakReference

class CustomCrashReporter : LifecycleObserver, FragmentManager.OnBackStackChangedListener {

    private var activityRef: WeakReference<GKActivity>? = null

    private val hostActivity: GKActivity?
        get() = if (activityRef != null) activityRef!!.get() else null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // When the owner is not a GKActivity the reference wraps null, so every later lookup
        // yields null and the keys are written as empty strings or a count of 0.
        activityRef = WeakReference(owner as? GKActivity)
        hostActivity?.supportFragmentManager?.addOnBackStackChangedListener(this)
        FirebaseCrashlytics.getInstance().setCustomKey("host_activity", hostActivity?.javaClass?.name ?: "")
        FirebaseCrashlytics.getInstance().setCustomKey("host_activity_lifecycle_event", "ON_CREATE")
        // Writes an initial snapshot, since the listener itself only fires on later back-stack
        // changes.
        this.onBackStackChanged()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        FirebaseCrashlytics.getInstance().setCustomKey("host_activity_lifecycle_event", "ON_DESTROY")
        // Unregisters before the reference is cleared, because afterwards hostActivity is null and
        // the listener could no longer be reached to remove it.
        hostActivity?.supportFragmentManager?.removeOnBackStackChangedListener(this)
        if (activityRef != null) {
            activityRef!!.clear()
        }
        activityRef = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        FirebaseCrashlytics.getInstance().setCustomKey("host_activity_lifecycle_event", "ON_START")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        FirebaseCrashlytics.getInstance().setCustomKey("host_activity_lifecycle_event", "ON_RESUME")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        FirebaseCrashlytics.getInstance().setCustomKey("host_activity_lifecycle_event", "ON_PAUSE")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        FirebaseCrashlytics.getInstance().setCustomKey("host_activity_lifecycle_event", "ON_STOP")
    }

    override fun onBackStackChanged() {
        FirebaseCrashlytics.getInstance().setCustomKey("fragment", hostActivity?.secondaryFragment?.javaClass?.name ?: "")
        FirebaseCrashlytics.getInstance().setCustomKey("middle_fragment", hostActivity?.currentFragment?.javaClass?.name ?: "")
        FirebaseCrashlytics.getInstance().setCustomKey("top_fragment", hostActivity?.mainFragment?.javaClass?.name ?: "")
        val backStackEntryCount = hostActivity?.supportFragmentManager?.backStackEntryCount ?: 0
        FirebaseCrashlytics.getInstance().setCustomKey("back_stack_entry_count", backStackEntryCount)
        // Always writes 32 keys, suffixed 00 to 31, so slots above the current count are reset to
        // empty and names from a deeper earlier stack do not linger; with a count of 3, keys 00–02
        // hold names and 03–31 are empty, and an entry at index 32 or higher is never recorded.
        for (i in 0 until 32) {
            var entry: FragmentManager.BackStackEntry? = null
            if (i < backStackEntryCount) {
                // A failing lookup leaves entry null, so that slot is written as an empty string.
                try {
                    entry = hostActivity?.supportFragmentManager?.getBackStackEntryAt(i)
                } catch (e: Exception) {
                    // DO NOTHING
                }
            }
            FirebaseCrashlytics.getInstance().setCustomKey("back_stack_entry_name_${String.format("%02d", i)}", entry?.name ?: "")
        }
    }
}
