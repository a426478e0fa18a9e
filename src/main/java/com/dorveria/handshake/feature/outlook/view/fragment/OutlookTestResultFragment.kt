/*
 * Shows a test result and, after a board lookup, a suggested masked ball to join. The test answer
 * and a list of matched persons arrive as JSON strings in the arguments written by newInstance;
 * initData parses them, and onViewReady binds them to the title, image and tag list. On a resume
 * before any successful load, the fragment fetches the open board and MatchedListMapper turns its
 * first entry's guid into a masked-ball list. bindMatchedPerson then shows the first entry and
 * stores it in matchedPerson. The action button reads that field when clicked: it opens the group
 * detail if there is a match and otherwise posts GoHomeEvent on the bus.
 */
package com.dorveria.handshake.feature.outlook.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.SensorsTracker as AnalyticsTracker
import com.dorveria.handshake.module.base.helper.ErrorHandler2
import com.dorveria.handshake.analytics.bundle.SensorsBundles as ArgumentsUtils
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.resource.holder.ResIdHolder as GoHomeEvent
import com.dorveria.handshake.biz.outlook.data.event.OpenPersonalityTestsEvent
import com.dorveria.handshake.biz.outlook.view.adapter.ResultItemAdapter
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.helper.data.DataHelper
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.maskedball.model.datasource.GroupDetailRepository
import com.dorveria.handshake.feature.maskedball.view.fragment.MaskedBallGroupDetailFragment
import com.dorveria.handshake.feature.maskedball.view.viewholder.HomeSignUpMaskedBallItemViewHolder
import com.dorveria.handshake.model5.RecommendTopic as MaskedBall
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.OPENBOARDApi
import com.dorveria.handshake.mentorboardv1.model.ApiResponse
import com.dorveria.handshake.mentorboardv1.model.BoardEntry
import com.dorveria.handshake.model5.MatchProgress as PersonItem
import com.dorveria.handshake.outlookapi.model.TestAnswer
import java.util.HashMap

class OutlookTestResultFragment : FDFragment() {

    private var testTitleView: TextView? = null
    private var imageView: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var matchedTitleView: TextView? = null
    private var matchedPersonView: View? = null
    private var actionButton: TextView? = null

    /**
     * Parsed from the arguments in initData. It stays null if the JSON is missing or fails to
     * parse, and every use below reads it null-safely.
     */
    private var testResult: TestAnswer? = null
    /**
     * Source for the tag list built by buildItemList; if it is null, that list is empty.
     */
    private var matchedPersons: List<PersonItem>? = null

    private var imageOptions: DisplayImageOptions? = null
    private var resultGroup: Group? = null
    /**
     * Set when the matched-list request emits and cleared on error, so onResume keeps retrying the
     * request on each resume until one load succeeds.
     */
    private var loaded = false

    /**
     * First masked ball from the latest load, or null; the action button reads it at click time to
     * choose between opening the group detail and posting GoHomeEvent.
     */
    private var matchedPerson: MaskedBall? = null

    override fun getLayoutId(): Int = R.layout.fragment_outlook_test_result

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Each value is parsed in its own try, so a bad title string does not lose the person list
        // and the reverse; a failure only logs and leaves that field null, and Gson turns a stored
        // JSON "null" back into null.
        arguments?.let {
            try {
                testResult = Gson().fromJson<TestAnswer>(it.getString("test_title"), object : TypeToken<TestAnswer>() {}.type)
            } catch (e: Exception) {
                Logger.e("OutlookTestResultFragment", e.message)
            }

            try {
                matchedPersons = Gson().fromJson<List<PersonItem>>(it.getString("matched_person_list"), object : TypeToken<List<PersonItem>>() {}.type)
            } catch (e: Exception) {
                Logger.e("OutlookTestResultFragment", e.message)
            }
        }

        // Options are built once here from the drawable and passed to ImageLoader when the image
        // view is bound.
        imageOptions = ImageOptionsFactory.createOptions(ResourcesCompat.getDrawable(resources, R.drawable.bg_rect_c6c6c6_ffffff_4_solid, null))
        screenViewHelper.setScreenName("三观测试结果")
        screenViewHelper.setScreenTitle(testResult?.getTitle())
        screenViewHelper.refreshProperties()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        testTitleView = findView(R.id.text_view_title)
        testTitleView?.text = testResult?.getTitle()

        imageView = findView(R.id.image_view)
        imageView?.let {
            ImageLoader.getInstance().displayImage(testResult?.getImage(), it, imageOptions)
        }

        recyclerView = findView(R.id.recycler_view_tags)
        recyclerView?.let {
            val itemList = buildItemList()
            val itemAdapter = ResultItemAdapter(true, itemList, screenViewHelper)
            it.adapter = itemAdapter
        }

