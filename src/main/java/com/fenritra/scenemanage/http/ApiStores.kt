/*
 * Declares the app's HTTP API as a Retrofit service interface: Retrofit builds an implementation
 * at runtime, and each method call makes one request against the base URL kept in the companion
 * object. Every method except downloadFile is a form-encoded POST, with its @Field arguments sent
 * as the request body. The text after "?" in each path is sent as a query parameter with no value,
 * so methods on the same controller path differ only in that text. The Observable return types
 * need an RxJava call adapter registered on the Retrofit builder, and each subscription sends its
 * own request. downloadFile instead returns a plain Call whose streamed body the caller must read
 * and close.
 */
package com.fenritra.scenemanage.http

import com.fenritra.scenemanage.model.AcceptanceModel
import com.fenritra.scenemanage.model.AlarmPointInfoModel
import com.fenritra.scenemanage.model.AppendixModel
import com.fenritra.scenemanage.model.AssembleHomeModel
import com.fenritra.scenemanage.model.AuthorityModel
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.BreakRecordModel
import com.fenritra.scenemanage.model.BrowseCommentModel
import com.fenritra.scenemanage.model.BrowseModel
import com.fenritra.scenemanage.model.BrowseVersionModel
import com.fenritra.scenemanage.model.CameraMsgModel
import com.fenritra.scenemanage.model.ChangeModel
import com.fenritra.scenemanage.model.CheckoutMessageModel
import com.fenritra.scenemanage.model.CommentModel
import com.fenritra.scenemanage.model.ComponentModel
import com.fenritra.scenemanage.model.ConditionCountModel
import com.fenritra.scenemanage.model.ConditionModel
import com.fenritra.scenemanage.model.CostControlModel
import com.fenritra.scenemanage.model.CostInfoModel
import com.fenritra.scenemanage.model.DataModel
import com.fenritra.scenemanage.model.DataRootAuthority
import com.fenritra.scenemanage.model.DealModel
import com.fenritra.scenemanage.model.DealOperateModel
import com.fenritra.scenemanage.model.DoubleStructureModel
import com.fenritra.scenemanage.model.DoubleWorkModel
import com.fenritra.scenemanage.model.DoubleYearModel
import com.fenritra.scenemanage.model.DynamicModel
import com.fenritra.scenemanage.model.FileDynamicModel
import com.fenritra.scenemanage.model.FloorModel
import com.fenritra.scenemanage.model.LogModel
import com.fenritra.scenemanage.model.LoginModel
import com.fenritra.scenemanage.model.MaterialModel
import com.fenritra.scenemanage.model.MatterModel
import com.fenritra.scenemanage.model.MenuModel
import com.fenritra.scenemanage.model.MessageStateModel
import com.fenritra.scenemanage.model.MonitorItemModel
import com.fenritra.scenemanage.model.MonitorPointModel
import com.fenritra.scenemanage.model.NoticeModel
import com.fenritra.scenemanage.model.OrgModel
import com.fenritra.scenemanage.model.PanoramaCommentModel
import com.fenritra.scenemanage.model.PanoramaModel
import com.fenritra.scenemanage.model.PointDataModel
import com.fenritra.scenemanage.model.PointGlobalModel
import com.fenritra.scenemanage.model.PointInfoModel
import com.fenritra.scenemanage.model.PointModel
import com.fenritra.scenemanage.model.ProcessModel
import com.fenritra.scenemanage.model.ProjectCameraModel
import com.fenritra.scenemanage.model.ProjectModel
import com.fenritra.scenemanage.model.ReformModel
import com.fenritra.scenemanage.model.ReformPathModel
import com.fenritra.scenemanage.model.SceneCheckModel
import com.fenritra.scenemanage.model.SceneInfoModel
import com.fenritra.scenemanage.model.StatusModel
import com.fenritra.scenemanage.model.SurveyDataModel
import com.fenritra.scenemanage.model.TopicModel
import com.fenritra.scenemanage.model.TransportModel
import com.fenritra.scenemanage.model.TrendValueModel
import com.fenritra.scenemanage.model.TypeModel
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.model.UserSigModel
import com.fenritra.scenemanage.model.VersionModel
import com.fenritra.scenemanage.oss.bean.OssBean

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

