/*
 * Declares the upload flow: getOssIdRequest fetches a token, getOssRequest builds an OSS client
 * from it, and uploadFileRequest uploads the appendices. The view then gets the appendix list as a
 * string, or a draft dialog on failure.
 */
package com.fenritra.scenemanage.module.common

import android.content.Intent
import com.alibaba.sdk.android.oss.OSS
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.oss.bean.OssTokenBean

/**
 * 上传文件类
 */
class UploadFileContract {

    interface IUploadFileView : IBaseView {
        fun setAppendixList(appendix: String)

        fun selectDraftDialog(isBack: Boolean)
    }


    interface IUploadFilePresenter {
        fun getOssIdRequest(appendixList: List<Appendix>)

        fun getOssRequest(appendixList: List<Appendix>, ossTokenBean: OssTokenBean)

        fun initData(intent: Intent)

        fun uploadFileRequest(appendixList: List<Appendix>, oss: OSS)

    }

}
