package com.dorveria.handshake.capture.switchmap

import android.view.ViewGroup
import com.dorveria.handshake.R
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.common.adapter.BaseDataAdapter
import com.dorveria.handshake.common.html.LayoutUtils as LayoutInflaterUtils
import com.dorveria.handshake.feature.image.view.viewholder.DirInfoViewHolder
import com.dorveria.handshake.gallery.model.DirInfo
import com.dorveria.handshake.tracking.SensorsEventParams

/**
 * Adapter that binds a list of DirInfo dir info.
 */
class DirInfoAdapter(
    private val pageId: Int?,
    private val dirInfo: DirInfo?,
    dataListDataHelper: ListModel<DirInfo>,
    saAppViewScreenHelper: SensorsEventParams
) : BaseDataAdapter<DirInfo, DirInfoViewHolder>(dataListDataHelper, saAppViewScreenHelper) {

    /**
     * Every row gets the same dirInfo given to the adapter, alongside its own DirInfo.
     */
    override fun onBindViewHolder(holder: DirInfoViewHolder, position: Int) {
        holder.bind(
            dirInfo = items[position].value,
            selectedDir = dirInfo
        )
    }

    /**
     * The view type is ignored and every row uses item_dir_info. A null pageId is passed
     * through unchanged.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirInfoViewHolder {
        val view = LayoutInflaterUtils.inflate3(R.layout.item_dir_info, parent)
        return DirInfoViewHolder(
            pageId = pageId,
            itemView = view
        )
    }
}
