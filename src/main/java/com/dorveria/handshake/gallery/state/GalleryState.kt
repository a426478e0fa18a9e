/*
 * Gson-named gallery state: the folder list, the images in each folder, the selected images and
 * the current folder, which defaults to an empty-named DirInfo. DirInfo defines no equals, so its
 * map keys match by instance.
 */
package com.dorveria.handshake.gallery.state

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.model.bus.ListMarker
import com.dorveria.handshake.gallery.model.DirInfo

class GalleryState: ListMarker {

    @SerializedName("default_dir_info")
    private val defaultDirInfo = DirInfo(name = "")

    @SerializedName("dir_info_list")
    private var dirInfoList: ArrayList<DirInfo>? = null

    @SerializedName("image_list_with_dir_info")
    private var imageListWithDirInfo: HashMap<DirInfo, ArrayList<String>?>? = null

    @SerializedName("image_list_selected")
    private var imageListSelected: ArrayList<String>? = null

    @SerializedName("cur_dir_info")
    private var curDirInfo: DirInfo = defaultDirInfo
}
