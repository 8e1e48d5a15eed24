/*
 * Shows a menu list as a drop-down popup under an anchor view and dims the host activity while it
 * is open. The constructor inflates the layout, wires a RecyclerView of Menu items and forwards
 * each row tap to the public iOnItemClickListener, which callers may assign after construction.
 * showPopupWindow toggles between showing and dismissing. The dismiss override undoes the dimming,
 * so the activity window alpha moves between 0.4 and 1 with the popup's state.
 */
package com.fenritra.scenemanage.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.AddTypeAdapter
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Menu
import com.garlerix.libutils.common.DensityUtils

class RightTopPopWindow(context: Activity, menuList: List<Menu>) : PopupWindow() {
    /**
     * Set in init and read with !! by showPopupWindow and darkenBackground to reach the host
     * window and to convert dp.
     */
    private var activity: Activity? = null

    var iOnItemClickListener: IOnItemClickListener? = null

    init {
        this.activity = context
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.layout_right_add, null)
        setContentView(root)
        val addRv = contentView.findViewById<RecyclerView>(R.id.list_rv_right_add_l)
        val permissionAdapter = AddTypeAdapter(menuList)
        // 设置RecyclerView属性
        val layoutManager = LinearLayoutManager(context)
        addRv.layoutManager = layoutManager // 设置管理器
        addRv.itemAnimator = DefaultItemAnimator()// 设置动画
        // 设置适配器
        addRv.adapter = permissionAdapter
        // This bridge reads iOnItemClickListener at tap time, so assigning or replacing it after
        // construction still takes effect; taps with no listener set are ignored.
        permissionAdapter.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                if (iOnItemClickListener != null) {
                    iOnItemClickListener!!.onItemClick(position)
                }
            }
        })
        // 设置宽与高
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // 设置可触
        isFocusable = true
        // 设置外部点击消失
        isOutsideTouchable = true
        update()

        // 实例化一个ColorDrawable颜色为透明
        val dw = ColorDrawable(0)
        // 设置背景
        setBackgroundDrawable(dw)
        // 设置动画
        animationStyle = R.style.animTranslate
    }

    /**
     * 显示
     *
     * @param parent 顶部的view
     */
    fun showPopupWindow(parent: View) {
        // A second call while shown dismisses instead; the negative y offset of 8 dp pulls the
        // popup up over the anchor's bottom edge.
        if (!isShowing) {
            // 以下拉方式显示popupwindow
            showAsDropDown(parent, 0, -DensityUtils.dip2px(activity!!, 8f))
            //背景变暗
            darkenBackground(0.4f)
        } else {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        darkenBackground(1f)
    }

    /**
     * 获取Window窗口,使其变暗
     */
    private fun darkenBackground(bgColor: Float?) {
        /*获取window属性*/
        val layoutParams = activity!!.window
                .attributes
        // The changed attributes are assigned back to the window below, which applies the new
        // alpha; 0.4 dims and 1 restores full opacity.
        layoutParams.alpha = bgColor!!
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity!!.window.attributes = layoutParams
    }
}
