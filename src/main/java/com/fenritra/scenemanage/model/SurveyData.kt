/*
 * Plain holder, not serializable, for first and last times, first and last values and a depth, all
 * kept as strings.
 */
package com.fenritra.scenemanage.model

class SurveyData {
    var firstTime = ""
    var lastTime = ""
    var deep = ""
    var firstValue = ""
    var lastValue = ""
}
