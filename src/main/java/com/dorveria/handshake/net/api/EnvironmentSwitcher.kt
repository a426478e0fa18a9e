/*
 * Maps an environment name to a set of nineteen base URLs, pushes them into twenty-two singleton
 * API clients and records them in PrefsStore under twenty-one keys. applyEnvironment runs three
 * fixed steps: a when over the name assigns every URL, then each client receives its URL through
 * getInstance().setBaseUrl, and last every URL is written to preferences. Several clients share
 * one URL, so changing a value in a branch moves every client that reads it. The object holds no
 * state of its own, and each call recomputes and reapplies the whole set.
 */
package com.dorveria.handshake.net.api

import com.dorveria.handshake.common.model.bus.PrefsStore

object EnvironmentSwitcher {
/**
 * Points every API client at the servers of the given environment and stores the chosen base URLs.
 *
 * @param environment
 * "apis-fd" (production)
 * "test"
 * "test-1"
 * "test-2"
 * "test-3"
 * anything else, null included, uses the default test servers
 */
fun applyEnvironment(environment: String?) {
    // These are declared without initialisers so the compiler checks definite assignment. Each
    // when branch must assign all nineteen exactly once, so a URL added here won't compile until
    // every branch sets it.
    val falconBoardBaseUrl: String
    val oldAuthV2BaseUrl: String
    val oldAuthV1BaseUrl: String
    val oldAuthBaseUrl: String
    val flashBusV2BaseUrl: String
    val flashBusV1BaseUrl: String
    val flashTalkV3BaseUrl: String
    val flashTalkV2BaseUrl: String
    val oldAuthProdBaseUrl: String
    val authV2BaseUrl: String
    val flashPurifierBaseUrl: String
    val paymentBaseUrl: String
    val mentorHornBaseUrl: String
    val mentorS1BaseUrl: String
    val mentorMeetBaseUrl: String
    val flashGiftBaseUrl: String
    val flexGateBaseUrl: String
    val flashReportBaseUrl: String
    val flashDateBaseUrl: String
    // Matching is by exact, case-sensitive string equality. Null, or a near miss such as "Test-1"
    // or "test1", takes the else branch.
    when (environment) {
        "apis-fd" -> {
            // Production uses https throughout. Names and paths don't line up one to one:
            // flashTalkV3BaseUrl holds the meet service's v2 path and flashTalkV2BaseUrl its v1
            // path. mentorS1BaseUrl and mentorMeetBaseUrl point at the whisper service's v2 and v3
            // paths.
            falconBoardBaseUrl = "https://apis-ff.corp.example/flash-board/v1/"
            oldAuthV1BaseUrl = "https://apis-ff.corp.example/flash-auth/v1/"
            oldAuthV2BaseUrl = "https://apis-ff.corp.example/flash-auth/v2/"
            flashBusV2BaseUrl = "https://apis-ff.corp.example/flash-bus/v2/"
            flashBusV1BaseUrl = "https://apis-ff.corp.example/flash-bus/v1/"
            flashTalkV3BaseUrl = "https://apis-falcon-meet.corp.example/v2/"
            flashTalkV2BaseUrl = "https://apis-falcon-meet.corp.example/v1/"
            oldAuthProdBaseUrl = "https://apis-falcon-bank.corp.example/v1/"
            authV2BaseUrl = "https://apis-falcon-bei.corp.example/v1/"
            // The purifier URL carries an app id segment in its path. The test branches use a
            // different segment and host but keep the same prod/v1 path.
            flashPurifierBaseUrl = "https://apis-ff.corp.example/labs-purifier-api/prod/v1/app/PURIFIER_APP_ID/"
            paymentBaseUrl = "https://apis.corp.example/apis/open/"
            mentorHornBaseUrl = "https://apis-ff.corp.example/flash-horn/v1/"
            mentorS1BaseUrl = "https://apis-ff.corp.example/flash-whisper/v2/"
            mentorMeetBaseUrl = "https://apis-ff.corp.example/flash-whisper/v3/"
            oldAuthBaseUrl = "https://apis-ff.corp.example/flash-auth/"
            flexGateBaseUrl = "https://apis-ff.corp.example/flash-coin-android/v1/"
            flashGiftBaseUrl = "https://apis-ff.corp.example/flash-gift/v1/"
            flashDateBaseUrl = "https://apis-ff.corp.example/flash-date/v1/"
            flashReportBaseUrl = "https://apis-ff.corp.example/flash-feed/v1/"
        }
        "test-2" -> {
            // test-2 and test-3 differ only in the numbered subdomain of the board, auth, meet,
            // bank, whisper, horn and bei hosts. The gift, date, coin, bus, feed, purifier and
            // payment URLs are the same in every non-production branch, including test-1, test and
            // else.
            falconBoardBaseUrl = "http://flash-board-test-ff.test1.corp-cn.example/v1/"
            oldAuthV1BaseUrl = "http://flash-auth-test-ff.test1.corp-cn.example/v1/"
            oldAuthV2BaseUrl = "http://flash-auth-test-ff.test1.corp-cn.example/v2/"
            flashTalkV2BaseUrl = "http://falcon-meet-test-ff.test1.corp-cn.example/v1/"
            flashTalkV3BaseUrl = "http://falcon-meet-test-ff.test1.corp-cn.example/v2/"
            oldAuthProdBaseUrl = "http://falcon-bank-test-ff.test1.corp-cn.example/v1/"
            mentorS1BaseUrl = "http://flash-whisper-test-ff.test1.corp-cn.example/v2/"
            mentorMeetBaseUrl = "http://flash-whisper-test-ff.test1.corp-cn.example/v3/"
            // Horn uses https in this branch and every other test branch, while the URLs around it
            // use http.
            mentorHornBaseUrl = "https://test-ff.test1.corp-cn.example/flash-horn/v1/"
            flashGiftBaseUrl = "http://flash-gift-test-ff.corp-cn.example/v1/"
            flashDateBaseUrl = "http://flash-date-test-ff.corp-cn.example/v1/"
            flexGateBaseUrl = "http://flash-coin-android-test-ff.corp-cn.example/v1/"
            flashBusV1BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v1/"
            flashBusV2BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v2/"
            flashPurifierBaseUrl = "http://test-ff.corp-labs.example/labs-purifier-api/prod/v1/app/PURIFIER_TEST_APP_ID/"
            flashReportBaseUrl = "http://flash-feed-test-ff.corp-cn.example/v1/"
            oldAuthBaseUrl = "http://flash-auth-test-ff.test1.corp-cn.example/"
            paymentBaseUrl = "http://apis.test.corp.example/apis/open/"
            authV2BaseUrl = "http://falcon-bei-test-ff.test1.corp-cn.example/v1/"
        }
        "test-3" -> {
            // Same layout as test-2 but with the other numbered subdomain; only the order of
            // assignment differs, and that changes nothing.
            falconBoardBaseUrl = "http://flash-board-test-ff.test2.corp-cn.example/v1/"
            oldAuthV1BaseUrl = "http://flash-auth-test-ff.test2.corp-cn.example/v1/"
            oldAuthV2BaseUrl = "http://flash-auth-test-ff.test2.corp-cn.example/v2/"
            flashTalkV2BaseUrl = "http://falcon-meet-test-ff.test2.corp-cn.example/v1/"
            flashTalkV3BaseUrl = "http://falcon-meet-test-ff.test2.corp-cn.example/v2/"
            oldAuthProdBaseUrl = "http://falcon-bank-test-ff.test2.corp-cn.example/v1/"
            mentorS1BaseUrl = "http://flash-whisper-test-ff.test2.corp-cn.example/v2/"
            mentorMeetBaseUrl = "http://flash-whisper-test-ff.test2.corp-cn.example/v3/"
            mentorHornBaseUrl = "https://test-ff.test2.corp-cn.example/flash-horn/v1/"
            flexGateBaseUrl = "http://flash-coin-android-test-ff.corp-cn.example/v1/"
            flashGiftBaseUrl = "http://flash-gift-test-ff.corp-cn.example/v1/"
            flashDateBaseUrl = "http://flash-date-test-ff.corp-cn.example/v1/"
            flashReportBaseUrl = "http://flash-feed-test-ff.corp-cn.example/v1/"
            oldAuthBaseUrl = "http://flash-auth-test-ff.test2.corp-cn.example/"
            paymentBaseUrl = "http://apis.test.corp.example/apis/open/"
            authV2BaseUrl = "http://falcon-bei-test-ff.test2.corp-cn.example/v1/"
            flashBusV2BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v2/"
            flashBusV1BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v1/"
            flashPurifierBaseUrl = "http://test-ff.corp-labs.example/labs-purifier-api/prod/v1/app/PURIFIER_TEST_APP_ID/"
        }
        "test-1" -> {
            // test-1 puts the seven environment-specific hosts on the unnumbered subdomain. The
            // seven shared URLs stay as in the other test branches.
            falconBoardBaseUrl = "http://flash-board-test-ff.corp-cn.example/v1/"
            oldAuthV1BaseUrl = "http://flash-auth-test-ff.corp-cn.example/v1/"
            oldAuthV2BaseUrl = "http://flash-auth-test-ff.corp-cn.example/v2/"
            flashTalkV2BaseUrl = "http://falcon-meet-test-ff.corp-cn.example/v1/"
            flashTalkV3BaseUrl = "http://falcon-meet-test-ff.corp-cn.example/v2/"
            oldAuthProdBaseUrl = "http://falcon-bank-test-ff.corp-cn.example/v1/"
            mentorS1BaseUrl = "http://flash-whisper-test-ff.corp-cn.example/v2/"
            mentorMeetBaseUrl = "http://flash-whisper-test-ff.corp-cn.example/v3/"
            mentorHornBaseUrl = "https://test-ff.corp-cn.example/flash-horn/v1/"
            flexGateBaseUrl = "http://flash-coin-android-test-ff.corp-cn.example/v1/"
            flashGiftBaseUrl = "http://flash-gift-test-ff.corp-cn.example/v1/"
            flashDateBaseUrl = "http://flash-date-test-ff.corp-cn.example/v1/"
            flashReportBaseUrl = "http://flash-feed-test-ff.corp-cn.example/v1/"
            oldAuthBaseUrl = "http://flash-auth-test-ff.corp-cn.example/"
            paymentBaseUrl = "http://apis.test.corp.example/apis/open/"
            authV2BaseUrl = "http://falcon-bei-test-ff.corp-cn.example/v1/"
            flashBusV2BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v2/"
            flashBusV1BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v1/"
            flashPurifierBaseUrl = "http://test-ff.corp-labs.example/labs-purifier-api/prod/v1/app/PURIFIER_TEST_APP_ID/"
        }
        "test" -> {
            // test moves the seven environment-specific hosts to a second domain. The seven shared
            // URLs stay where the other test branches have them.
            falconBoardBaseUrl = "http://flash-board-test-ff.corp-net.example/v1/"
            oldAuthV1BaseUrl = "http://flash-auth-test-ff.corp-net.example/v1/"
            oldAuthV2BaseUrl = "http://flash-auth-test-ff.corp-net.example/v2/"
            flashTalkV2BaseUrl = "http://falcon-meet-test-ff.corp-net.example/v1/"
            flashTalkV3BaseUrl = "http://falcon-meet-test-ff.corp-net.example/v2/"
            oldAuthProdBaseUrl = "http://falcon-bank-test-ff.corp-net.example/v1/"
            mentorS1BaseUrl = "http://flash-whisper-test-ff.corp-net.example/v2/"
            mentorMeetBaseUrl = "http://flash-whisper-test-ff.corp-net.example/v3/"
            mentorHornBaseUrl = "https://test-ff.corp-net.example/flash-horn/v1/"
            flexGateBaseUrl = "http://flash-coin-android-test-ff.corp-cn.example/v1/"
            flashGiftBaseUrl = "http://flash-gift-test-ff.corp-cn.example/v1/"
            flashDateBaseUrl = "http://flash-date-test-ff.corp-cn.example/v1/"
            flashReportBaseUrl = "http://flash-feed-test-ff.corp-cn.example/v1/"
            oldAuthBaseUrl = "http://flash-auth-test-ff.corp-net.example/"
            paymentBaseUrl = "http://apis.test.corp.example/apis/open/"
            authV2BaseUrl = "http://falcon-bei-test-ff.corp-net.example/v1/"
            flashBusV2BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v2/"
            flashBusV1BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v1/"
            flashPurifierBaseUrl = "http://test-ff.corp-labs.example/labs-purifier-api/prod/v1/app/PURIFIER_TEST_APP_ID/"
        }
        else -> {
            // The fallback matches the test branch in every value but the board URL, whose host
            // begins falcon-board where test's begins flash-board.
            falconBoardBaseUrl = "http://falcon-board-test-ff.corp-net.example/v1/"
            oldAuthV1BaseUrl = "http://flash-auth-test-ff.corp-net.example/v1/"
            oldAuthV2BaseUrl = "http://flash-auth-test-ff.corp-net.example/v2/"
            flashTalkV2BaseUrl = "http://falcon-meet-test-ff.corp-net.example/v1/"
            flashTalkV3BaseUrl = "http://falcon-meet-test-ff.corp-net.example/v2/"
            oldAuthProdBaseUrl = "http://falcon-bank-test-ff.corp-net.example/v1/"
            mentorS1BaseUrl = "http://flash-whisper-test-ff.corp-net.example/v2/"
            mentorMeetBaseUrl = "http://flash-whisper-test-ff.corp-net.example/v3/"
            mentorHornBaseUrl = "https://test-ff.corp-net.example/flash-horn/v1/"
            flexGateBaseUrl = "http://flash-coin-android-test-ff.corp-cn.example/v1/"
            flashGiftBaseUrl = "http://flash-gift-test-ff.corp-cn.example/v1/"
            flashDateBaseUrl = "http://flash-date-test-ff.corp-cn.example/v1/"
            flashReportBaseUrl = "http://flash-feed-test-ff.corp-cn.example/v1/"
            oldAuthBaseUrl = "http://flash-auth-test-ff.corp-net.example/"
            paymentBaseUrl = "http://apis.test.corp.example/apis/open/"
            authV2BaseUrl = "http://falcon-bei-test-ff.corp-net.example/v1/"
            flashBusV2BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v2/"
            flashBusV1BaseUrl = "http://flash-bus-test-ff.corp-cn.example/v1/"
            flashPurifierBaseUrl = "http://test-ff.corp-labs.example/labs-purifier-api/prod/v1/app/PURIFIER_TEST_APP_ID/"
        }
    }

    // These URLs are set exactly as given; unlike NetworkInitializer's oauth line, none go through
    // serverUrl.
    com.dorveria.handshake.feature.oauth.RetrofitClient.getInstance().setBaseUrl(oldAuthBaseUrl)
    // oldAuthV1BaseUrl feeds both this client and mentorv1, and oldAuthV2BaseUrl feeds
    // mentorauthv2 and mentorv2, so each pair always points at the same server.
    com.dorveria.handshake.mentorauthv1.ApiClient.getInstance().setBaseUrl(oldAuthV1BaseUrl)
    com.dorveria.handshake.mentorauthv2.ApiClient.getInstance().setBaseUrl(oldAuthV2BaseUrl)
    com.dorveria.handshake.boards.BoardsClient.getInstance().setBaseUrl(falconBoardBaseUrl)
    com.dorveria.handshake.mentorv1.ApiClient.getInstance().setBaseUrl(oldAuthV1BaseUrl)
    com.dorveria.handshake.mentorv2.RetrofitManager.getInstance().setBaseUrl(oldAuthV2BaseUrl)

    // meet
    com.dorveria.handshake.meetv1.ApiClient.getInstance().setBaseUrl(flashTalkV2BaseUrl)
    com.dorveria.handshake.meetv2.ApiClient.getInstance().setBaseUrl(flashTalkV3BaseUrl)

    com.dorveria.handshake.bank.RetrofitHolder.getInstance().setBaseUrl(oldAuthProdBaseUrl)
    com.dorveria.handshake.bei.ApiClient.getInstance().setBaseUrl(authV2BaseUrl)

    // mentor api
    com.dorveria.handshake.notice.NoticeClient.getInstance().setBaseUrl(mentorHornBaseUrl)
    com.dorveria.handshake.payment.PaymentApiClient.getInstance().setBaseUrl(paymentBaseUrl)
    // mentorS1BaseUrl serves both this client and friends two lines down; mentorMeetBaseUrl goes
    // to flashtalkv3.
    com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setBaseUrl(mentorS1BaseUrl)
    com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setBaseUrl(mentorMeetBaseUrl)
    com.dorveria.handshake.friends.RetrofitManager.getInstance().setBaseUrl(mentorS1BaseUrl)

    com.dorveria.handshake.purifier.ApiClient.getInstance().setBaseUrl(flashPurifierBaseUrl)
    com.dorveria.handshake.flashbusv1.ApiClient.getInstance().setBaseUrl(flashBusV1BaseUrl)
    com.dorveria.handshake.flashbusv2.RetrofitManager.getInstance().setBaseUrl(flashBusV2BaseUrl)
    // The wallet client takes flexGateBaseUrl, which is the flash-coin-android path in production.
    com.dorveria.handshake.wallet.WalletClient.getInstance().setBaseUrl(flexGateBaseUrl)
    com.dorveria.handshake.gift.GiftClient.getInstance().setBaseUrl(flashGiftBaseUrl)
    com.dorveria.handshake.flashdate.ApiClient.getInstance().setBaseUrl(flashDateBaseUrl)
    com.dorveria.handshake.flashfeed.RetrofitManager.getInstance().setBaseUrl(flashReportBaseUrl)

    // PrefsStore is an object, so prefs is only a shorter name for it. The writes start only after
    // every client has its URL.
    val prefs = PrefsStore
    prefs.putString("current_auth_base_url", oldAuthBaseUrl)
    prefs.putString("current_mentor_auth_v1_base_url", oldAuthV1BaseUrl)
    prefs.putString("current_mentor_auth_v2_base_url", oldAuthV2BaseUrl)
    prefs.putString("current_mentor_board_v1_base_url", falconBoardBaseUrl)

    // These two keys repeat the values already stored under the mentor auth v1 and v2 keys, just
    // as their clients share URLs.
    prefs.putString("current_mentor_v1_base_url", oldAuthV1BaseUrl)
    prefs.putString("current_mentor_v2_base_url", oldAuthV2BaseUrl)

    prefs.putString("current_mentor_meet_v1_base_url", flashTalkV2BaseUrl)
    prefs.putString("current_mentor_meet_v2_base_url", flashTalkV3BaseUrl)

    prefs.putString("current_mentor_bank_v1_base_url", oldAuthProdBaseUrl)
    prefs.putString("current_mentor_bei_v1_base_url", authV2BaseUrl)
    prefs.putString("current_mentor_horn_v1_base_url", mentorHornBaseUrl)
    // This key stores paymentBaseUrl, so code that reads it gets the payment URL.
    prefs.putString("current_mentor_old_base_url", paymentBaseUrl)

    // friends has no key of its own; its URL is the one stored under this flash talk v2 key.
    prefs.putString("current_mentor_flash_talk_v2_base_url", mentorS1BaseUrl)
    prefs.putString("current_mentor_flash_talk_v3_base_url", mentorMeetBaseUrl)
    prefs.putString("current_mentor_flash_talk_purifier_base_url", flashPurifierBaseUrl)
    // From here on the keys use the current_handshake_ prefix instead of current_mentor_, so
    // readers must use these exact key strings.
    prefs.putString("current_handshake_flash_bus_v1_base_url", flashBusV1BaseUrl)
    prefs.putString("current_handshake_flash_bus_v2_base_url", flashBusV2BaseUrl)
    prefs.putString("current_handshake_coin_v1_base_url", flexGateBaseUrl)
    prefs.putString("current_handshake_gift_v1_base_url", flashGiftBaseUrl)
    prefs.putString("current_handshake_flash_date_v1_base_url", flashDateBaseUrl)
    // This is the last of the twenty-one writes. All nineteen URLs are now stored, two of them
    // under two keys each.
    prefs.putString("current_handshake_flash_feed_v1_base_url", flashReportBaseUrl)
}
}
