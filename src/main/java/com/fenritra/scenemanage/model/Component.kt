/*
 * Serializable record of one component's project, identity, size, weight and state, plus two date
 * strings for each of six stages from noProduce to install.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Component : Serializable {
    var projectId: String = ""
    var projectName: String = ""
    var number: String = ""
    var name: String = ""
    var componentType: String = ""
    var volume: String = ""
    var weight: String = ""
    var state: String = ""
    var stateName: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var id: String = ""
    var delayDay: String = ""

    /**
     * Each stage keeps two separate strings with the suffixes 0 and 1, and all of them default to
     * empty.
     */
    var noProduceDate0: String = ""
    var noProduceDate1: String = ""

    var produceDate0: String = ""
    var produceDate1: String = ""

    var storehouseDate0: String = ""
    var storehouseDate1: String = ""

    var transportDate0: String = ""
    var transportDate1: String = ""

    var presentDate0: String = ""
    var presentDate1: String = ""

    var installDate0: String = ""
    var installDate1: String = ""
    /**
     * Starts as true on every new instance.
     */
    var isChecked = true
}
