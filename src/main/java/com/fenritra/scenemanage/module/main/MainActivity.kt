/*
 * Hosts the app's main screen: a bottom navigation bar switches among four tab fragments that
 * share one container, and the fragments are created only when first needed and then hidden or
 * shown rather than replaced. initView must run before initData, setStatus or getTabPosition,
 * since these read the lateinit bar and badge views it sets up. initData requests permissions,
 * starts the presenters' requests, shows the home tab and starts a local HTTP server that
 * onDestroy shuts down. The presenter reports new tasks and messages through setStatus, which
 * attaches small badge views to the task and message items; choosing one of those tabs hides its
 * badge again.
 */
package com.fenritra.scenemanage.module.main

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.IPermissionListener
import com.fenritra.scenemanage.module.common.CommonContract
import com.fenritra.scenemanage.module.common.CommonPresenter
import com.fenritra.scenemanage.module.homepage.HomeFragment
import com.fenritra.scenemanage.module.message.MessageFragment
import com.fenritra.scenemanage.module.mine.MineFragment
import com.fenritra.scenemanage.module.task.MatterFragment
import com.fenritra.scenemanage.service.DownloadSoftService
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.view.UpdateDialog
import com.garlerix.libutils.common.NetUtils
import com.yanzhenjie.andserver.AndServer
import com.yanzhenjie.andserver.Server
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), MainContract.IMainView, CommonContract.ICommonView {

    lateinit var bottomNavigationView: BottomNavigationView

    /**
     * The fragment currently shown in the container; it stays null until setDefaultFragment
     * commits the home fragment, and addOrShowFragment and getNowFragment throw if called before
     * that.
     */
    private var nowFragment: Fragment? = null

    private val mPresenter = MainPresenter()
    private val commonPresenter = CommonPresenter()

    /**
     * The four tab fragments are kept once created, so returning to a tab shows the same instance
     * instead of building a new one.
     */
    private var sceneFragment: HomeFragment? = null
    private var taskFragment: MatterFragment? = null
    private var messageFragment: MessageFragment? = null
    private var mineFragment: MineFragment? = null

    private lateinit var taskBade: View
    private lateinit var messageBade: View

    private var andServer: Server? = null

    override fun getLayoutId() = R.layout.activity_main

    override fun loadPresenter() {
        mPresenter.attachView(this)
        commonPresenter.attachView(this)
    }

    override fun initView() {
        bottomNavigationView = findViewById(R.id.navigation_main_a)

        // attachToRoot is false: the bar only supplies layout params here, and setStatus attaches
        // each badge to its menu item later.
        taskBade = LayoutInflater.from(this).inflate(R.layout.layout_menu_badge, bottomNavigationView, false)
        messageBade = LayoutInflater.from(this).inflate(R.layout.layout_menu_badge, bottomNavigationView, false)
    }

    override fun initListener() {

    }

    override fun initData() {
        // Below Android 6.0 there are no runtime permissions, so the download directory is set up
        // at once; otherwise it is set up from the onGranted callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断版本>=6.0
            refreshPermissionStatus()
        }else{
            mPresenter.initDownloadDir()
        }
        mPresenter.initData(intent)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        //始终显示文字标签
        bottomNavigationView.labelVisibilityMode = 1
        bottomNavigationView.setItemTextColor(resources.getColorStateList(R.drawable.select_main_color))
        //关闭icon着色
        bottomNavigationView.itemIconTintList = null
        //默认Fragment
        setDefaultFragment()
        // The flag is cleared before the requests are sent, so the login log and version check run
        // only once while the flag stays false, even if this screen is created again.
        if (UserConstants.isSceneFirst) {
            UserConstants.isSceneFirst = false
            commonPresenter.loginLogRequest()
            commonPresenter.getVersionRequest()
        }
        mPresenter.getMessageStatus()
        mPresenter.getBrowseConfigureRequest()
        openAndServer()
    }

    override fun otherViewClick(view: View) {

    }

    /**
     * Description: 默认Fragment
     */
    private fun setDefaultFragment() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // A newly created HomeFragment is not yet added, so on the first call it is committed to
        // the container and becomes nowFragment.
        if (sceneFragment == null)
            sceneFragment = HomeFragment.newInstance("微现场")
        if (!sceneFragment!!.isAdded) {
            transaction.add(R.id.main_fl_main_a, sceneFragment!!).commit()
            nowFragment = sceneFragment
        }
    }

    /**
     * Returns early when the tab is already shown, so reselecting it runs no transaction.
     * Otherwise it hides the current fragment and adds the target (first visit) or shows it (later
     * visits); for example, going from home to tasks for the first time hides home and adds the
     * task fragment. userVisibleHint is then moved from the old fragment to the new one.
     */
    private fun addOrShowFragment(fragment: Fragment) {
        if (nowFragment == fragment) return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            transaction.hide(nowFragment!!).add(R.id.main_fl_main_a, fragment).commit()
        } else {
            transaction.hide(nowFragment!!).show(fragment).commit()
        }
        nowFragment!!.userVisibleHint = false
        nowFragment = fragment
        nowFragment!!.userVisibleHint = true
    }


    override fun getNowFragment(): Fragment {
        return nowFragment!!
    }

    override fun getTabPosition(): Int {
        val menu = bottomNavigationView.menu
        // Finds the menu index of the selected item; indexOfFirst gives -1 if no item has the
        // selected id.
        return (0 until menu.size()).indexOfFirst { menu.getItem(it).itemId == bottomNavigationView.selectedItemId }
    }

    /**
     * Setting selectedItemId fires the navigation listener, which swaps the fragment and clears
     * that tab's badge. Positions other than 0 to 3 do nothing.
     */
    fun setTabSelect(position: Int) {
        when (position) {
            0 -> {
                bottomNavigationView.selectedItemId = R.id.navigation_home
            }
            1 -> {
                bottomNavigationView.selectedItemId = R.id.navigation_task
            }
            2 -> {
                bottomNavigationView.selectedItemId = R.id.navigation_message
            }
            3 -> {
                bottomNavigationView.selectedItemId = R.id.navigation_my
            }
        }
    }

    override fun updateDialog(content: String) {
        // An empty content string means no update is offered, so no dialog appears; confirming
        // starts DownloadSoftService.
        if (content.isEmpty()) return
        val dialog = UpdateDialog(this)
        dialog.content = content
        dialog.setISureDialogBack(object : UpdateDialog.ISureDialogBack {
            override fun sure() {
                toast("后台下载中...")
                val intent = Intent(this@MainActivity, DownloadSoftService::class.java)
                startService(intent)
            }
        })
        dialog.show()
    }

    /**
     * Only turns badges on; they are hidden in the navigation listener when their tab is chosen.
     * The first child of the bar is its menu view, and children 1 and 2 of that are the task and
     * message items.
     */
    override fun setStatus(isNewTask: Boolean, isNewMessage: Boolean, position: Int) {
        if (isNewTask || isNewMessage) {
            val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView

            if (isNewTask) {
                // A view can have only one parent, and adding it a second time throws, so each
                // badge is added once and afterwards only made visible again.
                if (taskBade.parent == null) {
                    val itemView = menuView.getChildAt(1) as BottomNavigationItemView
                    itemView.addView(taskBade)
                    taskBade.visibility = View.VISIBLE
                } else {
                    taskBade.visibility = View.VISIBLE
                }
            }

            if (isNewMessage) {
                if (messageBade.parent == null) {
                    val itemView = menuView.getChildAt(2) as BottomNavigationItemView
                    itemView.addView(messageBade)
                    messageBade.visibility = View.VISIBLE
                } else {
                    messageBade.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Returning true marks the item as selected; an unknown id returns false and the selection
     * stays where it was.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    //第一页
                    if (sceneFragment == null)
                        sceneFragment = HomeFragment.newInstance("微现场")
                    addOrShowFragment(sceneFragment!!)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_task -> {
                    if (taskFragment == null)
                        taskFragment = MatterFragment.newInstance("事项")
                    addOrShowFragment(taskFragment!!)
                    // Opening the task tab counts as seeing the new tasks, so its badge is hidden.
                    taskBade.visibility = View.GONE
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_message -> {
                    if (messageFragment == null)
                        messageFragment = MessageFragment.newInstance( "消息")
                    addOrShowFragment(messageFragment!!)
                    messageBade.visibility = View.GONE
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_my -> {
                    if (mineFragment == null)
                        mineFragment = MineFragment.newInstance("我的")
                    addOrShowFragment(mineFragment!!)
                    return@OnNavigationItemSelectedListener true
                }
                else -> return@OnNavigationItemSelectedListener false
            }
        }

    /**
     * 权限判断和申请
     */
    private fun refreshPermissionStatus() {
        // The denied-permission handler shows a toast for storage, camera and location;
        // READ_PHONE_STATE is requested but gets no message when denied.
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
        )
        handlePermissions(permissions, object : IPermissionListener {
            override fun onGranted() {
                mPresenter.initDownloadDir()
            }

            override fun onDenied(deniedPermissions: List<String>) {
                for (permission in deniedPermissions) {
                    when (permission) {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            toast("禁止了权限，无法使用内存卡...")
                        }
                        Manifest.permission.CAMERA -> {
                            toast("禁止了权限，无法使用相机拍照...")
                        }
                        Manifest.permission.ACCESS_COARSE_LOCATION -> {
                            toast("禁止了权限，无法使用定位服务...")
                        }
                    }
                }
            }
        })
    }

    //尝试开启本地服务
    private fun openAndServer() {
        // Startup is attempted only when this screen's server is not running. The server binds to
        // the device's local IP on port 8080 with a 10-second timeout.
        if (andServer?.isRunning != true) {
            // A new Server is built whenever the previous one is null or not running, and it uses
            // the application context rather than this activity.
            andServer = AndServer.serverBuilder(MyApplication.context)
                .inetAddress(NetUtils.getLocalIPAddress())
                .port(8080)
                .timeout(10, TimeUnit.SECONDS)
                .build()
            andServer?.startup()
        }
    }

    //关闭本地服务
    private fun closeAndServer() {
        // Called from onDestroy; a server that is not running is left alone.
        if (andServer?.isRunning == true) {
            andServer?.shutdown()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the switch, so the jump to the message tab (position 2)
        // happens once per time the flag is set.
        if(UserConstants.isHaveChatMessage){
            UserConstants.isHaveChatMessage=false
            setTabSelect(2)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters attached in loadPresenter are detached, and the local server is stopped
        // along with the screen.
        mPresenter.detachView()
        commonPresenter.detachView()
        closeAndServer()
    }

}
