/*
 * Shows one matter's details and handling history, and offers the actions the current user may
 * take on it. The activity is the view half of an MVP pair. initData has the presenter read the
 * matter from the launching intent, then binds list adapters directly to the presenter's own
 * dataList and dealList, then sends three requests. The presenter drives the screen back through
 * the view callbacks initHeadData, showOperate, setRefresh, addProcess and openFile. Menu actions
 * either send a request at once or open AddMatterProcessActivity, and a successful return from
 * that screen reloads the history and the matter.
 */
package com.fenritra.scenemanage.module.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MatterDealProcessAdapter
import com.fenritra.scenemanage.adapter.MatterRelationFileAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.Deal
import com.fenritra.scenemanage.model.Matter
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.view.MyListView
import com.fenritra.scenemanage.view.RightTopPopWindow
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libview.dialog.MyDialog
import com.garlerix.libview.dialog.SureDialog
import com.zhy.adapter.abslistview.MultiItemTypeAdapter

/**
 * 事项详情
 */
class MatterDetailsActivity : BaseActivity(),MatterDetailsContract.IMatterDetailsView {
    /**
     * Created with the activity, so it exists before any lifecycle hook. It holds the matter,
     * dealList, operate flags and isDelete that this screen reads.
     */
    val mPresenter=MatterDetailsPresenter()
    private lateinit var usernameTv:TextView
    private lateinit var createTimeTv:TextView
    private lateinit var severityTv:TextView
    private lateinit var endDateTv:TextView
    //头部操作按钮
    private lateinit var operateIv:ImageView
    //内容
    //项目
    private lateinit var projectTv:TextView
    //标题
    private lateinit var titleTv:TextView
    //图片
    private lateinit var showPhotoView:ShowPhotoView
    //附件
    private lateinit var showFileView:ShowFileView
    //详情
    private lateinit var contentTv:TextView
    //接收人
    private lateinit var receiverTv:TextView
    //相关文档
    private lateinit var relationTv:TextView
    private lateinit var relationFileLv: MyListView
    private var relationFileAdapter:MultiItemTypeAdapter<Data>?=null
    //流转流程
    private lateinit var dealProcessLv: MyListView
    /**
     * Draws each history row. setRefresh hands it the current row count, so it must be created in
     * initData before any refresh arrives.
     */
    private var matterDealProcessAdapter: MatterDealProcessAdapter?=null
    /**
     * Wraps mPresenter.dealList itself rather than a copy. Filling that list and calling
     * notifyDataSetChanged is therefore enough to redraw the history.
     */
    private var processAdapter:MultiItemTypeAdapter<Deal>?=null
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int =R.layout.activity_matter_details

    override fun initView() {
        operateIv=findViewById(R.id.right_iv)
        usernameTv=findViewById(R.id.username_tv_details_user_l)
        createTimeTv=findViewById(R.id.create_time_tv_details_user_l)
        severityTv=findViewById(R.id.other_tv_details_user_l)
        endDateTv=findViewById(R.id.date_tv_details_user_l)
        projectTv=findViewById(R.id.project_matter_details_a)
        titleTv=findViewById(R.id.title_tv_matter_details_a)
        showPhotoView=findViewById(R.id.show_photo_matter_details_a)
        showFileView=findViewById(R.id.show_file_lv_details_a)
        contentTv=findViewById(R.id.content_tv_matter_details_a)
        receiverTv=findViewById(R.id.receiver_tv_matter_details_a)
        relationTv=findViewById(R.id.relation_tv_matter_details_a)
        relationFileLv=findViewById(R.id.relation_file_lv_matter_details_a)
        dealProcessLv=findViewById(R.id.deal_process_matter_details_a)
    }

    override fun initListener() {
        // The activity itself is the click listener, and the right_iv branch in otherViewClick
        // opens the action menu.
        operateIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("事项详情",true)
        operateIv.setImageResource(R.mipmap.common_more)
        // The shared header layout's severity and end-date fields are made visible for this
        // screen.
        severityTv.visibility=View.VISIBLE
        endDateTv.visibility=View.VISIBLE
        // Must run before the lines below, because it sets mPresenter.matter. The !! reads that
        // follow throw if the matter or its dataList is still null.
        mPresenter.initData(intent)
        //显示相关文档
        if(mPresenter.matter!!.dataList!!.isEmpty()){
            relationTv.visibility=View.GONE
        }else{
            // The adapter holds the presenter's dataList, and setData only calls
            // notifyDataSetChanged. New documents appear only if they land in that same list. If
            // the list was empty here, setData creates the adapter once documents arrive.
            initRelationFile()
        }
        //显示流转流程
        processAdapter= MultiItemTypeAdapter<Deal>(this,mPresenter.dealList)
        matterDealProcessAdapter= MatterDealProcessAdapter()
        processAdapter!!.addItemViewDelegate(matterDealProcessAdapter!!)
        dealProcessLv.adapter=processAdapter
        //查询交流流程
        mPresenter.queryMatterProcessRequest()
        //查看事项
        mPresenter.checkMatterRequest()
        //处理通知
        mPresenter.dealMatterRequest("see")
    }

    override fun otherViewClick(view: View) {
        when(view.id){
            R.id.right_iv->operateTypeShow()
        }
    }

    /**
     * Fills the initiator and creation time, which setData never touches, then the rest of the
     * body.
     */
    override fun initHeadData(matter: Matter) {
        usernameTv.text="发起人："+matter.username
        createTimeTv.text="发起时间："+matter.createTime
        setData(matter)

    }

