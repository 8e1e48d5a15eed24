/*
 * Lists users as checkboxes backed by each User's isSelect, and keeps selectUserSize as the count
 * of selected users so a select-all control stays in step through ISelectAllBack. The count is
 * seeded from the list at construction and again by initSize, and taps and setSelectedAll update
 * it step by step. setSelectAllBack must be called before initIsSelectAll or any checkbox tap,
 * since both dereference the callback with !!.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.ISelectAllBack
import com.fenritra.scenemanage.model.User

/**
 * 选择用户适配器
 */
class SelectUserAdapter(private val context: Context, private val userList:List<User>) : BaseAdapter() {

    /**
     * Must equal the number of users with isSelect true. initSize recounts it if the list or the
     * flags change outside this adapter.
     */
    private var selectUserSize = 0 // 选择的用户数量
    init {
        initSize()
    }
    fun initSize(){
        selectUserSize = 0
        for(user in userList){
            if(user.isSelect){
                selectUserSize++
            }
        }
    }
    private var selectAllBack:ISelectAllBack? = null
    /**
     * Only ever reports true. A list that is not fully selected leaves the callback untouched.
     */
    fun initIsSelectAll(){
        if(selectUserSize == userList.size){
            selectAllBack!!.setIsAll(true)
        }
    }

    /**
     * 全选
     */
    fun setSelectedAll() {
        // Switches the count between 0 and userList.size and every user's isSelect with it.
        selectUserSize = if(selectUserSize == userList.size){
            0
        }else{
            userList.size
        }
        // The rows are not refreshed here, so the caller must notify the adapter for the
        // checkboxes to follow.
        for (user in userList) user.isSelect = selectUserSize != 0
    }
    override fun getCount(): Int {
        return userList.size
    }

    override fun getItem(position: Int): Any {
        return userList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view:View
        val holder: ViewHolder
        if(convertView==null){
            holder = ViewHolder()
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.item_select_user,null)
            holder.selectCb = view.findViewById(R.id.name_cb_select_user_i)
            holder.selectUserLy = view.findViewById(R.id.select_ly_select_user_i)
            view.tag = holder
        }else{
            view = convertView
            holder = view.tag as ViewHolder
        }
        val user = userList[position]
        holder.selectUserLy!!.setBackgroundResource(R.color.windowBackground)
        holder.selectCb!!.text = user.name
        holder.selectCb!!.isChecked = user.isSelect
        // The CheckBox toggles itself, so the listener only updates the model and the count. The
        // callback fires only when the count crosses the all-selected boundary. With 5 users all
        // selected, unchecking one leaves 4, which equals 5 − 1, and reports false. Checking the
        // last of 5 users reaches 5 and reports true.
        holder.selectCb!!.setOnClickListener {
            if(user.isSelect){
                user.isSelect = false
                selectUserSize--
                if(selectUserSize == userList.size - 1){
                    selectAllBack!!.setIsAll(false)
                }
            }else{
                user.isSelect = true
                selectUserSize++
                if(selectUserSize == userList.size){
                    selectAllBack!!.setIsAll(true)
                }
            }
        }
        return view
    }


    inner class ViewHolder{
        var selectCb:CheckBox?=null
        var selectUserLy:LinearLayout?=null
    }

    fun setSelectAllBack(iSelectAllBack:ISelectAllBack){
        this.selectAllBack = iSelectAllBack
    }

}
