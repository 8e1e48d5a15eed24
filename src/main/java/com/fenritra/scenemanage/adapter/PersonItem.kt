/*
 * Binds one User to a person row in a RecyclerView multi-type adapter. It shows the name, with the
 * job title in parentheses when one exists, and loads the avatar through Glide. It also sets up
 * dial and chat buttons whose visibility depends on the mode string held in `type`. `convert`
 * reads `type` on every bind, so `setType` must be called before rows are bound for a non-default
 * mode to take effect.
 */
package com.fenritra.scenemanage.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.CircleImageView
import com.garlerix.libutils.common.MyToast
import com.garlerix.libutils.common.SPUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class PersonItem : ItemViewDelegate<User> {

    /**
     * Mode that decides button visibility in `convert`. "all" (the default) shows both buttons
     * except on the signed-in user's own row. "createChatType" and "remindType" hide both buttons.
     * Any other value leaves visibility as the view already had it.
     */
    private var type = "all"

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_person
    }

    /**
     * Claims every item at every position, so this delegate renders any User it is offered.
     */
    override fun isForViewType(item: User, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, user: User, position: Int) {
        val nameTv = holder.getView<TextView>(R.id.name_tv_person_i)
        // The job title is appended only when present, so name "Li" with jobName "Engineer"
        // becomes "Li (Engineer)". A null or empty jobName leaves the name unchanged.
        var name = user.name
        if (!TextUtils.isEmpty(user.jobName)) {
            name += " (" + user.jobName + ")"
        }
        nameTv.text = name

        val userIv = holder.getView<CircleImageView>(R.id.image_iv_person_i)
        // The Glide request is tied to whatever activity AppManager reports as current, so the
        // load follows that activity's lifecycle.
        Glide.with(AppManager.getAppManager().currentActivity()).load(user.image).apply(MyGlideUtils.getUserOptions()).into(userIv)

        val phoneIv = holder.getView<ImageView>(R.id.phone_iv_person_i)
        val chatIv = holder.getView<ImageView>(R.id.chat_iv_person_i)

        // An empty or null phone shows a toast and returns. Otherwise ACTION_DIAL opens the dialer
        // with the number filled in and does not place the call. NEW_TASK is added alongside the
        // start from the current activity.
        phoneIv.setOnClickListener {
            if (TextUtils.isEmpty(user.phone)) {
                MyToast.showToast(MyApplication.context, "没有号码，无法拨打...")
                return@setOnClickListener
            }

            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.phone))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppManager.getAppManager().currentActivity().startActivity(intent)
        }

        // Three checks run in order, and each stops with its own toast: logged in to Tencent chat,
        // the row has a userId, and the stored "userTag" preference equals "USER". Only when all
        // three pass does it finish the current activity through AppManager.
        chatIv.setOnClickListener {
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
            AppManager.getAppManager().finishActivity()
        }

        when(this.type) {
            "all" -> {
                // Compares the row's username with the one saved in preferences (default ""). Both
                // branches set visibility explicitly because recycled holders keep whatever the
                // previous row left.
                if(user.username == SPUtils.get(MyApplication.context,"username","")) {
                    phoneIv.visibility = View.GONE
                    chatIv.visibility = View.GONE
                }else {
                    phoneIv.visibility = View.VISIBLE
                    chatIv.visibility = View.VISIBLE
                }
            }
            "createChatType" -> {
                phoneIv.visibility = View.GONE
                chatIv.visibility = View.GONE
            }
            "remindType" -> {
                phoneIv.visibility = View.GONE
                chatIv.visibility = View.GONE
            }
        }
    }

    fun setType(type: String) {
        this.type = type
    }
}
