/*
 * Base fragment that shows the image of the first board entry in an ImageView. initData builds the
 * display options: the size is half of a dimension resource, and the stub is a colour drawable.
 * initView finds the image view and starts the board request on the io scheduler. The response
 * handler takes the first item's imageUrl and hands it to ImageLoader with those options.
 * Subclasses can read the options through the protected getter.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils as ImageOptionsFactory
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.mentorboardv1.Mentorboardv1NetManager
import com.dorveria.handshake.mentorboardv1.api.BoardApi
import com.dorveria.handshake.mentorboard.model.BoardResponse
import rx.functions.Action1
import rx.schedulers.Schedulers

abstract class BaseChatFragment : FDFragment() {

    //region 视图

    private var imageView: ImageView? = null

    //endregion

    //region Image Loader

    protected var imageOptions: DisplayImageOptions? = null
        private set

    //endregion

    private fun loadBoardImage() {
        val boardApi = Mentorboardv1NetManager.getInstance().getApi(BoardApi::class.java)
        val getBoardLandScapeObservable =
            boardApi.getBoard()
                .subscribeOn(Schedulers.io())

        // Errors go to ErrorAction; no observeOn is applied in this method.
        addSubscription(bindLifecycle(getBoardLandScapeObservable)
            .subscribe(Action1 { response: BoardResponse? ->
                // 只取第一条的图片
                val boardItem = response?.items?.firstOrNull()
                val imageUrl = boardItem?.imageUrl
                imageUrl?.also {
                    ImageLoader.getInstance().displayImage(it, imageView, imageOptions)
                }
            }, ErrorAction()))
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        imageView = findView(R.id.iv_board) as ImageView?

        loadBoardImage()
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        // 图片加载配置
        val imageSize = resources.getDimensionPixelOffset(R.dimen.height_volunteer_entrance) / 2
        // context!! throws if the fragment is not attached when initData runs.
        val highQualityDrawable = ContextCompat.getDrawable(context!!, R.color.applied_img_stub_portrait)
        imageOptions = ImageOptionsFactory.createOptions(imageSize, highQualityDrawable)
    }
}