    /**
     * Takes Any and casts it to Matter, so any other argument throws ClassCastException. Severity
     * "1" gives the normal label, and every other value, null included, gives the urgent one. This
     * method can show the related-documents header but never hides it; only initData hides it.
     */
    fun setData(obj:Any){
        var matter=obj as Matter
        projectTv.text=matter.projectName
        titleTv.text=matter.title
        contentTv.text=matter.content
        endDateTv.text="截止日期："+matter.endDate
        receiverTv.text="接收人："+matter.aboutPersonName
        //紧急程度
        if(matter.severity=="1")
            severityTv.text="紧急程度：一般"
        else
            severityTv.text="紧急程度：紧急"
        //显示照片
        showPhotoView.initView(this,matter.appendix!!)
        //显示附件
        showFileView.initView(this,matter.appendix!!)
        //更新相关文档数据
        if(!matter.dataList!!.isEmpty()){
            relationTv.visibility=View.VISIBLE
            if(relationFileAdapter!=null)
                relationFileAdapter!!.notifyDataSetChanged()
            else
                initRelationFile()
        }
    }

    /**
     * Binds to mPresenter.matter's dataList, not to a matter passed into setData. A tapped row is
     * opened by indexing that same list, so the position matches the row drawn.
     */
    private fun initRelationFile(){
        relationFileAdapter= MultiItemTypeAdapter<Data>(this,mPresenter.matter!!.dataList)
        relationFileAdapter!!.addItemViewDelegate(MatterRelationFileAdapter())
        relationFileLv.adapter=relationFileAdapter
        relationFileLv.setOnItemClickListener { parent, view, position, id ->
            mPresenter.openFile(mPresenter.matter!!.dataList!![position])
        }
    }

    override fun showOperate(show: Boolean) {
        if(show)
            operateIv.visibility=View.VISIBLE
        else
            operateIv.visibility=View.GONE
    }

    override fun setRefresh() {
        // Both adapters are created in initData, so a call before then throws on the !!.
        matterDealProcessAdapter!!.setList(mPresenter.dealList.size)
        processAdapter!!.notifyDataSetChanged()
    }

    //菜单
    private fun operateTypeShow(){
        // Entries are added in a fixed order (reply, transmit, go back, close, delete), each only
        // when the presenter allows it, so positions shift. The click handler dispatches on code
        // for this reason. Example: with only transmit and close allowed, the list is [10005,
        // 10007], and tapping position 1 opens the close dialog. A null operate throws on the
        // first check.
        var list=ArrayList<Menu>()
        if(mPresenter.operate!!.reply){
            var menu=Menu()
            menu.name="回复"
            menu.code="10004"
            menu.imageResource=R.mipmap.common_comment_black
            list.add(menu)
        }
        if(mPresenter.operate!!.transmit){
            var menu=Menu()
            menu.name="转交"
            menu.code="10005"
            menu.imageResource=R.mipmap.common_process_black
            list.add(menu)
        }
        if(mPresenter.operate!!.goBack){
            var menu=Menu()
            menu.name="回退"
            menu.code="10006"
            menu.imageResource=R.mipmap.file_operate_date_reverse
            list.add(menu)
        }

        if(mPresenter.operate!!.close){
            var menu=Menu()
            menu.name="关闭"
            menu.code="10007"
            menu.imageResource=R.mipmap.common_close_gray
            list.add(menu)
        }
        if(mPresenter.isDelete){
            var menu=Menu()
            menu.name="删除"
            menu.code="10002"
            menu.imageResource=R.mipmap.common_delete_black
            list.add(menu)
        }
        var window=RightTopPopWindow(this,list)
        window.iOnItemClickListener = object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                when(list[position].code){
                    "10002"->{
                        // Delete and close both ask for confirmation first, and the request goes
                        // out only from sure().
                        var dialog=SureDialog(this@MatterDetailsActivity)
                        dialog.setISureDialogBack(object:SureDialog.ISureDialogBack{
                            override fun sure() {
                                mPresenter.deleteMatterRequest()
                            }

                        })
                        dialog.show()
                    }
                    "10004"->addProcess("reply")
                    "10005"->addProcess("transmit")
                    "10006"->addProcess("goBack")
                    "10007"->{ //关闭
                        var dialog=MyDialog(this@MatterDetailsActivity)
                        dialog.setContent("是否关闭该事项？")
                        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
                            override fun sure() {
                                mPresenter.dealMatterRequest("close")
                            }
                            override fun cancel() {
                            }

                        })
                        dialog.show()
                    }
                }
                // The popup closes on every choice, including the ones that only open a dialog.
                window.dismiss()
            }

        }
        window.showPopupWindow(findViewById<View>(R.id.right_iv))
    }
    //添加流程
    override fun addProcess(type: String) {
        // The target screen gets the action type and the matter id. Request code 1 is the value
        // onActivityResult checks.
        var intent=Intent(this@MatterDetailsActivity,AddMatterProcessActivity::class.java)
        intent.putExtra("type",type)
        var matter=mPresenter.matter!!
        intent.putExtra("id",matter.id)
        startActivityForResult(intent,1)
    }
    //打开关联的文件
    override fun openFile(filePath: String) {
        startActivity(FileUtils.getOpenFileIntent(this,filePath))
    }

    /**
     * detachView releases the view reference the presenter got from attachView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * Only a successful return from the add-process screen reloads the history and the matter. The
     * "see" notice sent in initData is not sent again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //更新交流流转
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            //更新交流流转
            mPresenter.queryMatterProcessRequest()
            //查看事项
            mPresenter.checkMatterRequest()
        }
    }
}
