package com.fenritra.scenemanage.model

/**
 * Both data and its list default to null, so check each before use.
 */
class DoubleWorkModel : Base(){
    /**
     * data : {"total":2,"list":[{"title":"ea Ut laboris","content":"in Excepteur aute","type":"ex ipsum","typeName":"et labore ad deserunt","date":"irur","position":"anim aute","person":"laboris anim","appendix":[{"appendixId":"ut","appendixHost":"laborum"},{"appendixId":"ea nisi enim ut sint","appendixHost":"adipisicing consequat et nostrud et"}]}]}
     */

    var data: DoubleWorks? = null

    /**
     * The payload's total has no matching field, so only list is kept.
     */
    class DoubleWorks {
        /**
         * total : 2
         * list : [{"title":"ea Ut laboris","content":"in Excepteur aute","type":"ex ipsum","typeName":"et labore ad deserunt","date":"irur","position":"anim aute","person":"laboris anim","appendix":[{"appendixId":"ut","appendixHost":"laborum"},{"appendixId":"ea nisi enim ut sint","appendixHost":"adipisicing consequat et nostrud et"}]}]
         */

        var list: List<DoubleWork>? = null

    }
}
