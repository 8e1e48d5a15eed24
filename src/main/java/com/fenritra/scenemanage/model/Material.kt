/*
 * Records one incoming material batch as strings, covering delivery details plus two parallel
 * inspection blocks, one for the construction side and one for supervision, each with its own pass
 * flag, date, code, quantity, person and result.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Material : SceneContent(), Serializable {
    var materialname: String = ""              //材料名称
    var brand: String = ""                     //品牌
    var model: String = ""                     //型号
    var producer: String = ""                  //生产商
    var supplier: String = ""                  //供应商
    var stockDate: String = ""              //进场日期
    var signDate: String = ""               //日期
    var usePart: String = ""                   //使用部位
    var stockCode: String = ""              //进场单号
    /**
     * Quantity is stored as a string, so any arithmetic must parse it first and handle the empty
     * default.
     */
    var number: String = ""                    //数量
    var unit: String = ""                      //单位
    var permissionCode: String = ""            //准入编号
    var warrantyCode: String = ""              //质保书编号
    var transactionCode: String = ""           //交验单编号
    var productLogo: String = ""               //出厂合格证
    var presentationQuality: String = ""       //外观质量
    var acceptor: String = ""                  //接收人
    /**
     * Defaults to "0", so a new Material counts as passing construction inspection until it is set
     * otherwise.
     */
    var constructCheck: String = "0"           //施工单位检测情况,0为合格，1位不合格
    var constructDate: String = ""             //施工方抽检日期
    var constructCode: String = ""             //施工方抽检编号
    var constructNumber: String = ""           //施工方抽检数量
    var constructPerson: String = ""           //施工方检测人
    var constructTestDate: String = ""         //施工方检测日期
    var constructReportCode: String = ""       //施工方检测报告编号
    var constructResult: String = ""           //施工方检测结果
    /**
     * Follows the same convention as constructCheck and also defaults to pass.
     */
    var supervisionCheck: String = "0"         //监理单位检测情况,0为合格，1位不合格
    var supervisionDate: String = ""           //监理方抽检日期
    var supervisionCode: String = ""           //监理方抽检编号
    var supervisionNumber: String = ""         //监理方抽检数量
    var supervisionPerson: String = ""         //监理方检测人
    var supervisionTestDate: String = ""       //监理方检测日期
    var supervisionReportCode: String = ""     //监理方检测报告编号
    var supervisionResult: String = ""         //监理方检测结果
    var note: String = ""                      //备注
}
