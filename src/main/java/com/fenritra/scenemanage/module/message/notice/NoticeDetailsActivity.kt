/*
 * Shows one notice's details and lets its publisher delete it or see who has read it. The activity
 * is the view. It binds its widgets, passes the launching Intent to NoticeDetailsPresenter and
 * renders a Notice through initNoticeData. The presenter's notice field is shared state that the
 * reader dialog and its adapter read again, so it must be loaded before the reader list is opened.
 * Deletion runs through a confirm dialog to the presenter. A result for request 3 either reloads
 * the notice or closes this screen and passes result 13 back.
 */
package com.fenritra.scenemanage.module.message.notice

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Adapter
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Notice
import com.fenritra.scenemanage.model.SeePerson
import com.fenritra.scenemanage.view.ShowFileView
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libutils.common.SPUtils
import com.garlerix.libview.dialog.SureDialog
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class NoticeDetailsActivity : BaseActivity(), NoticeDetailsContract.INoticeDetailView {
    /**
     * Created with the activity but only linked to it in loadPresenter; onDestroy undoes that link
     * with detachView.
     */
    private val mPresenter: NoticeDetailsPresenter = NoticeDetailsPresenter()

    private lateinit var deleteIv: ImageView
    private lateinit var projectTv: TextView
    private lateinit var usernameTv: TextView
    private lateinit var createTimeTv: TextView
    private lateinit var titleTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var meetTimeTv: TextView
    private lateinit var positionTv: TextView
    private lateinit var aboutPersonTv: TextView
    private lateinit var seePersonTv: TextView
    private lateinit var aboutPersonRl: RelativeLayout
    private lateinit var showPhotoView: ShowPhotoView
    private lateinit var showFileView: ShowFileView

    override fun getLayoutId(): Int {
        return R.layout.activity_notice_details
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        // The generic right_iv header icon serves as the delete button; its image is set in
        // initData.
        deleteIv = findViewById(R.id.right_iv)
        projectTv = findViewById(R.id.project_tv_notice_details_a)
        usernameTv = findViewById(R.id.username_tv_details_user_l)
        createTimeTv = findViewById(R.id.create_time_tv_details_user_l)
        titleTv = findViewById(R.id.title_tv_notice_details_a)
        contentTv = findViewById(R.id.content_tv_notice_details_a)
        meetTimeTv = findViewById(R.id.meet_time_tv_notice_details_a)
        positionTv = findViewById(R.id.position_tv_notice_details_a)
        aboutPersonTv = findViewById(R.id.about_person_tv_notice_details_a)
        seePersonTv = findViewById(R.id.see_person_tv_notice_details_a)
        aboutPersonRl = findViewById(R.id.about_rl_notice_details_a)
        showPhotoView = findViewById(R.id.show_photo_gv_notice_details_a)
        showFileView = findViewById(R.id.show_file_lv_notice_details_a)
    }

    override fun initListener() {
        deleteIv.setOnClickListener(this)
        seePersonTv.setOnClickListener(this)
    }

    override fun initData() {
        deleteIv.setImageResource(R.mipmap.common_delete)
        // Hands the whole launching intent to the presenter; the Notice to show reaches this
        // screen through initNoticeData.
        mPresenter.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                deleteDialog()
            }
            R.id.see_person_tv_notice_details_a -> {
                // Both the presenter's notice and its seePersonList must be non-null here, or the
                // !! operators throw. An empty list shows a toast instead of an empty dialog.
                if (mPresenter.notice!!.seePersonList!!.isNotEmpty()) {
                    seePersonDialog()
                } else {
                    MyToast.showToast(this, "没有用户查看过...")
                }
            }
        }
    }

    override fun initNoticeData(notice: Notice) {
        usernameTv.text = "发起人：${notice.username}"
        createTimeTv.text = "发起时间：${notice.createTime}"
        titleTv.text = notice.title
        contentTv.text = notice.content
        projectTv.text = notice.projectName
        // Only type "H" shows the meeting place and time rows. Any other type hides them with
        // GONE, so they also take no layout space.
        if (notice.type == "H") {
            positionTv.visibility = View.VISIBLE
            meetTimeTv.visibility = View.VISIBLE
            positionTv.text = "会议地点：${notice.position}"
            meetTimeTv.text = "会议时间：${notice.meetTime}"
        } else {
            positionTv.visibility = View.GONE
            meetTimeTv.visibility = View.GONE
        }
        aboutPersonTv.text = "提醒人：${notice.aboutPersonName}"
        // Stored user id and name default to an empty string when nothing was saved.
        val userId = SPUtils.get(MyApplication.context, "userId", "") as String
        val name = SPUtils.get(MyApplication.context, "name", "") as String
        // Only the publisher sees how many users have read the notice
        if (notice.userId == userId && notice.username == name) {
            seePersonTv.visibility = View.VISIBLE
            seePersonTv.text = "查看情况：${notice.seePersonList!!.size}人已查看"
        } else {
            seePersonTv.visibility = View.GONE
        }
        // The same appendix list feeds both the photo grid and the file list, and it must not be
        // null.
        showPhotoView.initView(this, notice.appendix!!)
        showPhotoView.isFocusable = false
        showFileView.initView(this, notice.appendix!!)
        // The presenter's getNoticeSee runs only when the notice's see value converts to false.
        if (!CommonUtils.stringToBoolean(notice.see)) {
            mPresenter.getNoticeSee(notice)
        }
        // Unlike the reader count, the delete icon checks only the user id, not the name.
        if (notice.userId == SPUtils.get(this, "userId", "")) {
            deleteIv.visibility = View.VISIBLE
        } else {
            deleteIv.visibility = View.GONE
        }
    }

    fun deleteDialog() {
        val sureDialog = SureDialog(this)
        sureDialog.setTitle("删除提示")
        sureDialog.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                // deleteRequest runs only after the user confirms in the dialog.
                mPresenter.deleteRequest()
            }
        })
        sureDialog.show()
    }

    private fun seePersonDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_see_person, null)
        val seePersonLv = view.findViewById<ListView>(R.id.see_person_lv)
        // Lists every entry of the presenter's seePersonList, one row per reader.
        seePersonLv.adapter = newAdapter() as ListAdapter
        builder.setView(view)
        builder.create().show()
    }

    private fun newAdapter(): Adapter {
        // Binds each SeePerson into item_textview as two lines, the username and then the view
        // date.
        return object : CommonAdapter<SeePerson>(this, R.layout.item_textview, mPresenter.notice!!.seePersonList) {
            override fun convert(holder: ViewHolder, seePerson: SeePerson, position: Int) {
                val contentTv = holder.getView<TextView>(R.id.content_tv_item_text_view)
                contentTv.text = "用户姓名：${seePerson.username}" +
                        "\n查看时间：${seePerson.date}"
                contentTv.visibility = View.VISIBLE
            }
        }
    }

    // Request 3: result 12 reloads the notice, result 13 closes this screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3) {
            when (resultCode) {
                12 -> {
                    // The presenter's isChange flag is set before the notice is fetched again by
                    // id.
                    mPresenter.isChange = true
                    mPresenter.getNoticeByIdRequest()
                }
                13 -> {
                    // Sets result 13 on this screen as well, so the screen that opened it gets the
                    // same close result.
                    setResult(13)
                    AppManager.getAppManager().finishActivity()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in loadPresenter.
        mPresenter.detachView()
    }
}
