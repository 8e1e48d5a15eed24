/*
 * Holds one date type with its expected and real date strings, all empty by default.
 */
package com.fenritra.scenemanage.model

/**
 * 流程时间轴
 */
class ComponentDate {

    var dateType: String = ""
    var expectDate: String = ""
    var realityDate: String = ""

}
