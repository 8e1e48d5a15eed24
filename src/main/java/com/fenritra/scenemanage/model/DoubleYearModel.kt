package com.fenritra.scenemanage.model

/**
 * Both data and its list default to null, so check each before use.
 */
class DoubleYearModel : Base(){
    /**
     * data : {"total":2,"list":[{"date":"qui reprehenderit Lorem et","content":"voluptate ut Ut officia esse","description":"adipisicing velit exercitation nostrud","appendix":[{"appendixId":"in mollit Ut dolore","appendixHost":"Duis commodo"},{"appendixId":"ut mollit minim dolore Lorem","appendixHost":"commodo eu mollit"}]}]}
     */

    var data: DoubleYears? = null

    /**
     * The payload's total has no matching field, so only list is kept.
     */
    class DoubleYears {
        /**
         * total : 2
         * list : [{"date":"qui reprehenderit Lorem et","content":"voluptate ut Ut officia esse","description":"adipisicing velit exercitation nostrud","appendix":[{"appendixId":"in mollit Ut dolore","appendixHost":"Duis commodo"},{"appendixId":"ut mollit minim dolore Lorem","appendixHost":"commodo eu mollit"}]}]
         */

        var list: List<DoubleYear>? = null

    }
}
