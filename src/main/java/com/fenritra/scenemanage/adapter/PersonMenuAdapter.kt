/*
 * Backs an ExpandableListView with organisations as groups and their users as children. `userList`
 * must run parallel to `orgList`: `userList[i]` holds the users of `orgList[i]`, and both counts
 * and lookups index it by group position. Group rows show the org name, an optional group name and
 * the member count. Child rows show avatar, name with job title, and dial and chat buttons, with
 * the same checks as PersonItem. Both row kinds cache their views in a ViewHolder stored in the
 * view's tag, so lookups happen only when a row is first inflated.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Org
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.CircleImageView
import com.garlerix.libutils.common.MyToast
import com.garlerix.libutils.common.SPUtils

class PersonMenuAdapter(private val context: Context, private val orgList: List<Org>, private val userList: List<List<User>>) : BaseExpandableListAdapter() {



    /**
     * Shared by group and child rows, but each fills only its own fields. Groups set userIv,
     * nameTv, groupTv and sizeTv; children set view, userIv, nameTv, phoneIv and chatIv. The `!!`
     * accesses below depend on the list handing group convertViews back only to groups and child
     * convertViews only to children.
     */
    inner class ViewHolder {

        var view: View? = null
        var userIv: CircleImageView? = null
        var nameTv: TextView? = null
        var phoneIv: ImageView? = null
        var chatIv: ImageView? = null
        var groupTv: TextView? = null
        var sizeTv: TextView? = null
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupCount(): Int {
        return orgList.size
    }

    /**
     * Requires `userList` to have an entry for every group position. An empty inner list gives a
     * group with no children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return userList[groupPosition].size
    }

    override fun getGroup(groupPosition: Int): Any {
        return orgList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return userList[groupPosition][childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, viewGroup: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_group,null)
            holder = ViewHolder()
            holder.userIv = view.findViewById<CircleImageView>(R.id.image_iv_group_i)
            holder.nameTv = view.findViewById<TextView>(R.id.name_tv_group_i)
            holder.groupTv = view.findViewById<TextView>(R.id.group_tv_group_i)
            holder.sizeTv = view.findViewById<TextView>(R.id.user_size_group_i)
            view.tag = holder
        }else{
            holder = view.tag as ViewHolder
        }

        // The holder is refilled on every call, because a recycled view still shows the previous
        // group's data.
        val org = orgList[groupPosition]

        // Every group gets the same fixed hierarchy icon rather than an image from the Org.
        holder.userIv!!.setImageResource(R.mipmap.person_hierarchy)

        holder.nameTv!!.text = org.orgName
        holder.groupTv!!.text = org.groupName
        // An empty group name hides the second line. The visible branch restores it on recycled
        // rows that were hidden before.
        if(TextUtils.isEmpty(org.groupName)) {
            holder.groupTv!!.visibility = View.GONE
        }else {
            holder.groupTv!!.visibility = View.VISIBLE
        }
        // The count comes from the parallel user list, so a group with three users shows "3".
        holder.sizeTv!!.text = "" + userList[groupPosition].size
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isExpanded: Boolean, convertView: View?, viewGroup: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView
        if ( view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_person, null)
            holder = ViewHolder()
            holder.view = view.findViewById<View>(R.id.view_person_i)
            holder.userIv = view.findViewById<CircleImageView>(R.id.image_iv_person_i)
            holder.nameTv = view.findViewById<TextView>(R.id.name_tv_person_i)
            holder.phoneIv = view.findViewById<ImageView>(R.id.phone_iv_person_i)
            holder.chatIv = view.findViewById<ImageView>(R.id.chat_iv_person_i)
            view.tag = holder
        }else{
            holder = view.tag as ViewHolder
        }

        // Glide loads the avatar against the current activity from AppManager, with the shared
        // user image options.
        val user = userList[groupPosition][childPosition]
        val item = Glide.with(AppManager.getAppManager().currentActivity()).load(user.image).apply(MyGlideUtils.getUserOptions())

        item.into(holder.userIv!!)

        // Same naming rule as PersonItem: "Li" with job "Engineer" shows as "Li (Engineer)".
        var name = user.name
        if (!TextUtils.isEmpty(user.jobName)) {
            name += " (" + user.jobName + ")"
        }

        holder.nameTv!!.text = name
        // The signed-in user's own row, matched by the username saved in preferences, hides the
        // dial and chat buttons. Both branches set visibility because child views are recycled.
        if(user.username == SPUtils.get(MyApplication.context,"username","")) {
            holder.phoneIv!!.visibility = View.GONE
            holder.chatIv!!.visibility = View.GONE
        }else {
            holder.phoneIv!!.visibility = View.VISIBLE
            holder.chatIv!!.visibility = View.VISIBLE
        }
        // Set on every bind so the separator view shows on each child row.
        holder.view!!.visibility = View.VISIBLE

        // Listeners are reassigned on each bind so they capture this row's user, not the one from
        // a recycled view. An empty phone shows a toast. Otherwise the dialer opens with the
        // number filled in.
        holder.phoneIv!!.setOnClickListener {
            if (TextUtils.isEmpty(user.phone)) {
                MyToast.showToast(MyApplication.context,"没有号码，无法拨打...")
                return@setOnClickListener
            }

            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.phone))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppManager.getAppManager().currentActivity().startActivity(intent)
        }

        // Checks in order, each ending with a toast: Tencent chat login, a non-empty userId, and a
        // stored "userTag" of "USER".
        holder.chatIv!!.setOnClickListener {
            if (!UserConstants.isLoginTencent()) {
                MyToast.showToast(MyApplication.context,"未登录聊天，请重新登录...")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(user.userId)) {
                MyToast.showToast(MyApplication.context,"没有绑定用户，无法聊天...")
                return@setOnClickListener
            }

            val myUserTag = SPUtils.get(MyApplication.context, "userTag", "")

            if(myUserTag != "USER") {
                MyToast.showToast(MyApplication.context,"本帐号非项目相关人员，无法聊天...")
                return@setOnClickListener
            }
        }
        return view
    }

    /**
     * Child rows are selectable, so the list's child click callbacks fire for them.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
