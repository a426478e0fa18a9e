/*
 * Holds the scanned folder map, the folder being shown, the selected image paths with their count
 * as LiveData, and the selection limits. The map comes from setDirMap. The current folder falls
 * back to the map's first key until selectDir picks one. The count is posted only when a selection
 * change adds or removes a path.
 */
package com.dorveria.handshake.gallery.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 *
 * @Description 缓存信息
 */
class GalleryViewModel: ViewModel() {
    // 图片目录
    private var dirMap: LinkedHashMap<DirKey, MutableList<ImageUrl>>? = null
    // 当前展示的文件夹
    private var currentDirKey: DirKey? = null
    // 当前选择的图片
    private var selectedPaths: MutableSet<String> = linkedSetOf()
    // 图片最大选择数
    private var maxSelect: Int? = null
    // 图片最小选择数
    private var minCount: Int? = null
    // 被选中的总数
    private val selectedCount = MutableLiveData<Int>(0)

    fun setDirMap(dirMap: LinkedHashMap<DirKey, MutableList<ImageUrl>>?) {
        this.dirMap = dirMap
    }

    fun setSelectedPaths(value: MutableSet<String>) {
        selectedPaths = value
        selectedCount.setValue(value.size)
    }

    /**
     * Selecting a url that is already selected, or deselecting one that is not, posts nothing.
     * LiveData's setValue must run on the main thread.
     */
    fun setSelected(url: String, selected: Boolean) {
        if (selected) {
            if (!selectedPaths.contains(url)) {
                selectedPaths.add(url)
                selectedCount.setValue(selectedPaths.size)
            }
        } else {
            if (selectedPaths.contains(url)) {
                selectedPaths.remove(url)
                selectedCount.setValue(selectedPaths.size)
            }
        }
    }

    /**
     * Matches by name only, through DirKey.equals. Returns false and keeps the current folder when
     * the map is null or has no key with that name.
     */
    fun selectDir(dirInfo: DirInfo): Boolean {
        val dirKey = dirInfo.toDirKey()
        if (dirMap?.containsKey(dirKey) == true) {
            currentDirKey = dirKey
            return true
        }
        return false
    }

    fun setMaxSelect(maxSelect: Int?) {
        this.maxSelect = maxSelect
    }

    fun setMinCount(minCount: Int?) {
        this.minCount = minCount
    }

    fun getMaxSelect(): Int? {
        return maxSelect
    }

    fun getMaxSelectOrDefault(): Int {
        // A null maximum means no limit and is reported as Int.MAX_VALUE.
        return maxSelect ?: Int.MAX_VALUE
    }

    fun getMinCount(): Int? {
        return minCount
    }

    /**
     * Returns null when no map is set; otherwise returns one DirInfo per key in insertion order,
     * and the list can be empty.
     */
    fun getDirInfoList(): ArrayList<DirInfo>? {
        var dirInfoList: ArrayList<DirInfo>? = null
        dirMap?.keys?.let {
            dirInfoList = arrayListOf()
            it.forEach {key ->
                dirInfoList?.add(key.toDirInfo())
            }
        }
        return dirInfoList
    }

    fun getSelectedPaths(): Set<String> {
        return selectedPaths
    }

    fun getSelectedCount(): Int {
        return selectedCount.getValue() ?: 0
    }

    fun getSelectedCountLiveData(): MutableLiveData<Int> {
        return selectedCount
    }

    fun getCurrentDirKey(): DirKey? {
        return currentDirKey ?: dirMap?.keys?.firstOrNull()
    }

    fun getCurrentDirInfo(): DirInfo? {
        return getCurrentDirKey()?.toDirInfo()
    }

    fun getCurrentImages(): List<ImageUrl> = getCurrentDirKey()?.let { dirMap?.get(it) } ?: emptyList()

    /**
     * True only when the current key is the empty-named all-images key; false when there is no key
     * at all.
     */
    fun isCurrentDirEmpty() = getCurrentDirKey()?.isEmpty() ?: false

    fun clear() {
        dirMap = null
        currentDirKey = null
        selectedPaths.clear()
    }
}