        actionButton = findView(R.id.action_button)
        AnalyticsTracker.trackViewClick(actionButton, screenViewHelper, hashMapOf<String, Any>("element_content" to "返回"))
        actionButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(id: Int, view: View?) {
                // matchedPerson is read at click time, not when the listener is set, so the result
                // follows whatever the latest load stored.
                if (matchedPerson != null) {
                    val serverId = matchedPerson?.getName()
                    // A match with a null or empty name makes the click do nothing instead of
                    // opening the detail with an empty id.
                    if (serverId.isNullOrEmpty().not()) {
                        val fragment = MaskedBallGroupDetailFragment.newInstance(serverId!!, sectionId = "worldview_test_result")
                        fragment.start()
                    }
                } else {
                    EventBus.post(GoHomeEvent())
                }
            }
        })

        matchedTitleView = findView(R.id.match_title_view)
        matchedPersonView = findView(R.id.match_view)

        // Retry always records the click, but OpenPersonalityTestsEvent is posted with the
        // parent's objectId only when the parent fragment is an FDFragment.
        findView<TextView>(R.id.reset_button)?.setOnClickListener(object : GKOnClickListener() {
            override fun onClicked(id: Int, view: View?) {
                reportRetry()
                (parentFragment as? FDFragment)?.run {
                    EventBus.post(OpenPersonalityTestsEvent(objectId))
                }
            }

        })

        resultGroup = findView(R.id.group)
    }

    override fun onResume() {
        super.onResume()
        // Pipeline: the board request runs on the io scheduler, flatMap maps it through
        // MatchedListMapper to a masked-ball list, bindMatchedPerson receives the list, and
        // ErrorHandler2 receives any failure.
        if (!loaded) {
            addSubscription(bindToDestroy(fetchMatchedList()
                    .flatMap(MatchedListMapper.instance))
                    .doOnNext(rx.functions.Action1<List<MaskedBall>> { loaded = true })
                    .doOnError(rx.functions.Action1<Throwable> {
                        // On failure, loaded stays false so the next resume retries, and the
                        // button gets the same text as the no-match case.
                        loaded = false
                        actionButton?.setText("去首页")
                    })
                    .doAfterTerminate(rx.functions.Action0 {
                        // Runs after both success and error, so the result group becomes visible
                        // either way.
                        resultGroup?.visibility = View.VISIBLE
                    })
                    .subscribe(rx.functions.Action1<List<MaskedBall>> {
                        bindMatchedPerson(it)
                    }, ErrorHandler2(this)))
        }
    }

    /**
     * Only the first element is used. A null or empty list hides the match title and view, sets
     * the no-match button text, and sets matchedPerson to null so that clicks post GoHomeEvent.
     */
    private fun bindMatchedPerson(persons: List<MaskedBall>?) {
        val person = persons?.firstOrNull()
        matchedPerson = person
        if (person != null) {
            matchedTitleView?.visibility = View.VISIBLE
            matchedPersonView?.run {
                visibility = View.VISIBLE
                // A new view holder wraps the existing match view on each bind and fills it from
                // the person.
                HomeSignUpMaskedBallItemViewHolder(this)
                        .updateView(person, R.color.transparent, "worldview_test_result")
            }
            actionButton?.setText("去报名")
        } else {
            matchedTitleView?.visibility = View.GONE
            matchedPersonView?.visibility = View.GONE
            actionButton?.setText("去首页")
        }
    }

    private fun reportRetry() {
        val params = HashMap<String, Any>()
        params["element_content"] = "重新测试"
        AnalyticsTracker.trackClick(screenViewHelper, params)
    }

    /**
     * subscribeOn moves the board request onto Schedulers.io.
     */
    private fun fetchMatchedList(): rx.Observable<ApiResponse<BoardEntry>> {
        return Mentorboardv1NetManager.getInstance().create(OPENBOARDApi::class.java).getOpenBoard().subscribeOn(rx.schedulers.Schedulers.io())
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        testTitleView = null
        imageView = null
        recyclerView = null
        matchedTitleView = null
        matchedPersonView = null
        actionButton = null
    }

    /**
     * Copies matchedPersons with toList into a new DataHelper; a null list gives an empty helper.
     */
    private fun buildItemList(): DataHelper<PersonItem> {
        val result = DataHelper<PersonItem>()
        matchedPersons?.let {
            result.setData(it.toList())
        }
        return result
    }

    // Loads the masked balls of the first board entry, or emits null when it has no guid.
    private class MatchedListMapper : rx.functions.Func1<ApiResponse<BoardEntry>, rx.Observable<out List<MaskedBall>>> {

        /**
         * Example: if the first item's guid is "b1", the result is fetchMaskedBallList for board
         * "b1". A null response, no items or a null or empty guid emit one null list, which
         * bindMatchedPerson treats as no match.
         */
        override fun call(t: ApiResponse<BoardEntry>?): rx.Observable<out List<MaskedBall>> {
            val guid = t?.getItems()?.firstOrNull()?.getGuid()
            return if (guid.isNullOrEmpty()) {
                rx.Observable.just<List<MaskedBall>>(null as List<MaskedBall>?)
            } else {
                GroupDetailRepository.fetchMaskedBallList(boardId = guid!!)
            }
        }

        companion object {
            /**
             * A single shared, stateless instance serves every load.
             */
            val instance = MatchedListMapper()
        }
    }

    companion object {
        /**
         * Writes both values as Gson JSON under the keys that initData reads back, so these key
         * strings must match there; a null title or list is stored as JSON "null".
         */
        fun newInstance(title: TestAnswer?, persons: List<PersonItem>?, pageName: String?): OutlookTestResultFragment {
            val fragment = OutlookTestResultFragment()
            val args = ArgumentsUtils.createArguments(pageName, null, null, null, null, null)
            val gson = Gson()
            args.putString("test_title", gson.toJson(title))
            args.putString("matched_person_list", gson.toJson(persons))
            fragment.arguments = args
            return fragment
        }
    }

}