//接口抽象参数类.里面装的都是接口
interface ApiStores {
    /**
     * Keeps the base URL as shared mutable state. Because an interface cannot hold instance
     * fields, the value lives here and is read as ApiStores.API_SERVER_URL. Retrofit takes the
     * base URL only when its instance is built. Assigning a new value afterwards does not redirect
     * calls through an existing service: the change takes effect only once a new Retrofit instance
     * and service are created.
     */
    companion object {
        var API_SERVER_URL = "http://cpm.example/cpmi-api/"
    }

    //首页登录接口
    @FormUrlEncoded
    @POST("user/userInfoController?userLogin")
    fun login(@Field("username") username: String, @Field("password") password: String): Observable<LoginModel>

    //获取用户信息
    @FormUrlEncoded
    @POST("user/userInfoController?getUserInfo")
    fun getUserInfo(@Field("token") token: String): Observable<UserModel>

    //获取用户权限
    @FormUrlEncoded
    @POST("user/userInfoController?getAuthority")
    fun getAuthority(@Field("token") token: String): Observable<AuthorityModel>

    //记录登录日志
    @FormUrlEncoded
    @POST("commons/commonsController?addLogonlog")
    fun loginLog(@Field("token") token: String): Observable<Base>

    //获取OSS上传凭证
    @FormUrlEncoded
    @POST("ossController/oss/policy")
    fun getOSSId(@Field("token") token: String): Observable<OssBean>

    //全景接口
    @FormUrlEncoded
    @POST("pmbimpanorama/pmBimPanoramaController?queryList")
    fun getPanorama(@Field("date") date: String): Observable<PanoramaModel>

    //全景评论列表接口
    @FormUrlEncoded
    @POST("bimtopic/pmBimTopicController?getTopics")
    fun getPanoramaComment(@Field("panoramaId") panoramaId: String, @Field("content") content: String): Observable<PanoramaCommentModel>

    //全景评论回复列表接口
    @FormUrlEncoded
    @POST("bimtopic/pmBimTopicController?queryDetails")
    fun getPanoramaReply(@Field("id") commentId: String): Observable<CommentModel>

    //监测数据接口
    @FormUrlEncoded
    @POST("gcjc/gcjcController?queryJcPointData")
    fun getPointData(@Field("pointId") pointId: String, @Field("type") type: String,
                     @Field("startDate") startDate: String, @Field("endDate") endDate: String): Observable<PointDataModel>

    //获取监测项类型接口
    @FormUrlEncoded
    @POST("gcjc/gcjcController?queryReportObj")
    fun getPointItem(@Field("token") token: String): Observable<MonitorItemModel>

    //获取监测项列表接口
    @FormUrlEncoded
    @POST("gcjc/gcjcController?queryReport")
    fun getPointList(@Field("pageNum") pageNum: String, @Field("monitorItemId") monitorTypeId: String,
                     @Field("monitorTableType") monitorTypeName: String, @Field("date") date: String,
                     @Field("sort") sort: String): Observable<PointGlobalModel>

    //获取现场处理流程
    @FormUrlEncoded
    @POST("pmywdafu/pmYwDafuController?getYwDafu")
    fun getConditionProcess(@Field("target_uid") targetId: String, @Field("type") type: String,
                            @Field("target_table") targetTable: String): Observable<ProcessModel>

    //获取验收列表
    @FormUrlEncoded
    @POST("projectaccept/pmYanShouController?queryYanshou")
    fun getAcceptance(@Field("query") query: String, @Field("projectId") projectId: String): Observable<AcceptanceModel>

