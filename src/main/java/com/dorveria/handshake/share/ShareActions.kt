/*
 * Carries out the share item the user picked, chosen by its id in handleShare. The actions are
 * sharing to a WeChat friend or moment, copying a link or news text to the clipboard, or opening a
 * report dialog. After the action, handleShare sends an analytics event when SquareShareHelper
 * returns a label for the id. Each private helper uses the fragment for its context, resources,
 * hashId or toasts.
 */
package com.dorveria.handshake.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.square.view.dialog.SquareReportDialog
import com.dorveria.handshake.square.model.SquareShareHelper
import com.dorveria.handshake.wechat.WeixinHelper
import com.dorveria.third.sensorsanalytics.SensorsAnalytics

fun handleShare(fragment: FDFragment?, shareItemId: String, share: ShareInfo) {
    val shareContent = share.content
    // Actions other than "news_copy" and "news_report" need share content with a target URL.
    // Nothing is tracked when they lack it.
    val isNewsAction = shareItemId == "news_copy" || shareItemId == "news_report"
    // A null fragment ends the call for every id, news ones included, so no action or tracking
    // happens.
    if (fragment == null ||
        (!isNewsAction && (shareContent == null || shareContent.targetUrl.isNullOrEmpty()))) {
        return
    }

    when (shareItemId) {
        "wechat_moment" -> {
            // shareContent is non-null here because the guard has already returned for non-news
            // ids that lack it.
            shareToWechatMoment(fragment, shareContent!!)
        }
        "wechat_single_message" -> {
            shareToWechatFriend(fragment, shareContent!!)
        }
        "copy_url" -> {
            val clipboard =
                fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                val clip = ClipData.newPlainText("Text", shareContent!!.targetUrl)
                clipboard.setPrimaryClip(clip)
                fragment.showShortToast("已拷贝帖子链接到剪贴板")
            }
        }
        "news_copy" -> {
            copyNewsContent(fragment, share.actionsInfo)
        }
        "news_report" -> {
            openSquareReport(fragment, share.actionsInfo?.reportInfo)
        }
    }
    // Tracking runs whenever a label exists, even if the clipboard was unavailable, the report
    // parameters were rejected or the id matched no branch.
    SquareShareHelper.shareItemLabel(shareItemId)?.let { shareSource ->
        trackShare(shareSource, share.dataRecord)
    }
}

/**
 * Without a thumbnail URL, a bundled drawable is decoded as the preview. The fragment's hashId is
 * passed along with the share.
 */
private fun shareToWechatFriend(fragment: FDFragment, shareContent: ShareContent) {
    val id = fragment.hashId
    if (shareContent.thumbUrl.isNullOrEmpty()) {
        val bitmap = BitmapFactory.decodeResource(fragment.resources, R.drawable.dynamic_share_default_rounded)
        WeixinHelper.getInstance().shareWebpage(
            shareContent.targetUrl, shareContent.wxTitle, shareContent.wxDescription, bitmap, false, id)
    } else {
        WeixinHelper.getInstance().shareWebpageFromUrl(
            shareContent.targetUrl, shareContent.wxTitle, shareContent.wxDescription, shareContent.thumbUrl, false, id)
    }
}

/**
 * Sends wxMoment as both title and description, and passes true where the friend share passes
 * false.
 */
private fun shareToWechatMoment(fragment: FDFragment, shareContent: ShareContent) {
    val id = fragment.hashId
    if (shareContent.thumbUrl.isNullOrEmpty()) {
        val bitmap = BitmapFactory.decodeResource(fragment.resources, R.drawable.dynamic_share_default_rounded)
        WeixinHelper.getInstance().shareWebpage(
            shareContent.targetUrl, shareContent.wxMoment, shareContent.wxMoment, bitmap, true, id)
    } else {
        WeixinHelper.getInstance().shareWebpageFromUrl(
            shareContent.targetUrl, shareContent.wxMoment, shareContent.wxMoment, shareContent.thumbUrl, true, id)
    }
}

private fun openSquareReport(fragment: FDFragment?, reportInfo: ReportInfo?) {
    val targetId = reportInfo?.targetId
    val targetType = reportInfo?.targetType
    // Both targetId and targetType must be non-empty; otherwise a toast is shown instead of the
    // dialog.
    if (!targetId.isNullOrEmpty() && !targetType.isNullOrEmpty()) {
        SquareReportDialog.newInstance(targetId, targetType).show()
    } else {
        fragment?.showShortToast("参数不合法")
    }
}

private fun copyNewsContent(fragment: FDFragment, newsContent: NewsReportContent?) {
    val content = newsContent?.content
    // Missing or empty news text shows a toast and copies nothing.
    if (content.isNullOrEmpty()) {
        fragment.showShortToast("参数不合法")
        return
    }
    val clipboard =
        fragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    if (clipboard != null) {
        val clip = ClipData.newPlainText("Text", content)
        clipboard.setPrimaryClip(clip)
        fragment.showShortToast("已拷贝到剪贴板")
    }
}

private fun trackShare(shareSource: String, dataRecord: HashMap<String, Any>?) {
    val sensorsAnalytics = SensorsAnalytics.getInstance()
    val properties = HashMap<String, Any?>()
    properties["share_source"] = shareSource
    // dataRecord is merged after share_source, so a share_source key inside dataRecord replaces
    // the label.
    dataRecord?.let { properties.putAll(it) }
    sensorsAnalytics.track2("appWebShare", properties)
}
