/*
 * Binds each Project as a checkbox row for a multi-type RecyclerView adapter and tracks which
 * positions are checked. The constructor, like initData, marks the positions whose projectId
 * appears in the caller's list and counts them in selectSize. Clicks then update the flags, and
 * setIsSingle switches to one-at-a-time picking. getSelectedItem rebuilds the caller's list from
 * the flags.
 */
package com.fenritra.scenemanage.adapter

import android.widget.CheckBox

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Project
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class RelationProjectItem(projectList: List<Project>, selectProjectList: MutableList<Project>?) : ItemViewDelegate<Project> {
    private val isSelected = mutableMapOf<Int, Boolean>()
    private var selectProjectList: MutableList<Project> = mutableListOf()
    private var selectSize: Int = 0
    private var isSingle: Boolean = false
    /**
     * Last position marked checked; in single mode it is unchecked when another row is picked.
     */
    private var selectPosition: Int = 0
    private var projectList: List<Project>? = null
    private var itemClickListener: IOnItemClickListener? = null

    /***
     * 初始化数据
     */
    fun initData(projectList: List<Project>) {
        this.projectList = projectList
        this.selectSize = 0
        val count = projectList.size
        isSelected.clear()
        for (i in 0 until count) {
            var flag = false
            for (j in 0 until this.selectProjectList.size) {
                if (this.selectProjectList[j].projectId == projectList[i].projectId) {
                    flag = true
                }
            }
            isSelected[i] = flag
            if (flag) {
                selectSize++
                selectPosition = i
            }
        }
    }

    fun setIsSingle(isSingle: Boolean) {
        this.isSingle = isSingle
    }

    /**
     * Clears and refills the list given to the constructor, so only projects in the current list
     * whose flags are set remain, in list order.
     */
    fun getSelectedItem(): MutableList<Project> {
        this.selectProjectList.clear()
        for (i in 0 until projectList!!.size) {
            if (isSelected[i]!!) {
                selectProjectList.add(projectList!![i])
            }
        }
        return selectProjectList
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_select_user
    }

    /**
     * Claims every item, so this delegate draws all rows.
     */
    override fun isForViewType(item: Project, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, project: Project, position: Int) {
        val userOrDeptCb = holder.getView<CheckBox>(R.id.name_cb_select_user_i)
        userOrDeptCb.text = project.projectSimpleName
        userOrDeptCb.isChecked = isSelected[position]!!
        userOrDeptCb.setOnClickListener {
            if (isSelected[position]!!) {
                // selectPosition is not cleared here. Once selectSize is back at 0, the next
                // single-mode pick takes the first branch and never reads it.
                selectSize--
                isSelected[position] = false
            } else {
                if (isSingle) {
                    if (selectSize == 0) {
                        selectSize++
                        selectPosition = position
                        isSelected[position] = true
                    } else {
                        // Swapping keeps selectSize at 1. For example, with row 2 checked, tapping
                        // row 5 unchecks 2, checks 5 and passes 5 to the listener; row 2's
                        // checkbox is not rebound here.
                        isSelected[selectPosition] = false
                        selectPosition = position
                        isSelected[position] = true
                        itemClickListener!!.onItemClick(position)
                    }
                } else {
                    selectSize++
                    isSelected[position] = true
                }
            }
        }
    }

    fun setIOnItemClickListener(iOnItemClickListener: IOnItemClickListener) {
        this.itemClickListener = iOnItemClickListener
    }

    /**
     * Placed after the property declarations so isSelected and selectProjectList exist when
     * initData runs.
     */
    init {
        this.selectProjectList = selectProjectList ?: mutableListOf()
        initData(projectList)
    }
}
