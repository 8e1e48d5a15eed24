/*
 * Shows a folder list the user browses to pick a target folder, with SelectFilePathPresenter
 * owning the list, the current folder id and name, and the operation type it reads from the
 * launching intent. The activity only renders: the presenter calls back into refreshAdapter,
 * setPath, the notice methods and the cover-view methods, while clicks, pull-to-refresh and the
 * back key are passed to the presenter. On confirm, "fileUpload" returns dataId and dataName as
 * the activity result, while "fileMove" and "fileCopy" post the chosen folder through FileEvent;
 * the activity then finishes. A "..." header row stands for the parent folder and is attached only
 * while a folder id is set.
 */
package com.fenritra.scenemanage.module.common.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.utils.event.FileEvent
import com.fenritra.scenemanage.view.EdiTextDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class SelectFilePathActivity: BaseActivity(),SelectFilePathContract.ISelectFilePathView{
    /**
     * Created with the activity so loadPresenter can attach this view; onDestroy detaches it.
     */
    private val mPresenter = SelectFilePathPresenter()
    private lateinit var bgView:View
    private lateinit var sureIv:ImageView
    private lateinit var newFolderIv:ImageView
    private lateinit var refreshLayout:SmartRefreshLayout
    private lateinit var dataListLv: ListView
    /**
     * Inflated from the same item_data layout as the rows but never part of the adapter data;
     * refreshAdapter adds or removes it as the parent-folder row.
     */
    private lateinit var headerView: View
    private lateinit var pathTv:TextView
    private lateinit var noticeTv:TextView
    private lateinit var nameTv: TextView
    private lateinit var timeTv: TextView
    /**
     * Set in initData; refreshAdapter dereferences it with !!, so the presenter must not call
     * refreshAdapter before initData has run.
     */
    private var mAdapter: DataPathAdapter? = null

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        bgView = findViewById(R.id.bg_view_select_path_a)
        sureIv = findViewById(R.id.right_iv)
        newFolderIv = findViewById(R.id.center_iv)
        refreshLayout = findViewById(R.id.refresh_select_path_a)
        dataListLv = findViewById(R.id.data_list_lv)
        pathTv = findViewById(R.id.path_tv_select_path_a)
        noticeTv = findViewById(R.id.notice_tv_select_path_a)
        val inflater = LayoutInflater.from(this)
        headerView = inflater.inflate(R.layout.item_data,null)
        nameTv = headerView.findViewById(R.id.name_tv_data_i)
        timeTv = headerView.findViewById(R.id.time_tv_data_i)
    }

    override fun initListener() {
        newFolderIv.setOnClickListener(this)
        sureIv.setOnClickListener(this)
    }

    override fun initData() {
        mPresenter.initData(intent)
        newFolderIv.setImageResource(R.mipmap.document_new_folder_white)
        sureIv.setImageResource(R.mipmap.sure)
        sureIv.visibility = View.VISIBLE
        //返回上级目录
        nameTv.text = "..."
        timeTv.text = "返回上一级"
        // refreshAdapter never gives the adapter a new list and only calls notifyDataSetChanged,
        // so the presenter's changes must be made to the list passed here.
        mAdapter = DataPathAdapter(this,mPresenter.dataList)
        dataListLv.adapter = mAdapter
        // The ListView position counts the header, so with the "..." row shown, 0 is that row and
        // 1 is the first folder; the raw position goes to the presenter unchanged.
        dataListLv.setOnItemClickListener { _, _, i, _ ->
            mPresenter.setOnItemClick(i)
        }
        refreshLayout.setOnRefreshListener {
            // Reloads 1000 ms after the pull; the spinner keeps running until the presenter calls
            // setRefreshComplete.
            refreshLayout.layout.postDelayed(
                    Runnable {
                        mPresenter.getDataRequest()
                    },1000)
        }
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.layout.postDelayed(
                    Runnable {

                    },1000)
        }
        // Load-more is switched off, so its empty listener above is never triggered.
        refreshLayout.setEnableLoadMore(false)
        // autoRefresh fires the refresh listener, so the first list load also goes through
        // getDataRequest after the 1000 ms delay.
        setRefresh()
        //请求初始数据的权限
        mPresenter.getRootAuthorityRequest()
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.right_iv ->{
                // A false result means the current folder is the root, which may not be chosen;
                // only a toast is shown and the activity stays open.
                if(mPresenter.sureHandle()){
                    val data = Data()
                    data.dataId = mPresenter.dataId
                    data.name = mPresenter.dataName
                    // The !! throws if the presenter has no type. Any type other than the three
                    // below sends no result and no event, but the activity still finishes.
                    data.type = mPresenter.type!!
                    when(data.type){
                        "fileUpload" -> {
                            // Reuses the launching intent as the result, so its original extras go
                            // back to the caller along with dataId and dataName.
                            val intent = intent
                            intent.putExtra("dataId",mPresenter.dataId)
                            intent.putExtra("dataName",mPresenter.dataName)
                            setResult(Activity.RESULT_OK, intent)
                        }
                        "fileMove" -> {
                            FileEvent.getInstance()!!.move(data)
                        }
                        "fileCopy" -> {
                            FileEvent.getInstance()!!.copy(data)
                        }
                    }
                    AppManager.appManager.finishActivity()
                }else{
                    toast("没有权限操作根目录...")
                }
            }
            R.id.center_iv ->{
                //新建文件夹
                val dialog = EdiTextDialog(this)
                dialog.setTitle("输入新建文件夹名称")
                // Starts the dialog with an empty field; a blank entry reaches empty() instead of
                // sure().
                dialog.setContent("")
                dialog.setIMyEdiTextDialogBack(object : EdiTextDialog.IMyEdiTextDialogBack{
                    override fun sure(content: String) {
                        mPresenter.addFolderRequest(content)
                    }

                    override fun cancel() {

                    }

                    override fun empty() {
                        toast("输入框不能为空!")
                    }
                })
                dialog.show()
            }
        }
    }

    override fun refreshAdapter() {
        // With an empty dataId there is no parent folder, so the "..." row is removed. The
        // headerViewsCount checks keep the single header from being added twice or removed when
        // absent.
        if(TextUtils.isEmpty(mPresenter.dataId)){
            if(dataListLv.headerViewsCount != 0){
                dataListLv.removeHeaderView(headerView)
            }
        }else{
            if(dataListLv.headerViewsCount == 0){
                dataListLv.addHeaderView(headerView)
            }
        }
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * The cover view stays visible until the presenter calls bgViewDismiss, and while it is
     * visible the back key does nothing in a subfolder.
     */
    override fun setRefresh() {
        bgViewShow()
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun bgViewShow() {
        bgView.visibility = View.VISIBLE
    }

    override fun bgViewDismiss() {
        bgView.visibility = View.GONE
    }

    override fun setPath(path: String) {
        pathTv.text = path
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN of the back key is consumed here; every other key event, including
        // back's ACTION_UP, goes to the default dispatch.
        if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.keyCode) {
            if(mPresenter.getIsRoot()){
                //当处于根目录时,点击返回直接退出界面
                AppManager.appManager.finishActivity()
            }else{
                //当处于子目录时,点击返回跳转到上级目录
                if(bgView.getVisibility() == View.GONE){
                    //保证数据加载的情况下,操作返回键
                    mPresenter.setOnItemClick(0)
                }
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_file_path
    }

    /**
     * Every row gets the folder icon with its size, line and more views hidden; only the name and
     * time come from the data.
     */
    inner class DataPathAdapter(context: Context,dataList: List<Data>):BaseAdapter(){

        private val context = context
        private val dataList = dataList

        override fun getCount(): Int {
            return dataList.size
        }

        override fun getItem(position: Int): Any {
            return dataList[position]
        }

        /**
         * Rows have no stable ids; the id is just the position.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = ViewHolder()
                view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_data, null)!!
                holder.fileIv = view.findViewById(R.id.file_iv_data_i)
                holder.moreIv = view.findViewById(R.id.more_iv_data_i)
                holder.nameTv = view.findViewById(R.id.name_tv_data_i)
                holder.sizeTv = view.findViewById(R.id.size_tv_data_i)
                holder.timeTv = view.findViewById(R.id.time_tv_data_i)
                holder.lineView = view.findViewById(R.id.line_view_data_i)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }
            val data = dataList[position]
            // Visibility is reset on every bind, so a recycled row never keeps the state of an
            // earlier item.
            holder.sizeTv!!.visibility = View.GONE
            holder.lineView!!.visibility = View.GONE
            holder.fileIv!!.setImageResource(R.mipmap.file_folder)
            holder.moreIv!!.visibility = View.GONE
            holder.nameTv!!.text = data.name
            holder.timeTv!!.text = data.time
            return view
        }

        inner class ViewHolder {

            var fileIv: ImageView? = null
            var nameTv: TextView? = null
            var sizeTv: TextView? = null
            var timeTv: TextView? = null
            var moreIv: ImageView? = null
            var lineView: View? = null
        }
    }
}