    //删除验收
    @FormUrlEncoded
    @POST("projectaccept/pmYanShouController?deleteAcceptance")
    fun deleteAcceptance(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布验收
    @FormUrlEncoded
    @POST("projectaccept/pmYanShouController?insertAcceptance")
    fun publishAcceptance(@Field("module") module: String, @Field("appendix") appendix: String): Observable<Base>

    //更新验收
    @FormUrlEncoded
    @POST("projectaccept/pmYanShouController?updateAcceptance")
    fun updateAcceptance(@Field("module") module: String, @Field("appendix") appendix: String,
                         @Field("deleteImage") deleteImage: String): Observable<Base>

    //获取变更列表
    @FormUrlEncoded
    @POST("pmbiangeng/pmBiangengController?queryBiangeng")
    fun getChange(@Field("query") query: String, @Field("projectId") projectId: String): Observable<ChangeModel>

    //删除变更
    @FormUrlEncoded
    @POST("pmbiangeng/pmBiangengController?deleteChange")
    fun deleteChange(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布变更
    @FormUrlEncoded
    @POST("pmbiangeng/pmBiangengController?insertChange")
    fun publishChange(@Field("module") module: String, @Field("appendix") appendix: String): Observable<Base>

    //更新变更
    @FormUrlEncoded
    @POST("pmbiangeng/pmBiangengController?updateChange")
    fun updateChange(@Field("module") module: String, @Field("appendix") appendix: String,
                     @Field("deleteImage") deleteImage: String): Observable<Base>

    //获取现场自开列表
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?queryXianchang")
    fun getCondition(@Field("query") query: String, @Field("projectId") projectId: String): Observable<ConditionModel>

    //获取现场自开统计
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?countXianchangAll")
    fun getConditionCountInfo(@Field("token") token: String): Observable<ConditionCountModel>

    //获取现场自开数量趋势
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?countXianchangBySum")
    fun getConditionCountTrendInfo(@Field("type") type: String, @Field("startDate") startDate: String,
                                   @Field("endDate") endDate: String): Observable<TrendValueModel>

    //获取现场自开发布趋势
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?countXianchangByPublish")
    fun getConditionPublishTrendInfo(@Field("type") type: String, @Field("startDate") startDate: String,
                                     @Field("endDate") endDate: String): Observable<TrendValueModel>

    //获取现场自开状态趋势
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?countXianchangByStatus")
    fun getConditionStateTrendInfo(@Field("type") type: String, @Field("startDate") startDate: String,
                                   @Field("endDate") endDate: String): Observable<TrendValueModel>

    //删除现场自开列表
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?deleteXcZkInfo")
    fun deleteCondition(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布现场自开
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?insertXcZkInfo")
    fun publishCondition(@Field("module") module: String, @Field("appendix") appendix: String,
                         @Field("userIdList") userIdList: String, @Field("className") className: String,
                         @Field("userId") userId: String,
                         @Field("projectId") projectId: String
    ): Observable<Base>

    //更新现场自开
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?updateXcZkInfo")
    fun updateCondition(@Field("module") module: String, @Field("appendix") appendix: String,
                        @Field("deleteImage") deleteImage: String, @Field("updateImage") updateImage: String,
                        @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //获取材料列表
    @FormUrlEncoded
    @POST("pmcailiao/pmCailiaoController?queryCailiao")
    fun getMaterial(@Field("query") query: String, @Field("projectId") projectId: String): Observable<MaterialModel>

    //删除材料
    @FormUrlEncoded
    @POST("pmcailiao/pmCailiaoController?deleteMaterial")
    fun deleteMaterial(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布材料
    @FormUrlEncoded
    @POST("pmcailiao/pmCailiaoController?insertMaterial")
    fun publishMaterial(@Field("module") module: String, @Field("appendix") appendix: String): Observable<Base>

    //更新材料
    @FormUrlEncoded
    @POST("pmcailiao/pmCailiaoController?updateMaterial")
    fun updateMaterial(@Field("module") module: String, @Field("appendix") appendix: String,
                       @Field("deleteImage") deleteImage: String): Observable<Base>

    //获取现场检查列表
    @FormUrlEncoded
    @POST("pmxcjc/pmXcjcController?getXcjcList")
    fun getSceneCheck(@Field("query") query: String, @Field("projectId") projectId: String): Observable<SceneCheckModel>

    //删除现场检查列表
    @FormUrlEncoded
    @POST("pmxcjc/pmXcjcController?deleteXcjc")
    fun deleteSceneCheck(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布现场检查
    @FormUrlEncoded
    @POST("pmxcjc/pmXcjcController?insertXcjc")
    fun publishSceneCheck(@Field("module") module: String, @Field("appendix") appendix: String,
                          @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //获取事事项列表
    @FormUrlEncoded
    @POST("pmmatter/pmMatterController?queryMatters")
    fun getMatterList(@Field("query") query: String, @Field("projectId") projectId: String): Observable<MatterModel>

    //删除事项
    @FormUrlEncoded
    @POST("pmmatter/pmMatterController?deleteMatter")
    fun deleteMatter(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布事项
    @FormUrlEncoded
    @POST("pmmatter/pmMatterController?insertMatter")
    fun addMatter(@Field("module") module: String, @Field("relation") relation: String,
                  @Field("appendix") appendix: String,
                  @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //获取事项处理状态
    @FormUrlEncoded
    @POST("pmmatteruser/pmMatterUserController?checkAuth")
    fun checkMatter(@Field("id") id: String): Observable<DealOperateModel>

    //获取事项流转用户列表
    @FormUrlEncoded
    @POST("pmmatteruser/pmMatterUserController?queryUserList")
    fun queryTransmitUser(@Field("userType") userType: String, @Field("id") id: String): Observable<UserModel>

    //获取下一步任务
    @FormUrlEncoded
    @POST("commons/commonsController?getNextTask")
    fun getNextTask(@Field("actId") id: String): Observable<StatusModel>

    //事项流转处理
    @FormUrlEncoded
    @POST("pmmatteruser/pmMatterUserController?dealMatter")
    fun dealMatter(@Field("id") id: String, @Field("type") type: String,
                   @Field("targetUserId") targetUserId: String, @Field("targetUserName") targetUserName: String,
                   @Field("content") content: String, @Field("dealType") dealType: String,
                   @Field("appendix") appendix: String): Observable<Base>

    //获取事项处理过程
    @FormUrlEncoded
    @POST("pmmatter/pmMatterController?queryProcessByMatterId")
    fun queryMatterProcess(@Field("id") id: String): Observable<DealModel>

    //更新现场检查状态
    @FormUrlEncoded
    @POST("pmxcjc/pmXcjcController?updateXcjcStatus")
    fun addCheckProcess(@Field("id") id: String, @Field("state") state: String,
                        @Field("content") content: String): Observable<Base>

    //获取整改列表
    @FormUrlEncoded
    @POST("pmzhenggai/pmZhenggaiController?getZhengGaiList")
    fun getReform(@Field("query") query: String, @Field("projectId") projectId: String): Observable<ReformModel>

    //获取整改报告地址
    @FormUrlEncoded
    @POST("pmzhenggai/pmZhenggaiController?printReport")
    fun getReformPath(@Field("id") id: String): Observable<ReformPathModel>

    //提交现场处理
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?insertConditionYwDafuChuli")
    fun addConditionProcess(@Field("id") id: String, @Field("type") type: String,
                            @Field("state") state: String, @Field("content") content: String,
                            @Field("appendix") appendix: String, @Field("actId") actId: String,
                            @Field("pushFlag") pushFlag: String, @Field("userIdList") userIdList: String,
                            @Field("processName") processName: String,
                            @Field("key") key: String, @Field("className") className: String): Observable<Base>

    //提交现场评论
    @FormUrlEncoded
    @POST("pmxianchang/pmXianchangController?insertConditionYwDafuPinglun")
    fun addConditionComment(@Field("id") id: String, @Field("type") type: String,
                            @Field("state") state: String, @Field("content") content: String,
                            @Field("appendix") appendix: String, @Field("pushFlag") pushFlag: String,
                            @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //获取文件分类
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?getFileType")
    fun getDataClassify(@Field("pageNum") pageNum: String): Observable<MenuModel>

    //上传资料文件
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?uploadFile")
    fun uploadDataFile(
            @Field("folderId") folderId: String, @Field("folderName") folderName: String,
            @Field("appendix") appendix: String): Observable<Base>

    //获取项目列表
    @FormUrlEncoded
    @POST("user/userInfoController?getProjectList")
    fun getProjectList(@Field("pageNum") pageNum: String): Observable<ProjectModel>

    //获取应用版本
    @FormUrlEncoded
    @POST("user/userInfoController?getVersion")
    fun getAppVersion(@Field("token") token: String): Observable<VersionModel>

    //获取事项类别
    @FormUrlEncoded
    @POST("pmmatter/pmMatterController?queryMatterType")
    fun getMatterType(@Field("id") id: String): Observable<TypeModel>

    //更新用户头像
    @FormUrlEncoded
    @POST("user/userInfoController?updateUserImage")
    fun updateUserImage(@Field("appendix") appendix: String): Observable<AppendixModel>

    //修改密码
    @FormUrlEncoded
    @POST("user/userInfoController?updatePassWord")
    fun updatePassword(@Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): Observable<Base>

    //获取短信验证码
    @FormUrlEncoded
    @POST("app/AppAliyunSmsController?sendSmsReceiver")
    fun getCheckoutMessage(@Field("code") code: String, @Field("phoneNum") phoneNum: String): Observable<CheckoutMessageModel>

    //检查验证码是否正确
    @FormUrlEncoded
    @POST("app/AppAliyunSmsController?SMS")
    fun setCheckoutMessage(@Field("messageId") messageId: String, @Field("phoneNum") phoneNum: String,
                           @Field("code") messageCode: String): Observable<Base>

    //更新用户手机唯一标识
    @FormUrlEncoded
    @POST("user/userInfoController?updateIMEI")
    fun updatePhoneNumber(@Field("phoneNum") phoneNum: String): Observable<Base>

    //获取流传用户
    @FormUrlEncoded
    @POST("commons/commonsController?queryUser")
    fun getUserList(@Field("projectId") projectId: String, @Field("projectUserId") projectUserId: String,
                    @Field("userTag") userTag: String): Observable<UserModel>

    //获取层级列表
    @FormUrlEncoded
    @POST("commons/pmBimModelController?getDefBimModel")
    fun getBuild(@Field("token") token: String): Observable<FloorModel>
    //获取项目相机信息
    @FormUrlEncoded
    @POST("pmcamera/pmCameraController?getPmCamera")
    fun getProjectCameraList(@Field("pageNum") pageNum: String): Observable<ProjectCameraModel>

    //获取报警的监测点列表
    @FormUrlEncoded
    @POST("gcjc/gcjcController?queryWarnByDate")
    fun getAlarmPointList(@Field("type") type: String, @Field("endDate") endDate: String): Observable<PointModel>

    //获取监测点信息
    @FormUrlEncoded
    @POST("gcjc/gcjcController?queryPoint")
    fun getPointInfo(@Field("pointId") pointId: String, @Field("typeId") typeId: String): Observable<PointInfoModel>

    //开始调整摄像头
    @FormUrlEncoded
    @POST("monitor/monitorController/executeCommandStart")
    fun startChangeFocus(@Field("accessToken") accessToken: String,
                         @Field("deviceSerial") deviceSerial: String,
                         @Field("channelNo") channelNo: String,
                         @Field("direction") direction: String,
                         @Field("speed") speed: String
    ): Observable<CameraMsgModel>

    //停止调整摄像头
    @FormUrlEncoded
    @POST("monitor/monitorController/executeCommandStop")
    fun endChangeFocus(@Field("accessToken") accessToken: String,
                       @Field("deviceSerial") deviceSerial: String,
                       @Field("channelNo") channelNo: String,
                       @Field("direction") direction: String,
                       @Field("speed") speed: String
    ): Observable<CameraMsgModel>

    //获取断点记录
    @FormUrlEncoded
    @POST("gcjc/gcjcController?getBreakRecord")
    fun getBreakRecord(@Field("pointId") pointId: String, @Field("typeId") typeId: String): Observable<BreakRecordModel>

    //    获取部件列表
    @FormUrlEncoded
    @POST("pccomponent/pcComponentController?queryList")
    fun getComponentList(@Field("state") state: String, @Field("key") key: String,
                         @Field("pageNum") pageNum: String, @Field("lastId") lastId: String
    ): Observable<ComponentModel>

    //    获取滞后部件列表
    @FormUrlEncoded
    @POST("pccomponent/pcComponentController?queryLagList")
    fun getComponentDelayList(@Field("pageNum") pageNum: String, @Field("lastId") lastId: String): Observable<ComponentModel>

    //获取部件基础信息
    @FormUrlEncoded
    @POST("pccomponent/pcComponentController?queryById")
    fun getComponentInfo(@Field("id") id: String): Observable<ComponentModel>

    //获取部件统计
    @FormUrlEncoded
    @POST("pccomponent/pcComponentController?countPcComponent")
    fun getAssembleHomeInfo(@Field("token") token: String): Observable<AssembleHomeModel>

    //获取模型
    @FormUrlEncoded
    @POST("commons/pmBimModelController?getBimModel")
    fun getBrowse(@Field("buildId") buildId: String): Observable<BrowseModel>

    //获取模型版本管理
    @FormUrlEncoded
    @POST("user/userInfoController?getMbdVersion")
    fun getBrowseConfigure(@Field("token") token: String): Observable<BrowseVersionModel>

    //获取模型评论
    @FormUrlEncoded
    @POST("pmmodeltopic/pmModelTopicController?queryModelTopic")
    fun getBrowseComment(@Field("modelId") modelId: String,
                         @Field("commentId") commentId: String, @Field("content") content: String): Observable<BrowseCommentModel>

    //获取模型评论回复列表
    @FormUrlEncoded
    @POST("pmmodeltopic/pmModelTopicController?queryDetails")
    fun getBrowseReply(@Field("id") commentId: String): Observable<CommentModel>


    //添加模型评论
    @FormUrlEncoded
    @POST("pmmodeltopic/pmModelTopicController?insertTopic")
    fun addBrowseComment(@Field("modelId") modelId: String, @Field("content") content: String,
                         @Field("cameraInfo") cameraInfo: String,
                         @Field("marks") marks: String, @Field("base64") base64: String,
                         @Field("major") major: String, @Field("section") section: String): Observable<Base>

    //删除模型评论
    @FormUrlEncoded
    @POST("pmmodeltopic/pmModelTopicController?deleteSWTopic")
    fun deleteBrowseComment(@Field("id") id: String): Observable<Base>

    //回复模型评论
    @FormUrlEncoded
    @POST("pmmodeltopic/pmModelTopicController?insertReply")
    fun addBrowseReply(@Field("commentId") commentId: String, @Field("content") content: String): Observable<Base>

    //获取项目概况
    @FormUrlEncoded
    @POST("user/userInfoController?getIndexData")
    fun getSceneInfo(@Field("pageNum") pageNum: String, @Field("time") time: String): Observable<SceneInfoModel>

    //获取基坑支护数据
    @FormUrlEncoded
    @POST("gcjc/gcjcController?countPoint")
    fun getPitData(@Field("endDate") endDate: String): Observable<AlarmPointInfoModel>

    //获取基坑支护具体数据
    @FormUrlEncoded
    @POST("gcjc/gcjcController?queryData")
    fun getPitDataWithDate(@Field("endDate") endDate: String): Observable<MonitorPointModel>

    //获取文档树
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?getRootAuth")
    fun getDataAuthority(@Field("pageNum") pageNum: String): Observable<DataRootAuthority>

    //获取文档列表
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?getFiles")
    fun getData(@Field("dataId") dataId: String, @Field("sortName") sortName: String,
                @Field("queryName") queryName: String, @Field("pageNum") pageNum: String,
                @Field("projectId") projectId: String, @Field("projectUserId") projectUserId: String,
                @Field("userTag") userTag: String): Observable<DataModel>

    //获取文件动态
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?queryFileDynamic")
    fun getFileDynamic(@Field("dataId") dataId: String, @Field("type") type: String,
                       @Field("pageNum") pageNum: String): Observable<FileDynamicModel>

    //获取特殊文件
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?getFileByType")
    fun getClassifyData(@Field("type") type: String, @Field("pageNum") pageNum: String): Observable<DataModel>

    //移动文件
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?moveFile")
    fun moveDataFile(@Field("dataId") dataId: String, @Field("type") type: String,
                     @Field("dataName") dataName: String, @Field("folderId") folderId: String,
                     @Field("folderName") folderName: String, @Field("authFalg") authFalg: String): Observable<Base>

    //复制文件
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?copyFile")
    fun copyDataFile(@Field("dataId") dataId: String, @Field("dataName") dataName: String,
                     @Field("folderId") folderId: String, @Field("folderName") folderName: String,
                     @Field("FILE_UID") fileId: String, @Field("ATTACHMENT_UID") uname: String,
                     @Field("size") size: String, @Field("authFalg") authFalg: String): Observable<Base>

    //重命名文件
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?updateDir")
    fun renameDataFile(@Field("dataId") dataId: String, @Field("type") type: String,
                       @Field("dataName") dataName: String, @Field("newName") newName: String): Observable<Base>

    //添加文件夹
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?saveDir")
    fun addDataFolder(@Field("dataId") dataId: String, @Field("dataName") dataName: String,
                      @Field("folderName") folderName: String): Observable<Base>

    //删除文件
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?deleteFiles")
    fun deleteDataFile(@Field("dataId") dataId: String, @Field("type") type: String,
                       @Field("dataName") dataName: String): Observable<Base>

    //搜索文件
    @FormUrlEncoded
    @POST("projectdoc/pmProjectDocsController?fileSearch")
    fun searchData(@Field("dataId") dataId: String, @Field("sortName") sortName: String,
                   @Field("queryName") queryName: String, @Field("pageNum") pageNum: String): Observable<DataModel>

    //获取用户签名
    @FormUrlEncoded
    @POST("user/userInfoController?getUserSign")
    fun getUserSign(@Field("token") token: String): Observable<UserSigModel>

    //添加全景评论
    @FormUrlEncoded
    @POST("bimtopic/pmBimTopicController?insertTopic")
    fun addPanoramaComment(@Field("panoramaId") panoramaId: String, @Field("content") content: String,
                           @Field("appendix") appendix: String, @Field("pushFlag") pushFlag: String,
                           @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //回复全景评论
    @FormUrlEncoded
    @POST("bimtopic/pmBimTopicController?insertReply")
    fun addPanoramaReply(@Field("commentId") panoramaId: String, @Field("content") content: String,
                         @Field("appendix") appendix: String): Observable<Base>

    //获取已读用户
    @FormUrlEncoded
    @POST("commons/commonsController?getUserRead")
    fun getSeeUser(@Field("targetUid") targetUid: String, @Field("targetCode") targetCode: String): Observable<UserModel>


    //提交已读
    @FormUrlEncoded
    @POST("commons/commonsController?insertReadInfo")
    fun setStateSee(@Field("targetUid") targetUid: String, @Field("targetCode") targetCode: String): Observable<Base>


    //获取检查参与人员
    @FormUrlEncoded
    @POST("pmxcjc/pmXcjcController?queryCheckUser")
    fun getCheckUser(@Field("projectId") projectId: String): Observable<UserModel>

    //获取项目人员信息
    @FormUrlEncoded
    @POST("app/appViewPortController?queryProFl")
    fun getProjectUser(@Field("type") type: String): Observable<UserModel>

    //获取项目部门信息
    @FormUrlEncoded
    @POST("app/appViewPortController?queryProFl")
    fun getProjectOrg(@Field("type") type: String): Observable<OrgModel>

    //获取断面图数据
    @FormUrlEncoded
    @POST("gcjc/gcjcController?querySurveyDataList")
    fun getSurveyPointData(@Field("pointId") pointId: String,
                           @Field("startDate") startDate: String, @Field("endDate") endDate: String): Observable<SurveyDataModel>

    //下载文件
    @GET
    @Streaming
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    //获取两糙一平数据
    @FormUrlEncoded
    @POST("bucsy/buSyzzjgController?querySyzzjg")
    fun getDoubleStructure(@Field("token") token: String): Observable<DoubleStructureModel>

    //获取两糙一平数据
    @FormUrlEncoded
    @POST("bucsy/buSygzController?querySygz")
    fun getDoubleWork(@Field("token") token: String): Observable<DoubleWorkModel>

    //获取两糙一平数据
    @FormUrlEncoded
    @POST("bucsy/buSyjhController?querySyjh")
    fun getDoubleYearPlan(@Field("token") token: String): Observable<DoubleYearModel>

    //获取两糙一平数据
    @FormUrlEncoded
    @POST("bucsy/buSyzjController?querySyzj")
    fun getDoubleYearSummary(@Field("token") token: String): Observable<DoubleYearModel>

    //获取总体投资情况
    @FormUrlEncoded
    @POST("buprojectpbs/buProjectPbsController?queryTouzi")
    fun getCostControl(@Field("date") date: String): Observable<CostControlModel>

    //获取月度数据
    @FormUrlEncoded
    @POST("buprojectpbs/buProjectPbsController?queryMonth")
    fun getCostControlInfoUrl(@Field("date") date: String): Observable<CostInfoModel>

    //获取动态列表
    @FormUrlEncoded
    @POST("message/buUserMessageController?queryDynamicList")
    fun getDynamic(@Field("projectId") projectId: String,
                   @Field("lastId") lastId: String, @Field("pageNum") pageNum: String): Observable<DynamicModel>

    //获取通知动态列表
    @FormUrlEncoded
    @POST("message/buUserMessageController?queryMessageList")
    fun getMessageDynamic(@Field("projectId") projectId: String,
                          @Field("lastId") lastId: String, @Field("pageNum") pageNum: String): Observable<DynamicModel>

    //获取消息状态
    @FormUrlEncoded
    @POST("message/buUserMessageController?getMessageState")
    fun getMessageStatus(@Field("token") token: String): Observable<MessageStateModel>

    //提交动态已读
    @FormUrlEncoded
    @POST("message/buUserMessageController?setMessageSee")
    fun setDynamicSee(@Field("id") id: String): Observable<Base>

    //获取通知列表
    @FormUrlEncoded
    @POST("pmtzgg/pmTzggController?getNotice")
    fun getNotice(@Field("projectId") projectId: String,
                  @Field("type") type: String, @Field("id") noticeId: String,
                  @Field("noticeType") noticeType: String, @Field("lastId") lastId: String,
                  @Field("pageNum") pageNum: String): Observable<NoticeModel>

    //删除通知
    @FormUrlEncoded
    @POST("pmtzgg/pmTzggController?deleteNotice")
    fun deleteNotice(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布通知
    @FormUrlEncoded
    @POST("pmtzgg/pmTzggController?insertNotice")
    fun publishNotice(@Field("module") module: String, @Field("appendix") appendix: String,
                      @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //已读通知
    @FormUrlEncoded
    @POST("pmtzgg/pmTzggController?setNoticeSee")
    fun setNoticeSee(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //获取主题列表
    @FormUrlEncoded
    @POST("pmprojecttopic/pmProjectTopicController?queryProjectTopic")
    fun getTopic(@Field("query") query: String, @Field("projectId") projectId: String): Observable<TopicModel>

    //发布主题
    @FormUrlEncoded
    @POST("pmprojecttopic/pmProjectTopicController?insertTopic")
    fun publishTopic(@Field("module") module: String, @Field("appendix") appendix: String,
                     @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //获取主题评论列表
    @FormUrlEncoded
    @POST("pmprojecttopic/pmProjectTopicController?getReplyByTopicUid")
    fun getTopicComment(@Field("id") id: String): Observable<CommentModel>

    //删除主题
    @FormUrlEncoded
    @POST("pmprojecttopic/pmProjectTopicController?deleteTopic")
    fun deleteTopic(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //添加主题评论
    @FormUrlEncoded
    @POST("pmprojecttopic/pmProjectTopicController?insertReply")
    fun addTopicComment(@Field("id") id: String, @Field("content") content: String,
                        @Field("appendix") appendix: String, @Field("pushFlag") pushFlag: String,
                        @Field("userIdList") userIdList: String, @Field("className") className: String): Observable<Base>

    //删除全景评论
    @FormUrlEncoded
    @POST("bimtopic/pmBimTopicController?deleteTopic")
    fun deletePanoramaComment(@Field("id") commentId: String): Observable<Base>

    //提交意见反馈
    @FormUrlEncoded
    @POST("sysfeedback/sysFeedbackController?addFeedback")
    fun addFeedback(@Field("content") content: String): Observable<Base>

    //编辑首页菜单
    @FormUrlEncoded
    @POST("user/userInfoController?editSceneModule")
    fun editMenuList(@Field("menuList") menuList: String): Observable<Base>

    //获取运输列表
    @FormUrlEncoded
    @POST("pccomponent/pcTransportDocController?getPcTransportDoc")
    fun getTransportList(@Field("id") id: String): Observable<TransportModel>

    //更新运输状态
    @FormUrlEncoded
    @POST("pccomponent/pcTransportDocController?updateStatus")
    fun setTransportState(@Field("id") id: String, @Field("state") state: String,
                          @Field("selectIdList") selectIdList: String, @Field("deleteIdList") deleteIdList: String): Observable<Base>

    //更新部件状态
    @FormUrlEncoded
    @POST("pccomponent/pcComponentController?updateStatus")
    fun setComponentState(@Field("id") id: String, @Field("state") state: String): Observable<Base>

    //获取使用日志列表
    @FormUrlEncoded
    @POST("projectlog/pmProjectLogController?queryProjectLog")
    fun getLog(@Field("query") query: String, @Field("projectId") projectId: String): Observable<LogModel>

    //删除使用日志
    @FormUrlEncoded
    @POST("projectlog/pmProjectLogController?deleteProjectLog")
    fun deleteLog(@Field("id") id: String, @Field("type") type: String): Observable<Base>

    //发布使用日志
    @FormUrlEncoded
    @POST("projectlog/pmProjectLogController?insertProjectLog")
    fun publishLog(@Field("module") module: String, @Field("appendix") appendix: String): Observable<Base>

    //更新使用日志
    @FormUrlEncoded
    @POST("projectlog/pmProjectLogController?updateProjectLog")
    fun updateLog(@Field("module") module: String, @Field("appendix") appendix: String,
                  @Field("deleteImage") deleteImage: String): Observable<Base>

}
