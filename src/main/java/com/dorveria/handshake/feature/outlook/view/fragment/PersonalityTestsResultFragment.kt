/*
 * Loads and shows the personality-test result for one party id, with pull-to-refresh and a type
 * filter driven by bus events. The party id moves from the arguments into a PersonalityTestsStore,
 * which holds the fetched result and the selected type and is shared with the adapter. Resume,
 * attach and show callbacks all go through scheduleLoad, which waits briefly and stops once data
 * has loaded; loadData uses the loading flag to prevent overlapping requests. Tapping the title
 * opens OutlookTestResultFragment with the stored result's title and matched persons, and the
 * title stays hidden until a result with a title arrives.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.module.outlook.model.event.TestResultTabSelectedEvent
import com.dorveria.handshake.biz.outlook.data.store.PersonalityTestsStore
import com.dorveria.handshake.biz.outlook.view.adapter.PersonalityResultAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.outlook.view.viewholder.PersonalityTestsResultViewHolder
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager as ApiClient
import com.dorveria.handshake.api.service.ApiService
import com.dorveria.handshake.api.model.PersonalityTestResult
import java.util.concurrent.TimeUnit

class PersonalityTestsResultFragment : FDFragment() {

    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    /**
     * True while a getTestDetail request is in flight; loadData returns early while it is set.
     */
    private var loading = false
    /**
     * Set when a request completes and cleared on error. scheduleLoad stops scheduling once it is
     * true, but pull-to-refresh calls loadData directly and ignores it.
     */
    private var dataLoaded = false

    private var adapter: PersonalityResultAdapter? = null

    /**
     * Holds the party id, the result and the selected type. The adapter gets the same instance, so
     * notifyAdapter is enough to redraw after the store changes.
     */
    private val store = PersonalityTestsStore()

    override fun getLayoutId(): Int = R.layout.fragment_personality_result

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        store.setPartyId(arguments?.getString("party-id"))
        screenViewHelper.setScreenName("鉴定结果")
        screenViewHelper.refreshProperties()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        setToolbarBackground(R.color.blueish_grey_50)
        backButton?.visibility = View.GONE

        setupTitle()

        refreshLayout = findView(R.id.refresh_layout)
        recyclerView = findView(R.id.recycler_view_tags)

        adapter = PersonalityResultAdapter(objectId, store, screenViewHelper)

        refreshLayout?.run {
            setColorSchemeResources(R.color.loading_color_style_1)
            setOnRefreshListener { loadData() }
        }

        recyclerView?.run {
            setBackgroundResource(R.color.blueish_grey_50)
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            // Qualified with the fragment, because inside run the bare name adapter would mean the
            // RecyclerView's own property.
            adapter = this@PersonalityTestsResultFragment.adapter

            // Drops the adapter while detached and restores it on reattach.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View?) {
                    (v as? RecyclerView)?.adapter = null
                }

                override fun onViewAttachedToWindow(v: View?) {
                    (v as? RecyclerView)?.run {
                        if (adapter == null) {
                            adapter = this@PersonalityTestsResultFragment.adapter
                        }
                    }
                }
            })

            // Keeps parents from intercepting touches that start on a result item.
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    rv.findChildViewUnder(e.x, e.y).run {
                        if (this != null) {
                            // Passes true for a result item and false for any other child; when no
                            // child is under the touch point, the previous request is left
                            // unchanged.
                            rv.requestDisallowInterceptTouchEvent(rv.getChildViewHolder(this) is PersonalityTestsResultViewHolder)
                        }
                    }

                    // SimpleOnItemTouchListener returns false here, so the listener never takes
                    // the gesture itself and only adjusts parent interception.
                    return super.onInterceptTouchEvent(rv, e)
                }
            })
        }

        setActionText("鉴定完毕")
    }

    private fun setupTitle() {
        titleView?.run {
            text = "三观结果"
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(Color.parseColor("#222222"))

            setOnClickListener(object : GKOnClickListener() {
                override fun onClicked(id: Int, view: View?) {
                    // The store is read at click time; with no result both arguments are null, and
                    // newInstance stores them as JSON "null".
                    OutlookTestResultFragment.newInstance(store.getResult()?.getTestTitle(), store.getResult()?.getMatchedPersons(), "result").start()
                }

            })
        }

        refreshTitleVisibility()
    }

    private fun refreshTitleVisibility() {
        // Hidden when the result, its test title or the title string is missing or empty; called
        // during setup and after each successful load.
        titleView?.visibility = if (store.getResult()?.getTestTitle()?.getTitle().isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        scheduleLoad()
    }

    override fun onViewAttachedToWindow(v: View?) {
        super.onViewAttachedToWindow(v)
        scheduleLoad()
    }

    override fun onRelease() {
        super.onRelease()
        // Drops the store's data when the fragment is released.
        store.clear()
    }

    private fun scheduleLoad() {
        // All three conditions must hold. Resume, attach and show can each call this, so several
        // 300 ms timers may be pending; when they fire, loadData's loading flag drops any call
        // made while a request is in flight.
        if (isResumed && isVisible && !dataLoaded) {
            addSubscription(bindToDestroy(rx.Observable.timer(300, TimeUnit.MILLISECONDS)).subscribe(rx.functions.Action1<Long> {
                loadData()
            }, ErrorAction()))
        }
    }

    fun loadData() {
        // Refresh and timer calls made during a request are dropped here; doAfterTerminate clears
        // the flag afterwards.
        if (loading) {
            return
        }
        loading = true

        addSubscription(bindToDestroy(ApiClient.getInstance().create(ApiService::class.java)
                .getTestDetail(null, store.getPartyId())
                .subscribeOn(rx.schedulers.Schedulers.io()))
                .doOnCompleted(rx.functions.Action0 {
                    // Set only on completion, so a stream that emits and then fails leaves
                    // dataLoaded false and later triggers load again.
                    dataLoaded = true
                })
                .doOnError(rx.functions.Action1<Throwable> {
                    dataLoaded = false
                })
                .doAfterTerminate(rx.functions.Action0 {
                    // Runs after both success and error, so the spinner stops and loading is
                    // cleared either way, which allows the next call.
                    refreshLayout?.isRefreshing = false
                    loading = false
                })
                .subscribe(rx.functions.Action1<PersonalityTestResult> {
                    // The new result replaces the previous one in the store; then title visibility
                    // and the list are refreshed from it.
                    store.setResult(it)
                    refreshTitleVisibility()
                    notifyAdapter()
                }, ErrorHandler2(this)))
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Only events carrying this fragment's objectId pass the filter, so other instances'
        // events do not change this store's selected type.
        addSubscription(bindToDestroy(EventBus.toObservable(TestResultTabSelectedEvent::class.java))
                .filter(rx.functions.Func1<TestResultTabSelectedEvent, Boolean> { objectId == it.objectId })
                .subscribe(rx.functions.Action1<TestResultTabSelectedEvent> {
                    store.setSelectedType(it?.type)
                    notifyAdapter()
                }, ErrorAction()))
    }

    override fun onShow() {
        super.onShow()
        scheduleLoad()
    }

    private fun notifyAdapter() {
        // Skipped once the view is destroyed and recyclerView is null, so late results or events
        // only update the store.
        if (recyclerView != null) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        refreshLayout = null
        recyclerView = null
    }

    companion object {
        /**
         * Stores the party id under the key that initData copies into the store.
         */
        fun newInstance(partyId: String?, pageName: String?): PersonalityTestsResultFragment {
            val fragment = PersonalityTestsResultFragment()
            val args = ArgumentsUtils.createArguments(pageName, null, null, null, null, null)
            args.putString("party-id", partyId)
            fragment.arguments = args
            return fragment
        }
    }

}
