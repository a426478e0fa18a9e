/*
 * Lets the user enter a focus goal, pick a duration and create a timed task in a study room.
 * onReadArguments sets roomId and attaches a heartbeat observer. onResume loads the duration
 * options into taskList, and refreshButton labels saveButton from the entry at selectedIndex.
 * Tapping saveButton opens a picker whose choice updates selectedIndex and the label. Tapping
 * closeButton runs setupCloseButton, which checks the text and the button tag before createTask
 * sends the request; on an ok reply it posts a RoomIdHolder event, stores the text as a draft,
 * tracks the event and goes back.
 */
package com.dorveria.handshake.feature.studyroom.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.studyroom.controller.StudyRoomHeartbeatHelper
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.app.purifier.helper.PurifierHelper
import com.dorveria.handshake.app.studyroom.data.DurationItem
import com.dorveria.handshake.app.studyroom.data.DurationSource
import com.dorveria.handshake.room.RoomIdHolder
import rx.functions.Action0
import rx.functions.Action1

class EditSRTaskFragment : FDFragment() {

    /**
     * Set by newInstance or restored from the "room_id_key" argument that onSaveState writes;
     * createTask returns early while it is null.
     */
    private var roomId: String? = null

    //region 对UI的引用
    private var contentView: TextView? = null
    private var saveButton: Button? = null
    //endregion

    private var taskList: List<DurationItem>? = null // 最长时间列表数据
    /**
     * Both flags are cleared in doAfterTerminate, so they reset after success or error; until then
     * they block a second load from onResume and a second create from repeated taps.
     */
    private var retrieving = false
    private var creating = false
    /**
     * Index into taskList; because setupBackButton uses getOrNull, a list with fewer than four
     * options leaves the button with a null tag and label, and saving then stops silently.
     */
    private var selectedIndex = 3 // 默认有第一列数据选中第4位

    override fun getLayoutId(): Int {
        return R.layout.frg_edit_sr_task
    }

    override fun shouldShowCloseButton(): Boolean {
        return false
    }

    override fun onReadArguments(arguments: Bundle?) {
        super.onReadArguments(arguments)
        arguments?.getString("room_id_key")?.let {
            roomId = it
        }

        // 有心跳的工具类
        lifecycle.addObserver(StudyRoomHeartbeatHelper(this@EditSRTaskFragment.roomId))
    }

    // 【初始化】
    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        // 分割线不可见
        setDividerVisibility(View.GONE)
        // 内容
        contentView = (findViewById(R.id.content_view) as TextView?)
        // 已经输入过的内容，再显示上
        PrefsStore.getString("sr_task_content_record")?.let {
            contentView?.text = it
        }

        // This button only opens the picker. Its tag carries the chosen minutes value, which
        // setupCloseButton reads back.
        saveButton = findViewById(R.id.save_button) as Button?
        saveButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(id: Int, view: View?) {
                showTimePicker()
            }
        })

        val closeButton = findViewById(R.id.close_button) as Button?
        closeButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClick(id: Int, view: View?) {
                setupCloseButton()
            }
        })
    }

    // “保存”按钮
    private fun setupCloseButton() {
        val description = contentView?.text?.toString()
        // A null text gives null != false, which is true, so it counts as empty, just like a blank
        // or whitespace-only goal.
        if (description?.trim()?.isEmpty() != false) {
            showShortToast("请输入专注目标")
            return
        }
        if (PurifierHelper.getLevel(description) != "normal") {
            showShortToast("您修改的信息中包含敏感词，保存失败")
            return
        }
        // A tag that is not an Int, such as null before the options load, becomes -1, and the
        // method then returns without a toast.
        val second = (saveButton?.tag as? Int) ?: -1
        if (second <= 0) {
            return
        }
        createTask(description!!, second)
    }

    /**
     * Copies the chosen option's minutes into the tag and shows its formatLabel() followed by 之后;
     * with no option at selectedIndex, both the tag and the text become null.
     */
    private fun setupBackButton() {
        // 获取最长时间
        val durationModel = this.taskList?.getOrNull(selectedIndex)
        // 设置“时间”按钮的文字、
        saveButton?.let {
            it.tag = durationModel?.minutes
            it.text = durationModel?.let { model -> "${model.formatLabel()}之后" }
        }
    }

    private fun saveDraft(s: String) {
        PrefsStore.putString("sr_task_content_record", s)
    }

    // 弹出“选择器”
    private fun showTimePicker() {

        // Hides the soft keyboard first so it does not sit over the picker dialog.
        KeyboardUtils.hideKeyboardFromActivity(activity)

        // Before the options have loaded, a tap does nothing.
        taskList?.let {

            // 第三方 “选择器”
            val pickerView = OptionsPickerBuilder(
                context
            ) { options1, option2, options3, v -> selectIndex(options1) }
            pickerView.isDialog(true)
            pickerView.setTitleText("专注时间选择")
            pickerView.setTitleColor(Color.BLACK)
            pickerView.setTextColorCenter(Color.BLACK)
            pickerView.setContentTextSize(20)
            val picker: OptionsPickerView<DurationItem> = pickerView.build()

            // 把最长时间数据源放到选择器中
            picker.setPicker(it)
            // 默认选中哪一个最长时间
            picker.setSelectOptions(selectedIndex)
            picker.show()
        }
    }

    private fun refreshButton() {
        setupBackButton()
    }

    private fun selectIndex(option1: Int) {
        selectedIndex = option1
        refreshButton()
    }

    override fun onResume() {
        super.onResume()

        // Loads only when no request is running and the list is null or empty, so a later resume
        // retries after a failed load but not after a successful one.
        if (!retrieving && this.taskList.isNullOrEmpty()) {
            retrieving = true

            addSubscription(bindToLifecycle(DurationSource.observeDurationOptions())
                    .doAfterTerminate(Action0 { retrieving = false })
                    .subscribe(Action1 {
                        taskList = it
                        // Refreshing right after storing the list shows the default option, index
                        // 3, on the button.
                        refreshButton()
                    }, HttpErrorToastHandler(this))
            )
        }
    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        roomId?.let {
            outState?.putString("room_id_key", it)
        }
    }

    private fun createTask(description: String, second: Int) {
        if (creating) {
            return
        }
        val roomId = this.roomId ?: return

        val handler = HttpErrorToastHandler(this)

        // Set only after the room id check, so a missing id cannot leave the flag stuck at true.
        creating = true

        addSubscription(bindToLifecycle(DurationSource.requestFlashBusWithCount(roomId, description, second))
                .doAfterTerminate(Action0 { creating = false })
                .subscribe(Action1 { okModel ->
                    if (okModel?.ok == true) {

                        // 向Android内部发事件
                        RxBus.post(RoomIdHolder(roomId))
                        // 把成功出去的表格存储下来
                        saveDraft(description)
                        // 在神策记录下来
                        StudyRoomTracker.trackStartKeep(roomId, description, second)
                        goBack()
                    } else {
                        showShortToast("创建失败")
                    }

                }, handler))
    }

    companion object {

        fun newInstance(roomId: String): EditSRTaskFragment {
            val frg = EditSRTaskFragment()
            // Assigns the field directly rather than through arguments; onSaveState still writes
            // it into the saved state.
            frg.roomId = roomId
            return frg
        }
    }
}
