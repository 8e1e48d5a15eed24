/*
 * Binds a fixed list of Project records to item_project rows for choosing a project. Every row
 * view shares this adapter as its click listener. onBindViewHolder stores the row position in the
 * view's tag, and onClick reads it back and passes it to the listener set through
 * setOnItemClickListener. A separate click on the arrow text opens ProjectInfoActivity with the
 * Project as a Serializable extra.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.module.login.ProjectInfoActivity
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.DensityUtils

import java.io.Serializable

/**
 * 选择项目-适配器
 */

@Suppress("DEPRECATION")
class ProjectAdapter(private val context: Context, private val projectList: List<Project>) : RecyclerView.Adapter<ProjectAdapter.MyViewHolder>(), View.OnClickListener {

    /**
     * Stays null until setOnItemClickListener runs, and row clicks before then are ignored.
     */
    private var mItemClickListener: IOnItemClickListener? = null

    override fun getItemCount(): Int {
        return projectList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_project, parent, false)
        val viewHolder = MyViewHolder(view)
        // The listener is attached once per holder, not per bind. The row is identified at click
        // time through the tag set in onBindViewHolder.
        viewHolder.itemView.setOnClickListener(this)
        return viewHolder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val project = projectList[position]

        //0项目简称
        holder.projectNameTv.text = project.projectSimpleName

        //1项目地址&建筑面积
        val address = project.projectAddress
        // Build area wins over floor area. If buildArea is empty and floorArea is "500", the
        // second line uses the floor-area label with 500. If both are empty, the build-area label
        // shows with no value.
        val info = if (!TextUtils.isEmpty(project.buildArea)) {
            address+"\n建筑面积(m²)："+project.buildArea
        }else if(!TextUtils.isEmpty(project.floorArea)) {
            address+"\n占地面积(m²)："+project.floorArea
        }else{
            address+"\n建筑面积(m²)："
        }
        holder.projectInformationTv.text = info

        // 2项目日期
        val date = if (!TextUtils.isEmpty(project.factEndDate)) {
            "实际完工：" + project.factEndDate
        } else if (!TextUtils.isEmpty(project.factStartDate)) {
            "实际开工：" + project.factStartDate
        } else if (!TextUtils.isEmpty(project.planStartDate)) {
            "计划开工：" + project.planStartDate
        } else if (!TextUtils.isEmpty(project.planEndDate)) {
            "计划完工：" + project.planEndDate
        } else {
            ""
        }
        // Uses the first non-empty value in the order actual end, actual start, planned start,
        // planned end, or blank text if all four are empty.
        holder.projectDateTv.text = date

        //3项目详情的箭头
        val drawable = context.resources.getDrawable(R.mipmap.right_row)
        // setCompoundDrawables draws a drawable only within its own bounds, so a 12dp square
        // converted to pixels is set first.
        drawable.setBounds(0, 0, DensityUtils.dip2px(context, 12f), DensityUtils.dip2px(context, 12f))
        holder.projectInfoTv.setCompoundDrawables(null, null, drawable, null)
        // The listener is replaced on every bind, so the captured project always matches the row's
        // current position after recycling.
        holder.projectInfoTv.setOnClickListener {
            //项目详情
            val intent = Intent(context, ProjectInfoActivity::class.java)
            // The cast succeeds only if Project implements Serializable, and otherwise throws
            // ClassCastException.
            intent.putExtra("project", project as Serializable)
            context.startActivity(intent)
        }
        //4图片
        Glide.with(context).load(MyImageUtils.addCompressName(project.photoUrl)).apply(MyGlideUtils.getOptions()).into(holder.projectImageIv)


        // onClick reads this tag to report which row was tapped.
        holder.itemView.tag = position
    }

    override fun onClick(v: View) {
        if (mItemClickListener != null) {
            // The cast relies on onBindViewHolder having set an Int tag on the item view.
            mItemClickListener!!.onItemClick(v.tag as Int)
        }
    }

    fun setOnItemClickListener(itemClickListener: IOnItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * The five views are looked up once per holder, so binds reuse them without calling
     * findViewById again.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val projectNameTv: TextView = view.findViewById(R.id.project_name_tv_i)
        val projectInformationTv: TextView = view.findViewById(R.id.project_information_tv_i)
        val projectDateTv: TextView = view.findViewById(R.id.project_date_tv_i)
        val projectInfoTv: TextView = view.findViewById(R.id.project_info_tv_i)
        val projectImageIv: ImageView = view.findViewById(R.id.project_image_iv_i)
    }
}
