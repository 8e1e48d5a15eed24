/*
 * Shows the list screen for one module key from the launching intent. The presenter first fills
 * the query and authority type. The activity then looks up the cached authority for that type and
 * places the matching list fragment. The search icon opens the query screen with the current
 * query. The add icon opens that module's add screen only when the authority grants add. A "query"
 * event replaces the presenter's query, so later clicks use the new one.
 */
package com.fenritra.scenemanage.module.common.list

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseInfoActivity
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.module.common.QueryModuleActivity
import com.fenritra.scenemanage.module.common.authority.AuthorityContract
import com.fenritra.scenemanage.module.common.authority.AuthorityPresenter
import com.fenritra.scenemanage.module.homepage.acceptance.AcceptanceListFragment
import com.fenritra.scenemanage.module.homepage.acceptance.AddAcceptanceActivity
import com.fenritra.scenemanage.module.homepage.change.AddChangeActivity
import com.fenritra.scenemanage.module.homepage.change.ChangeListFragment
import com.fenritra.scenemanage.module.homepage.check.AddSceneCheckActivity
import com.fenritra.scenemanage.module.homepage.check.SceneCheckListFragment
import com.fenritra.scenemanage.module.homepage.condition.AddConditionActivity
import com.fenritra.scenemanage.module.homepage.condition.ConditionListFragment
import com.fenritra.scenemanage.module.homepage.log.AddLogActivity
import com.fenritra.scenemanage.module.homepage.log.LogListFragment
import com.fenritra.scenemanage.module.homepage.material.AddMaterialActivity
import com.fenritra.scenemanage.module.homepage.material.MaterialListFragment
import com.fenritra.scenemanage.module.homepage.progress.AddProgressActivity
import com.fenritra.scenemanage.module.homepage.progress.ProgressListFragment
import com.fenritra.scenemanage.module.homepage.topic.AddTopicActivity
import com.fenritra.scenemanage.module.homepage.topic.TopicListFragment
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent

class ModuleListActivity : BaseInfoActivity(), ModuleListContract.IModuleListView, AuthorityContract.IAuthorityView {

    /**
     * Holds the module query and authority type. It is attached in loadPresenter and detached in
     * onDestroy.
     */
    private val mPresenter = ModuleListPresenter()

    /**
     * Its authority field is filled from the cache in initData, and the add button checks its add
     * flag.
     */
    private val authorityPresenter = AuthorityPresenter()

    private lateinit var queryIv: ImageView
    private lateinit var addIv: ImageView

    /**
     * Stays null when the module key has no matching list. The retry action in noticeShow
     * dereferences it.
     */
    var listFragment: BaseListFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_module_list
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
        authorityPresenter.attachView(this)
    }

    override fun initView() {
        queryIv = findViewById(R.id.center_iv) as ImageView
        addIv = findViewById(R.id.right_iv) as ImageView
    }

    override fun initListener() {
        queryIv.setOnClickListener(this)
        addIv.setOnClickListener(this)
    }

    override fun initData() {
        queryIv.setImageResource(R.mipmap.toolbar_search)
        queryIv.visibility = View.VISIBLE
        addIv.setImageResource(R.mipmap.scene_add)
        addIv.visibility = View.VISIBLE

        // This must run before the lookup below, because initData sets authorityType from the
        // module key. For example, "logSg" gives 120601, which is looked up as the string
        // "120601".
        mPresenter.initData(intent)

        val authority = authorityPresenter.getTypeAuthorityCache(mPresenter.authorityType.toString())
        authorityPresenter.authority = authority

        // "change" and "changeVisa" share ChangeListFragment, and the three log keys share
        // LogListFragment. An unknown key yields null, so no list is placed.
        listFragment = when (mPresenter.moduleQuery.module) {
            "change" -> ChangeListFragment()
            "changeVisa" -> ChangeListFragment()
            "acceptance" -> AcceptanceListFragment()
            "progress" -> ProgressListFragment()
            "condition" -> ConditionListFragment()
            "SceneCheck" -> SceneCheckListFragment()
            "logJl" -> LogListFragment()
            "logSg" -> LogListFragment()
            "logYz" -> LogListFragment()
            "topic" -> TopicListFragment()
            "material" -> MaterialListFragment()
            else -> null
        }

        if(listFragment != null) {
            // Not added to the back stack, so Back leaves the screen directly.
            supportFragmentManager.beginTransaction().replace(R.id.module_list_fl, listFragment!!).commit()
        }
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.center_iv -> {
                val intent = Intent(this, QueryModuleActivity::class.java)
                // Passes the current query, which a "query" event may already have replaced.
                intent.putExtra("moduleQuery", mPresenter.moduleQuery)
                startActivity(intent)
            }
            // A missing cached authority counts as no add permission and takes the toast branch.
            R.id.right_iv -> if (authorityPresenter.authority != null && authorityPresenter.authority!!.add) {
                // Unknown keys fall back to the topic add screen.
                val intent = when (mPresenter.moduleQuery.module) {
                    "change" -> Intent(this, AddChangeActivity::class.java)
                    "changeVisa" -> Intent(this, AddChangeActivity::class.java)
                    "acceptance" -> Intent(this, AddAcceptanceActivity::class.java)
                    "progress" -> Intent(this, AddProgressActivity::class.java)
                    "condition" -> Intent(this, AddConditionActivity::class.java)
                    "SceneCheck" -> {
                        val it = Intent(this, AddSceneCheckActivity::class.java)
                        // A scene check started from this list gets empty location id and location
                        // extras.
                        it.putExtra("locationId", "")
                        it.putExtra("location","")
                        it
                    }
                    "logJl" -> Intent(this, AddLogActivity::class.java)
                    "logSg" -> Intent(this, AddLogActivity::class.java)
                    "logYz" -> Intent(this, AddLogActivity::class.java)
                    "topic" -> Intent(this, AddTopicActivity::class.java)
                    "material" -> Intent(this, AddMaterialActivity::class.java)
                    else -> Intent(this, AddTopicActivity::class.java)
                }
                // Every add screen receives the moduleType and "addType" as its type.
                intent.putExtra("moduleType", mPresenter.moduleQuery.moduleType)
                intent.putExtra("type", "addType")
                startActivity(intent)
            } else {
                toast("没有添加权限...")
            }
        }
    }

    override fun noticeShow(info: String) {
        // The retry action asks the current list fragment to refresh.
        showLoadFailView(info) {
            listFragment!!.setRefresh()
        }
    }

    override fun noticeDismiss() {
        hideLoadFailView()
    }

    /**
     * Left empty because the authority is taken from the cache in initData rather than from a
     * callback.
     */
    override fun getAuthoritySuccess() {

    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only a "query" event with a non-null query replaces the presenter's moduleQuery. The
        // fragment already shown is not changed here.
        if (messageEvent is ModuleListEvent) {
            if (messageEvent.type != "query") return
            if (messageEvent.moduleQuery == null) return
            mPresenter.moduleQuery = messageEvent.moduleQuery!!
        }
    }

    override fun onDestroy() {
        // Both presenters are detached after the base teardown.
        super.onDestroy()
        mPresenter.detachView()
        authorityPresenter.detachView()
    }
}
