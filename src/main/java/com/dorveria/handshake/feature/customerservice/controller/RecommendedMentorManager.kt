/*
 * Keeps a local list of recommended mentor bindings, rebuilt from two preference entries, and
 * uploads it to the mentor service after a login event. attachActivity must run first: it stores
 * the activity weakly and fills the shared cachedMentorBindRels list. subscribeLoginEvent and the
 * upload both do nothing while no live activity is held. Each TitleBundleFlagArgs event on RxBus
 * triggers an upload when a user is logged in and the list is non-empty. A reply whose ok flag is
 * true clears the list, writes the empty list back to preferences and posts a ServiceConstants
 * event; failures are swallowed and the list stays for the next event.
 */
package com.dorveria.handshake.feature.customerservice.controller

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.mentorv1.Mentorv1NetManager
import com.dorveria.handshake.network.api3.MentorService
import com.dorveria.handshake.model6.ApiResult
import com.dorveria.handshake.model6.BindRelations
import com.dorveria.handshake.model6.MentorBinding
import com.dorveria.handshake.chat.service.ServiceConstants
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference
import java.util.ArrayList

object RecommendedMentorManager {

    /**
     * Returns the object itself, giving callers an INSTANCE accessor.
     */
    val INSTANCE: RecommendedMentorManager get() = this

    /**
     * Held weakly so this singleton does not keep a finished activity alive; every subscription is
     * added to this activity and bound to its lifecycle.
     */
    private var activityRef: WeakReference<GKActivity>? = null
    /**
     * Shared by attach, upload and the success handler; cleared on every attach and after a
     * successful upload.
     */
    private val cachedMentorBindRels = ArrayList<MentorBinding>()

    fun attachActivity(gkActivity: GKActivity) {
        activityRef = WeakReference(gkActivity)
        cachedMentorBindRels.clear()
        val mentorIds = loadMentorIdsFromCache()
        if (mentorIds != null && mentorIds.isNotEmpty()) {
            for (uid in mentorIds) {
                val mentorBind = MentorBinding()
                mentorBind.mentorUid = uid
                cachedMentorBindRels.add(mentorBind)
            }
        }
        val cachedMentorBindRelations = loadBindRelsFromCache()
        if (!cachedMentorBindRelations.isNullOrEmpty()) {
            if (mentorIds.isNullOrEmpty()) {
                // 没有缓存的导师id，直接使用缓存的绑定关系
                cachedMentorBindRels.addAll(cachedMentorBindRelations)
            } else {
                // When ids exist, relations are merged by mentorUid: ids [a, b] and relations [(a,
                // c1), (x, c2)] give [a with counselor c1, b with no counselor set, x with c2];
                // only the first entry with a matching uid receives the counselor.
                for (item in cachedMentorBindRelations) {
                    val existMentorBind = cachedMentorBindRels.firstOrNull { it.mentorUid == item.mentorUid }
                    if (existMentorBind != null) {
                        existMentorBind.counselorUid = item.counselorUid
                    } else {
                        cachedMentorBindRels.add(item)
                    }
                }
            }
        }
    }

    fun subscribeLoginEvent() {
        // Does nothing if attachActivity was never called or the activity is gone; errors on the
        // bus stream are ignored, and the subscription ends with the activity lifecycle.
        activityRef?.get()?.let { activity ->
            activity.addSubscription(activity.bindLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                    .subscribe(LoginEventAction, IgnoreThrowableAction()))
        }
    }

    private fun saveMentorBindRelations(mentorBinds: List<MentorBinding>) {
        val mentorBindRelationsJson = Gson().toJson(mentorBinds)
        PrefsStore.putString("local_recommended_mentor_bind_rel_list", mentorBindRelationsJson)
    }

    private fun loadBindRelsFromCache(): List<MentorBinding>? {
        var mentorBindRelations: List<MentorBinding>? = null
        // Any exception while reading or parsing leaves the result null, which attachActivity
        // treats like an empty cache.
        try {
            val json = PrefsStore.getString("local_recommended_mentor_bind_rel_list")
            mentorBindRelations = Gson().fromJson(json, object : TypeToken<List<MentorBinding>>() {

            }.type)
        } catch (ignore: Exception) {

        }

        return mentorBindRelations
    }

    private fun loadMentorIdsFromCache(): List<String>? {
        var mentorIdList: List<String>? = null
        try {
            val json = PrefsStore.getString("local_recommended_mentor_id_list")
            mentorIdList = Gson().fromJson(json, object : TypeToken<List<String>>() {

            }.type)
        } catch (ignore: Exception) {

        }

        return mentorIdList
    }

    /**
     * Runs the request on the io scheduler and reduces the reply to one Boolean through
     * ResponseOkFilter.
     */
    private fun postMentorBindRelations(mentorBindRels: List<MentorBinding?>?): Observable<Boolean> {
        val mentorService = Mentorv1NetManager.getInstance()
                .createService(MentorService::class.java)
        val bindRelations = BindRelations()
        bindRelations.setBindRels(mentorBindRels)
        return mentorService
                .bindRecommendedMentor(null, bindRelations)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(ResponseOkFilter)
    }

    private fun uploadMentorBindRelations() {
        // The cached list itself is sent, and BindResultAction clears that same list on success.
        if (UserSession.isLoggedIn() && !cachedMentorBindRels.isNullOrEmpty()) {
            activityRef?.get()?.let { activity ->
                activity.addSubscription(activity.bindLifecycle(postMentorBindRelations(cachedMentorBindRels))
                        .subscribe(BindResultAction, IgnoreThrowableAction()))
            }
        }
    }

    private object BindResultAction : Action1<Boolean> {
        override fun call(isSuccess: Boolean) {
            if (isSuccess) {
                cachedMentorBindRels.clear()
                // Saving right after clearing writes an empty JSON array under the bind-relation
                // key, so the next attach finds no stored relations.
                saveMentorBindRelations(cachedMentorBindRels)
                RxBus.post(ServiceConstants())
            }
        }

    }

    private object LoginEventAction : Action1<TitleBundleFlagArgs> {
        override fun call(args: TitleBundleFlagArgs?) {
            uploadMentorBindRelations()
        }

    }

    private object ResponseOkFilter : Func1<ApiResult?, Boolean> {
        override fun call(result: ApiResult?): Boolean {
            // A null result or an ok flag that is not true counts as failure, leaving the cached
            // list in place for the next login event.
            return result?.ok == true
        }

    }

}
