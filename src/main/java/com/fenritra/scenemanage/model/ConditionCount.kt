package com.fenritra.scenemanage.model

/**
 * @ClassName: ConditionCount
 * 新建，处理中，整改完成
 */
class ConditionCount {
    /**
     * All counts are kept as strings and stay empty until set, so parse them before doing
     * arithmetic.
     */
    var progressNew:String = ""       //进度新工况
    var qualityNew:String = ""       //质量新工况
    var safeNew:String = ""       //安全新工况
    var civilizationNew:String = ""       //文明新工况

    var progressProcess:String = ""       //进度处理中
    var qualityProcess:String = ""       //质量处理中
    var safeProcess:String = ""       //安全处理中
    var civilizationProcess:String = ""       //文明处理中

    var progressClose:String = ""       //进度关闭
    var qualityClose:String = ""       //质量关闭
    var safeClose:String = ""       //安全关闭
    var civilizationClose:String = ""       //文明关闭

    var allNew:String = ""       //所有新工况的数量
    var allProcess:String = ""       //所有处理中的数量
    var allClose:String = ""       //所有关闭的数量

    var allQuality:String = ""       //所有质量的数量
    var allSafe:String = ""       //所有安全的数量
    var allCivilization:String = ""       //所有文明施工的数量
    var allProgress:String = ""       //所有进度的数量

}
