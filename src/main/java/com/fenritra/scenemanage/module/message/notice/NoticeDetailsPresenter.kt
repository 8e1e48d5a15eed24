/*
 * Shows one notice in the detail view and runs the mark-as-read and delete requests for it. The
 * notice either arrives as an intent extra or is fetched from the server by id. initData must run
 * before any request, because it sets noticeId and noticeType and every request force-unwraps
 * them. A server reply counts as success only when its state equals 1; any other state, or a
 * failure, is shown as a toast. A successful mark-read or delete is posted as a NoticeListEvent on
 * EventBus so the list screen can update its row, and a delete then also calls AppManager's
 * finishActivity.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Notice
import com.fenritra.scenemanage.model.NoticeModel
import com.fenritra.scenemanage.utils.event.NoticeListEvent
import org.greenrobot.eventbus.EventBus

class NoticeDetailsPresenter : ApiPresenter<NoticeDetailsContract.INoticeDetailView>() , NoticeDetailsContract.INoticeDetailPresenter{

    /**
     * The notice currently displayed; each successful by-id fetch replaces it with the first entry
     * of the result list.
     */
    var notice : Notice? = null
    private var type : String? = null
    /**
     * Becomes true once a mark-as-read request succeeds; nothing in this class sets it back to
     * false.
     */
    var isChange : Boolean = false
    /**
     * Set only on the by-id launch path, so a fetch sets the toolbar title from the fetched
     * notice's type only in that mode.
     */
    private var isFirstGetById : Boolean = false

    /**
     * These two values identify the notice in every server call made by this presenter.
     */
    private var noticeId : String? = null
    private var noticeType : String? = null


    override fun initData(intent : Intent) {
        type = intent.getStringExtra("type")
        // The "dataType" extra carries a serialized Notice and needs no fetch; "getByIdType"
        // carries only an id and a type code; any other value leaves every field null.
        if (type == "dataType"){
            // The cast throws if the "notice" extra is missing or is not a Notice.
            notice = intent.getSerializableExtra("notice") as Notice
            noticeId = notice!!.id
            noticeType = notice!!.type
            // Type codes G, T and H each map to their own title string; any other code gives an
            // empty title.
            val typeStr : String = when(noticeType){
                "G" -> "公告详情"
                "T" -> "通知详情"
                "H" -> "会议详情"
                else -> ""
            }
            iView!!.initToolBar(typeStr, true)
            iView!!.initNoticeData(notice!!)
        }else if(type == "getByIdType"){
            noticeId = intent.getStringExtra("id")
            noticeType = intent.getStringExtra("noticeType")
            isFirstGetById = true
            // Loading is shown and the view is filled asynchronously when the reply arrives.
            getNoticeByIdRequest()
        }
    }

    override fun getNoticeSee(notice : Notice) {
        // The request uses the stored noticeId and noticeType, not the fields of the notice
        // argument; that argument only receives the new read flag.
        addSubscription(apiStores!!.setNoticeSee(noticeId!!, noticeType!!), object : ApiCallback<Base>(){

            override fun onSuccess(model: Base) {
                if (model.state == 1){
                    isChange = true
                    // Changing the passed object means the event below carries the notice already
                    // marked as seen.
                    notice.see = "1"

                    val event : NoticeListEvent = NoticeListEvent()
                    event.type = "update"
                    // The list screen puts this object back into its list at the row index it
                    // remembered when the row was tapped.
                    event.updateObject = notice
                    EventBus.getDefault().post(event)
                }else{
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {}

        })

    }

    override fun getNoticeByIdRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getNotice("","all",noticeId!!, noticeType!!, "", "1"), object : ApiCallback<NoticeModel>(){

            override fun onSuccess(model: NoticeModel) {
                if (model.state == 1){
                    // Only the first entry of the returned list is used; an empty list means the
                    // notice no longer exists, and the user gets a toast instead.
                    if (model.data!!.list!!.isNotEmpty()){
                        notice = model.data!!.list!![0]
                        if (isFirstGetById){
                            // The type code is taken from the server's record, replacing the one
                            // supplied in the intent.
                            noticeType = notice!!.type
                            val typeStr : String = when(noticeType){
                                "G" -> "公告详情"
                                "T" -> "通知详情"
                                "H" -> "会议详情"
                                else -> ""
                            }
                            iView!!.initToolBar(typeStr, true)
                        }
                        iView!!.initNoticeData(notice!!)
                    }else{
                        iView!!.toast("该数据已被删除...")
                    }
                }else{
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            // Hides the loading indicator that was shown before the request started.
            override fun onFinish() {
                iView!!.hideLoading()
            }

        })
    }

    override fun deleteRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.deleteNotice(noticeId!!, noticeType!!), object : ApiCallback<Base>(){

            override fun onSuccess(model: Base) {
                if (model.state == 1){
                    iView!!.toast("删除成功!")

                    val event : NoticeListEvent = NoticeListEvent()
                    // The delete event carries no object; the list removes the row at the index it
                    // remembered.
                    event.type = "delete"
                    EventBus.getDefault().post(event)

                    AppManager.getAppManager().finishActivity()
                }else{
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }

        })
    }

}
