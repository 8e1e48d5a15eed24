/*
 * Shows one scene progress record as a swipeable photo viewer with its description, author and
 * time, and lets the user download a photo, open its brush overlay, edit the record or delete it.
 * Loading is delegated to ProgressDetailPresenter: initData hands it the intent, and setData then
 * builds the pager from the presenter's imageViewList, photoList and condition. Page scrolling
 * writes pagerPosition back into the presenter, and the download and full-screen code read it from
 * there. An update event refetches the record and sets isChange, so leaving by the back button or
 * back key then posts a ModuleListEvent carrying the updated condition.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseDetailsActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.fenritra.scenemanage.view.ExpandableTextView
import com.fenritra.scenemanage.view.PhotoViewPager
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.garlerix.libview.dialog.SureDialog
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class ProgressDetailActivity :BaseDetailsActivity(),ProgressDetailContract.IProgressDetailView{
    private lateinit var bottomRl:RelativeLayout
    private lateinit var backIv:ImageView
    private lateinit var downloadIv:ImageView
    private lateinit var operateIv:ImageView
    private lateinit var brushesIv:ImageView
    private lateinit var photoViewPager: PhotoViewPager
    private lateinit var photoNumberTv:TextView
    private lateinit var expandableTv:ExpandableTextView
    private lateinit var personIv: ImageView
    private lateinit var nameTv:TextView
    private lateinit var timeTv:TextView
    /**
     * Created with the activity, attached to this view in loadPresenter and detached in onDestroy.
     */
    private val mPresenter = ProgressDetailPresenter()

    override fun loadPresenter() {
        super.loadPresenter()
        mPresenter.attachView(this)
    }

    override fun initView() {
        // Window.statusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.BLACK
        }

        bottomRl = findViewById(R.id.bottom_rl_progress_detail_a)
        backIv = findViewById(R.id.back_iv_progress_detail_a)
        downloadIv = findViewById(R.id.download_iv_progress_detail_a)
        operateIv = findViewById(R.id.edit_iv_progress_detail_a)
        brushesIv = findViewById(R.id.brushes_iv_progress_detail_a)
        photoNumberTv = findViewById(R.id.photo_number_tv_progress_detail_a)
        expandableTv = findViewById(R.id.expandable_tv_progress_detail_a)
        personIv = findViewById(R.id.person_iv_progress_detail_a)
        nameTv = findViewById(R.id.name_tv_progress_detail_a)
        timeTv = findViewById(R.id.time_tv_progress_detail_a)
        photoViewPager = findViewById(R.id.photo_view_progress_detail_a)
    }

    override fun initListener() {
        // The activity itself is the listener, and the clicks are matched by view id in
        // otherViewClick.
        backIv.setOnClickListener(this)
        downloadIv.setOnClickListener(this)
        operateIv.setOnClickListener(this)
        brushesIv.setOnClickListener(this)
        personIv.setOnClickListener(this)
    }

    override fun initData() {
        operateIv.setImageResource(R.mipmap.common_more)
        // The authority must be cached on the presenter before initOperate runs, because
        // initOperate dereferences it with !! to build the operate menu.
        mPresenter.authority = authorityPresenter.getTypeAuthorityCache("120201")
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.back_iv_progress_detail_a ->{
                // isChange is only true after an update event arrived, so the list screen is
                // notified only when the record was really refetched.
                if (mPresenter.isChange){
                    //发送修改记录消息
                    val event = ModuleListEvent()
                    event.type = "update"
                    event.updateObject = mPresenter.condition
                    EventBus.getDefault().post(event)
                }
                //返回
                AppManager.getAppManager().finishActivity()
            }
            R.id.download_iv_progress_detail_a ->{
                //保存图片
                val download = HttpDownload(this)
                // Uses the page index tracked by the scroll listener; photoList must already be
                // loaded, or the !! throws.
                download.downloadImage(mPresenter.photoList!![mPresenter.pagerPosition].photoPath)
            }
            R.id.edit_iv_progress_detail_a ->{
                //编辑
                operateTypeShow()
            }
            R.id.brushes_iv_progress_detail_a ->{
                mPresenter.setPhoto()
            }

        }
    }
    /**
     * Called once the presenter has loaded the record; imageViewList, photoList and condition must
     * all be non-null here.
     */
    override fun setData(`object`: Any) {
        val imageViewList = mPresenter.imageViewList
        // The adapter reuses the presenter's prebuilt PhotoViews instead of inflating new pages.
        photoViewPager.adapter = ImageAddPagerAdapter(imageViewList!!)
        photoViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // ViewPager calls onPageScrolled repeatedly during a drag with the leftmost
                // visible page, so pagerPosition, the counter, the brush button and the
                // description follow that page as it settles.
                mPresenter.pagerPosition = position
                // The counter is 1-based: position 2 of 5 photos shows "3/5".
                photoNumberTv.text = "${position+1}/${mPresenter.size}"
                val list = mPresenter.photoList
                // The brush button is shown only for photos that have a brushesPath.
                if (TextUtils.isEmpty(list!![position].brushesPath)){
                    brushesIv.visibility = View.GONE
                }else{
                    brushesIv.visibility = View.VISIBLE
                }

                val description = list[position].describe
                expandableTv.text = description
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Keeping every page offscreen-attached means the shared PhotoView instances are not
        // repeatedly removed and re-added while swiping.
        photoViewPager.offscreenPageLimit = mPresenter.size
        photoViewPager.currentItem = mPresenter.pagerPosition
        photoNumberTv.text = "1/"+mPresenter.size
        val progress = mPresenter.condition!!
        nameTv.text = progress.username
        timeTv.text = progress.createTime
        val file = progress.appendix!!
        // The first appendix entry supplies the initial description; it needs a non-empty
        // appendix, and the page listener replaces the text on scrolling.
        val describe = file[0].fileDescribe
        expandableTv.text = describe
    }


    override fun initOperate() {
        // The menu is rebuilt from the current authority, and the operate button is hidden when no
        // operation is permitted.
        mPresenter.operateMenuList.clear()
        mPresenter.operateMenuList.addAll(authorityPresenter.getOperateMenuList(mPresenter.authority!!))
        if (mPresenter.operateMenuList.isEmpty()){
            operateIv.visibility = View.GONE
        }else{
            operateIv.visibility = View.VISIBLE
        }
    }

    override fun getAuthoritySuccess() {

    }

    /**
     * INVISIBLE keeps each view's space, so the layout does not jump when entering full screen.
     */
    override fun isFullScreenShow(isFullScreen: Boolean) {
        if (isFullScreen){
            bottomRl.visibility = View.INVISIBLE
            backIv.visibility = View.INVISIBLE
            downloadIv.visibility = View.INVISIBLE
            operateIv.visibility = View.INVISIBLE
            brushesIv.visibility = View.INVISIBLE
        }else{
            bottomRl.visibility = View.VISIBLE
            backIv.visibility = View.VISIBLE
            downloadIv.visibility = View.VISIBLE
            // Leaving full screen reapplies the same rules as initOperate and the page listener
            // rather than forcing these two buttons visible.
            operateIv.visibility = if (mPresenter.operateMenuList.isEmpty()) View.GONE else View.VISIBLE
            // getOrNull and the safe calls make a missing list or an out-of-range position hide
            // the brush button instead of throwing.
            brushesIv.visibility = if (TextUtils.isEmpty(mPresenter.photoList?.getOrNull(mPresenter.pagerPosition)?.brushesPath)) View.GONE else View.VISIBLE
        }
    }

    /**
     * 操作类型展示
     */
    private fun operateTypeShow(){
        // Items come from operateMenuList; the code of the tapped entry selects delete or edit,
        // and any other code only closes the popup.
        val popWindow = RightTopPopWindow(this, mPresenter.operateMenuList)
        popWindow.iOnItemClickListener = object :IOnItemClickListener{
            override fun onItemClick(position: Int) {
                val code = mPresenter.operateMenuList[position].code
                if (code == "10002"){
                    //删除
                    deleteDialog()
                }else if (code == "10001"){
                    //修改
                    val intent = Intent(this@ProgressDetailActivity,AddProgressActivity::class.java)
                    intent.putExtra("type","updateType")
                    // The edit screen receives the whole record as a Serializable extra together
                    // with the update type.
                    intent.putExtra("condition",mPresenter.condition!! as Serializable)
                    startActivity(intent)
                }
                popWindow.dismiss()
            }

        }
        // The popup is anchored to the operate button.
        val view = this.findViewById<View>(R.id.edit_iv_progress_detail_a)
        popWindow.showPopupWindow(view)
    }

    /**
     * 删除提示对话框展示
     */
    fun deleteDialog() {
        // Deletion is requested only after the user confirms in the dialog.
        val dialog = SureDialog(this)
        dialog.iSureDialogBack = object : SureDialog.ISureDialogBack {
            override fun sure() {
                //删除请求
                mPresenter.deleteRequest()
            }
        }
        dialog.show()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Only a ModuleDetailsEvent of type "update" triggers a refetch; every event still reaches
        // the base class first.
        if (messageEvent is ModuleDetailsEvent){
            if ("update" == messageEvent.type){
                //重新获取场景进度
                mPresenter.getConditionByIdRequest()
                mPresenter.isChange = true
            }
        }
    }

    /**
     * 监听返回
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Handled on ACTION_DOWN and consumed with true, so the default back handling does not
        // also run; it mirrors the back button branch.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            if (mPresenter.isChange){
                //发送修改记录消息
                val list = ModuleListEvent()
                list.type = "update"
                list.updateObject = mPresenter.condition
                EventBus.getDefault().post(list)
            }
            //返回
            AppManager.getAppManager().finishActivity()
            return true;
        }
        return super.dispatchKeyEvent(event)
    }

    override fun noticeShow(isShow: Boolean) {

    }

    /**
     * Pages are the existing PhotoView objects, so instantiateItem returns the view itself and
     * isViewFromObject can compare by identity.
     */
    inner class ImageAddPagerAdapter(private val imageViewList: List<PhotoView>) : PagerAdapter(){
        override fun getCount(): Int {
            return imageViewList.size
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each view is added at index 0 of the container.
            container.addView(imageViewList[position],0)
            return imageViewList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(imageViewList[position])
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter's view reference once the activity is destroyed.
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int = R.layout.activity_progress_detail
}
