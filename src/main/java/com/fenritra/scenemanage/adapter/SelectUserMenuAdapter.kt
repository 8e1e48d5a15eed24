/*
 * Backs an expandable list in which each group row is a User with a checkbox and each child row is
 * a User with a checkbox. Every row reads and writes the isSelect flags of the shared User
 * objects. Two counters cache how many groups and how many children per group are selected.
 * initSize rebuilds the counters from the flags, setSelectedAll toggles everything, and the
 * checkbox click handlers adjust the counters one step at a time. Changes are reported through the
 * three callbacks, so their setters must be called before the user taps a row, because the
 * handlers dereference them with !!.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.ISelectAllBack
import com.fenritra.scenemanage.interfaces.ISelectBack
import com.fenritra.scenemanage.model.User

/**
 * 选择用户
 */
class SelectUserMenuAdapter(
    private val context: Context,
    private val groupList: List<User>,
    private val usersList: List<List<User>>
) : BaseExpandableListAdapter() {
    /**
     * Number of groups whose isSelect is true. It is compared with groupList.size to detect the
     * "all selected" state.
     */
    private var selectGroupSize = 0
    /**
     * Holds one entry per group, in groupList order, giving how many children of that group are
     * selected.
     */
    private val selectUserSizeList = ArrayList<Int>()
    private var clickGroupBack: ISelectBack? = null
    private var selectGroupBack: ISelectBack? = null
    private var selectAllBack: ISelectAllBack? = null

    init {
        initSize()
    }

    /**
     * Recounts from the isSelect flags. A group counts as selected only if it has at least one
     * child and every child is selected. For example, 3 of 3 selected gives 3 and marks the group,
     * while an empty group stays unselected. If usersList is empty, every count is 0, and the size
     * != 0 check stops usersList[i] from being read.
     */
    fun initSize() {
        selectGroupSize = 0
        selectUserSizeList.clear()
        for (i in groupList.indices) {
            var size = 0
            if (usersList.isNotEmpty()) {
                for (user in usersList[i]) {
                    if (user.isSelect) {
                        size++
                    }
                }
            }
            selectUserSizeList.add(size)
            if (size != 0 && size == usersList[i].size) {
                groupList[i].isSelect = true
                selectGroupSize++
            } else {
                groupList[i].isSelect = false
            }
        }
    }

    /**
     * Works as a toggle. If every group is already selected it clears all flags and counts,
     * otherwise it selects everything. For example, with 2 of 3 groups selected it selects all 3.
     * The counters are set directly rather than recounted.
     */
    fun setSelectedAll() {
        // 取消
        if (selectGroupSize == groupList.size) {
            selectGroupSize = 0
            for (index in selectUserSizeList.indices) {
                selectUserSizeList[index] = 0
            }
            for (group in groupList) {
                group.isSelect = false
            }
            for (users in usersList) {
                for (user in users) {
                    user.isSelect = false
                }
            }
        } else {  // 全选
            selectGroupSize = groupList.size
            for (index in selectUserSizeList.indices) {
                selectUserSizeList[index] = usersList[index].size
            }
            for (group in groupList) {
                group.isSelect = true
            }
            for (users in usersList) {
                for (user in users) {
                    user.isSelect = true
                }
            }
        }
        // Redraws the rows so each checkbox shows its new flag.
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int {
        return groupList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return usersList[groupPosition].size
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return usersList[groupPosition][childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * The id is unique only within its group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        viewGroup: ViewGroup
    ): View {
        val view: View
        val parentViewHolder: ParentViewHolder
        // Inflates a new row and caches its views in the tag only when there is no recycled view
        // to reuse.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.item_select_group,
                null
            )
            parentViewHolder = ParentViewHolder()
            parentViewHolder.nameTv =
                view.findViewById(R.id.name_tv_select_user_i)
            parentViewHolder.sizeTv =
                view.findViewById(R.id.size_tv_select_user_i)
            parentViewHolder.nameCk =
                view.findViewById(R.id.name_cb_select_user_i)
            view.tag = parentViewHolder
        } else {
            view = convertView
            parentViewHolder = convertView.tag as ParentViewHolder
        }
        val user = groupList[groupPosition]
        parentViewHolder.sizeTv!!.text = "" + usersList[groupPosition].size
        parentViewHolder.nameTv!!.text = user.name
        // Tapping the name is reported separately from toggling the checkbox.
        parentViewHolder.nameTv!!.setOnClickListener { clickGroupBack!!.getPosition(groupPosition) }
        val groupCk = parentViewHolder.nameCk
        // The listener is set again on every bind because a recycled row may now show a different
        // group.
        groupCk!!.setOnClickListener {
            if (groupCk.isChecked) {
                groupList[groupPosition].isSelect = true
                selectGroupSize++
                if (selectGroupSize == groupList.size) {
                    selectAllBack!!.setIsAll(true)
                }
                for (user in usersList[groupPosition]) {
                    user.isSelect = true
                }
                // Checking a group selects all of its children and sets its count to the full
                // child total.
                selectUserSizeList[groupPosition] = usersList[groupPosition].size
            } else {
                groupList[groupPosition].isSelect = false
                selectGroupSize--
                if (selectGroupSize == groupList.size - 1) {
                    selectAllBack!!.setIsAll(false)
                }
                for (user in usersList[groupPosition]) {
                    user.isSelect = false
                }
                selectUserSizeList[groupPosition] = 0
            }
            // There is no redraw here, so child rows show the new flags only when they are next
            // bound.
            selectGroupBack!!.getPosition(groupPosition)
        }
        // Set after the listener is attached. A click listener is not triggered by setting
        // isChecked in code.
        parentViewHolder.nameCk!!.isChecked = groupList[groupPosition].isSelect
        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        viewGroup: ViewGroup
    ): View {
        val view: View
        val childViewHolder: ChildViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.item_select_user,
                null
            )
            childViewHolder = ChildViewHolder()
            childViewHolder.nameCk =
                view.findViewById(R.id.name_cb_select_user_i)
            view.tag = childViewHolder
        } else {
            view = convertView
            childViewHolder = convertView.tag as ChildViewHolder
        }
        val user =
            usersList[groupPosition][childPosition]
        val childCk = childViewHolder.nameCk
        childCk!!.text = user.name
        // Updates the group's count. The group flag changes only when the count crosses the full
        // boundary. In a group of 4, checking the fourth child makes the count 4 and selects the
        // group. Unchecking one then drops it to 3, which equals 4 - 1, and deselects the group.
        childCk.setOnClickListener {
            if (childCk.isChecked) {
                user.isSelect = true
                var size = selectUserSizeList[groupPosition]
                selectUserSizeList[groupPosition] = ++size
                if (size == usersList[groupPosition].size) {
                    groupList[groupPosition].isSelect = true
                    selectGroupSize++
                    if (selectGroupSize == groupList.size) {
                        selectAllBack!!.setIsAll(true)
                    }
                    // Redraws only when the group's state changed, so the group checkbox follows
                    // the change.
                    notifyDataSetChanged()
                }
            } else {
                user.isSelect = false
                var size = selectUserSizeList[groupPosition]
                selectUserSizeList[groupPosition] = --size
                if (size == usersList[groupPosition].size - 1) {
                    groupList[groupPosition].isSelect = false
                    selectGroupSize--
                    if (selectGroupSize == groupList.size - 1) {
                        selectAllBack!!.setIsAll(false)
                    }
                    notifyDataSetChanged()
                }
            }
        }
        // The checkbox is reset on every bind so a recycled row does not keep another user's
        // state.
        childViewHolder.nameCk!!.isChecked = user.isSelect
        return view
    }

    fun setSelectGroupBack(iSelectBack: ISelectBack) {
        selectGroupBack = iSelectBack
    }

    fun setClickGroupBack(iSelectBack: ISelectBack) {
        clickGroupBack = iSelectBack
    }

    fun setSelectAllBack(iSelectAllBack: ISelectAllBack) {
        selectAllBack = iSelectAllBack
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Stored in the row's tag so recycled group rows can skip findViewById.
     */
    inner class ParentViewHolder {
        var nameTv: TextView? = null
        var nameCk: CheckBox? = null
        var sizeTv: TextView? = null
    }

    inner class ChildViewHolder {
        var nameCk: CheckBox? = null
    }
}
