/*
 * Builds the profile tab: it shows the stored user name and avatar, and on tap it opens the draft,
 * feedback, settings and personal center screens. The name is read from SPUtils once in initData.
 * The avatar is reloaded, and user info may be refetched, on every onResume, so edits made
 * elsewhere show when the tab returns. MinePresenter is attached in loadPresenter and detached in
 * onDestroy.
 */
package com.fenritra.scenemanage.module.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.fragment.BaseFragment
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.CircleImageView
import com.garlerix.libutils.common.SPUtils

class MineFragment : BaseFragment(), MineContract.IMineFragmentView {


    private lateinit var processTv: TextView
    private lateinit var followTv: TextView
    private lateinit var publishTv: TextView
    private lateinit var draftTv: TextView
    private lateinit var setTv: TextView
    private lateinit var headIv: CircleImageView
    private lateinit var nameTv: TextView
    private lateinit var userRl: RelativeLayout
    private lateinit var toolbarTitleTv: TextView
    private lateinit var feedbackTv: TextView

    /**
     * Created with the fragment, but usable for requests only between loadPresenter and onDestroy.
     */
    private val mPresenter = MinePresenter()

    override fun initView(view: View): View {
        headIv = view.findViewById(R.id.head_iv_mine_fragment)
        nameTv = view.findViewById(R.id.name_tv_mine_fragment)

        processTv = view.findViewById(R.id.process_tv_mine_fragment)
        followTv = view.findViewById(R.id.follow_tv_mine_fragment)
        publishTv = view.findViewById(R.id.publish_tv_mine_fragment)
        draftTv = view.findViewById(R.id.draft_tv_mine_fragment)

        feedbackTv = view.findViewById(R.id.feedback_tv_mine_fragment)
        setTv = view.findViewById(R.id.set_tv_mine_fragment)

        userRl = view.findViewById(R.id.user_rl_mine_fragment)

        toolbarTitleTv = view.findViewById(R.id.title_tv_toolbar)
        return view
    }

    override fun initData() {
        toolbarTitleTv.text = "我的"
        setUserInfo()

    }

    override fun initListener() {
        // Every view here routes to otherViewClick. Process, follow and publish have no branch
        // there, so their taps do nothing.
        processTv.setOnClickListener(this)
        followTv.setOnClickListener(this)
        publishTv.setOnClickListener(this)
        draftTv.setOnClickListener(this)

        feedbackTv.setOnClickListener(this)
        setTv.setOnClickListener(this)

        headIv.setOnClickListener(this)
        userRl.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.draft_tv_mine_fragment -> {
                val intent = Intent(activity, MyDraftActivity::class.java)
                intent.putExtra("type","myDraft")
                startActivity(intent)
            }

            R.id.feedback_tv_mine_fragment -> startActivity(Intent(activity, FeedbackActivity::class.java))

            R.id.set_tv_mine_fragment -> startActivity(Intent(activity, SettingActivity::class.java))

            // Both the avatar and the whole user row open the personal center.
            R.id.head_iv_mine_fragment, R.id.user_rl_mine_fragment -> startActivity(Intent(activity, PersonCenterActivity::class.java))

        }
    }

    override fun setUserInfo() {
        // Falls back to the default when no name is stored; toString turns the stored value into
        // text.
        nameTv.text = SPUtils[MyApplication.context, "name", ""].toString()
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    private fun getUserInfo() {
        // Requests user info only when UserConstants reports it is not already present.
        if (!UserConstants.isPersonInfo()) {
            mPresenter.getUserInfoRequest()
        }
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
        // Reloads the stored avatar path, passed through addCompressName, with the user image
        // options. Activity and context must be non-null, which holds while the fragment is
        // resumed.
        Glide.with(activity!!).load(MyImageUtils.addCompressName(SPUtils[context!!, "image", ""] as String))
                .apply(MyGlideUtils.getUserOptions())
                .into(headIv)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        /**
         * Creates a new instance of this fragment with the given parameter.
         *
         * @param param Value stored in the fragment's arguments.
         * @return A new instance of fragment MineFragment.
         */
        fun newInstance(param: String): MineFragment {

            val fragment = MineFragment()
            val args = Bundle()
            // The argument key is the same text as the tab's toolbar title.
            args.putString("我的", param)
            fragment.arguments = args
            return fragment
        }
    }
}
