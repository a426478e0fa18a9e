package com.dorveria.handshake.profile2

/**
 * 功能机构：基本资料编辑项
 * 基础的input key:value  ；有些有hint
 */
data class SimpleEditorItem(
    val id: Int,          // 标识ID
    val title: String,    // 页面可否修改的key的标题
    val toastText: String,
    val hint: String? = null,     //页面拿不到内容的时候的显示
    var content: String? = null,    // 内容
    val isDate: Boolean = false,
    val isEditable: Boolean = true,     // 是否可编辑
    val isRequired: Boolean = true,     // 是否是必填项
    var isPassed: Boolean = true      // 是否已审核通过
)
