/*
 * Shows each user as a checkbox row and keeps a checked flag per list index, not per user.
 * initData marks an index as checked when its userId matches a user already in selectUserList and
 * counts those in selectSize. Clicks in convert flip the flags and adjust selectSize.
 * getSelectedItem then refills selectUserList from the flags. In single mode, a click that would
 * add a second selection is refused.
 */
package com.fenritra.scenemanage.adapter

import android.widget.CheckBox
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.User
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class RelationUserItem(userList: List<User>, private var selectUserList: MutableList<User>?) : ItemViewDelegate<User> {
    private var userList: List<User>? = null
    private var selectSize: Int
    /**
     * Keys are indices into userList, and initData writes one entry per index, so positions passed
     * to convert must belong to that same list.
     */
    private val isSelected: LinkedHashMap<Int, Boolean>
    private var isSingle:Boolean=false


    init {
        // A null list becomes an empty one here, so the later !! on selectUserList cannot fail.
        if(selectUserList==null){
            this.selectUserList= ArrayList()
        }
        this.selectSize = 0
        this.isSelected = LinkedHashMap()
        this.initData(userList)
    }

    fun setIsSingle(isSingle: Boolean) {
        this.isSingle = isSingle
    }

    /**
     * Clears and refills the same list object held in selectUserList, so the list passed to the
     * constructor sees the current flags too.
     */
    fun getSelectedItem(): MutableList<User> {
        selectUserList!!.clear()
        for (i in userList!!.indices) {
            if (isSelected[i]!!) {
                selectUserList!!.add(userList!![i])
            }
        }
        return selectUserList!!
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_select_user
    }

    override fun isForViewType(item: User, position: Int): Boolean {
        return true
    }



    /**
     * Example: selectUserList holds userId 7 and userList has ids 3 and 7, which gives isSelected
     * {0=false, 1=true} and selectSize 1.
     */
    fun initData(userList: List<User>) {
        this.userList = userList
        selectSize = 0
        isSelected.clear()
        for (i in userList.indices) {
            var isselect =false

            for (user in selectUserList!!) {
                if (user.userId==userList[i].userId){
                    isselect=true
                }
            }

            // preselected users count towards the current selection
            if (isselect) {
                selectSize++
            }

            isSelected.put(i, isselect)
        }
    }

    override fun convert(holder: ViewHolder, user: User, position: Int) {

        val checkBoxSelect = holder.getView<CheckBox>(R.id.name_cb_select_user_i)
        checkBoxSelect.text=user.name
        checkBoxSelect.setChecked(isSelected[position]!!)


        checkBoxSelect.setOnClickListener {
            // selectSize must track the number of true flags, because single mode decides on it.
            if (isSelected[position]!!) {
                    selectSize--
                    isSelected[position] = false
            } else {
                if(isSingle){
                    if (selectSize==0){
                        selectSize++
                        isSelected[position] = true
                    }else{
                        // The CheckBox has already toggled itself on the click, so it is forced
                        // back to unchecked while its flag stays false; the user must uncheck the
                        // current choice first.
                        checkBoxSelect.isChecked=false
                    }
                }else{
                    selectSize++
                    isSelected[position] = true
                }

            }
        }
    }

}
