package com.dorveria.handshake.common.view.activity

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.holder.FragmentAnimConfig
import com.dorveria.handshake.common.model.holder.IndexedFragmentEntry
import com.dorveria.handshake.feature.update.view.dialogfragment.UpdateAppDialogFragment
import com.dorveria.handshake.update.AppVersionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The main screen shell: screens ask the single activity to show them through RxBus;
 * GKActivity puts them into its main and secondary containers and shows dialogs.
 */
@RunWith(RobolectricTestRunner::class)
class GKActivityTest {

    /** A host like MainActivity: three stacked containers. */
    class HostActivity : GKActivity() {
        val main = View.generateViewId()
        val secondary = View.generateViewId()
        val current = View.generateViewId()
        override fun initContentView(savedInstanceState: Bundle?) {
            setContentView(FrameLayout(this).apply {
                listOf(main, secondary, current).forEach { addView(FrameLayout(context).apply { id = it }) }
            })
        }
        override fun getLayoutId() = 0
        override fun getMainContainerId() = main
        override fun getSecondaryContainerId() = secondary
        override fun getCurrentContainerId() = current
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun busEventsPlaceScreensAndDialogs() {
        ContextHolder.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        val host = controller.get()

        // The root screen goes into the main container; an entry for another activity is ignored.
        val root = Fragment()
        RxBus.post(IndexedFragmentEntry(root))
        RxBus.post(IndexedFragmentEntry(host.instanceId + 1, Fragment()))
        idle()
        assertSame(root, host.mainFragment)

        // A pushed screen lands on the secondary container, on the back stack, tagged by class.
        val pushed = Fragment()
        RxBus.post(FragmentAnimConfig(pushed))
        idle()
        assertSame(pushed, host.secondaryFragment)
        assertEquals(1, host.supportFragmentManager.backStackEntryCount)
        assertSame(pushed, host.supportFragmentManager.findFragmentByTag(Fragment::class.java.name))
        host.supportFragmentManager.popBackStackImmediate()
        assertNull(host.secondaryFragment)

        // A dialog asks to be shown and the activity shows it.
        val dialog = UpdateAppDialogFragment.newInstance(AppVersionInfo(), true)
        dialog.show()
        idle()
        assertTrue(dialog.isAdded)
        assertSame(root, host.mainFragment)
        controller.destroy()
    }
}
