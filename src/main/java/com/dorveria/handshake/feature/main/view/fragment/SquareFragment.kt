/*
 * Browser tab page that reacts to tab events on RxBus, keeping only events whose identifier
 * matches the parent BaseFragment's hashId. newInstance stores the tab id, url and title in
 * arguments, and onReadArguments copies the tab id into tabId for the range and pair checks. A
 * range event sets the selected flag and then loads or pauses. Size events load, index events
 * pause, and a matching pair event scrolls, refreshes and loads the url.
 */
package com.dorveria.handshake.feature.main.view.fragment

import android.os.Bundle
import com.dorveria.handshake.resource.holder.TabIndexValue
import com.dorveria.handshake.resource.holder.TabPairValue
import com.dorveria.handshake.resource.holder.TabRangeValue
import com.dorveria.handshake.resource.holder.TabSizeValue
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import rx.functions.Action1
import rx.functions.Func1

class SquareFragment : BrowserFragment() {

    companion object Factory {

        /**
         * Title may be null and is stored as such, and show-back-view is always false for these
         * pages.
         */
        fun newInstance(tabId: Int, url: String, title: String?): SquareFragment {
            return SquareFragment().apply {
                arguments = Bundle().apply {
                    putInt("tab-id", tabId)
                    putString("url", url)
                    putString("title", title)
                    putBoolean("show-back-view", false)
                }
            }
        }

    }

    /**
     * Null until onReadArguments runs, or when there are no arguments; a null value makes the
     * range and pair checks fail.
     */
    private var tabId: Int? = null

    // region isSelected

    private var selected: Boolean = true

    protected override fun onReadArguments(bundle: Bundle?) {
        super.onReadArguments(bundle)

        // Reads the fragment's arguments, not the bundle parameter; Bundle.getInt yields 0 when
        // the key is absent, so tabId stays null only when arguments is null.
        tabId = arguments?.getInt("tab-id")
    }

    protected override fun onInitSubscriptions() {
        super.onInitSubscriptions()
        // region RxJava - TabRangeValue
        addSubscription(
            bindToLifecycle(
                RxBus.observe(TabRangeValue::class.java)
                    .filter(
                        object : Func1<TabRangeValue, Boolean> {
                            override fun call(tabRange: TabRangeValue): Boolean {
                                // Only events whose minValue equals the parent's hashId pass; a
                                // parent that is not a BaseFragment gives null on the left side.
                                return parentFragment.let { it as? BaseFragment }?.hashId == tabRange.minValue
                            }
                        }
                    )
            )
                .subscribe(
                    object : Action1<TabRangeValue> {
                        override fun call(tabRange: TabRangeValue) {
                            // Example: parent hashId 7 and tabId 2; TabRangeValue(min 7, max 2)
                            // sets selected to true and loads, while max 3 sets it to false and
                            // pauses.
                            selected = tabId != null &&
                                    tabId == tabRange.maxValue
                            if (selected) {
                                loadAutomatically()
                            } else {
                                handlePause()
                            }
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
        // endregion
        // region RxJava - TabSizeValue
        addSubscription(
            bindToLifecycle(
                RxBus.observe(TabSizeValue::class.java)
                    .filter(
                        object : Func1<TabSizeValue, Boolean> {
                            override fun call(tabSize: TabSizeValue): Boolean {
                                // Size events carry only the parent's hashId, so every page under
                                // that parent calls loadAutomatically.
                                return parentFragment.let { it as? BaseFragment }?.hashId == tabSize.value
                            }
                        }
                    )
            )
                .subscribe(
                    object : Action1<TabSizeValue> {
                        override fun call(tabSize: TabSizeValue) {
                            loadAutomatically()
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
        // endregion
        // region RxJava - TabIndexValue
        addSubscription(
            bindToLifecycle(
                RxBus.observe(TabIndexValue::class.java)
                    .filter(
                        object : Func1<TabIndexValue, Boolean> {
                            override fun call(tabIndex: TabIndexValue): Boolean {
                                // Index events also match on the parent alone, so each page under
                                // it pauses.
                                return parentFragment.let { it as? BaseFragment }?.hashId == tabIndex.value
                            }
                        }
                    )
            )
                .subscribe(
                    object : Action1<TabIndexValue> {
                        override fun call(tabIndex: TabIndexValue) {
                            handlePause()
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
        // endregion
        // region RxJava - TabPairValue
        addSubscription(
            bindToLifecycle(
                RxBus.observe(TabPairValue::class.java)
                    .filter(
                        object : Func1<TabPairValue, Boolean> {
                            override fun call(tabPair: TabPairValue): Boolean {
                                // Unlike the range check, both ids must match: first against the
                                // parent's hashId and second against this page's tabId.
                                return parentFragment.let { it as? BaseFragment }?.hashId == tabPair.first &&
                                        tabId != null &&
                                        tabId == tabPair.second
                            }
                        }
                    )
            )
                .subscribe(
                    object : Action1<TabPairValue> {
                        override fun call(tabPair: TabPairValue) {
                            // Runs in this order: scroll, then refresh, which also posts
                            // SquareLoadDataEvent through the override below, then the url load.
                            scrollToTop()
                            onPullRefresh()
                            loadUrlIfNeeded()
                        }
                    },
                    IgnoreThrowableAction()
                )
        )
        // endregion
    }

    /**
     * selected starts as true, so a page loads automatically before any TabRangeValue arrives;
     * after that it follows the last matching range event.
     */
    protected override fun shouldLoadAutomatically(): Boolean {
        return selected
    }

    // endregion

    protected override fun onPullRefresh() {
        // The base refresh runs first, and the event is posted to RxBus after it.
        super.onPullRefresh()
        RxBus.post(SquareLoadDataEvent())
    }

}
