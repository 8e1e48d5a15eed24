/*
 * Loads four sets of statistics from the API and turns them into display data for the count view.
 * The three trend requests send the shared startDate/endDate plus their own granularity string,
 * fill a date list and a list of float series, and hand the series to the view. The count request
 * takes the first record, copies it into mConditionCount, derives totals, builds a four-row table
 * in mCounts and then fills both pie charts. The pie methods read only mConditionCount, so they
 * show real data only after setCountData has run. Every response arrives through an ApiCallback
 * registered with addSubscription, and error messages go to the view's toast.
 */
package com.fenritra.scenemanage.module.homepage.count

import android.content.Intent
import android.graphics.Color
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.ConditionCount
import com.fenritra.scenemanage.model.ConditionCountModel
import com.fenritra.scenemanage.model.TrendValueModel
import com.garlerix.libutils.common.DateUtils
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale
import org.xclcharts.chart.PieData

class CountPresenter : ApiPresenter<CountContract.CountView>(), CountContract.CountPresenter {
    /**
     * Table rows built by setCountData: four rows of six strings each, a label first, then the
     * all, progress, quality, safe and civilization columns. The same list object is cleared and
     * refilled rather than replaced, and refreshAdapter is called after each refill.
     */
    val mCounts: MutableList<MutableList<String>> = ArrayList()
    /**
     * Field-by-field copy of the latest server record plus the totals derived from it; this is the
     * only input of setTypePieData and setStatePieData.
     */
    private val mConditionCount = ConditionCount()
    /**
     * Start and end of the range sent with all three trend requests. They are public vars, so a
     * caller can change them before requesting again. The defaults come from DateUtils: the start
     * is getDateBeforeMonth of the current date string, and the end is the current date string
     * itself.
     */
    var startDate: String = DateUtils.getDateBeforeMonth(DateUtils.getStringDate())
    var endDate: String = DateUtils.getStringDate()
    /**
     * Date axes, one per trend. After a successful load, index i here lines up with index i of
     * every series in the matching trend list.
     */
    val mCountDateList: MutableList<String> = ArrayList()
    val mPublishDateList: MutableList<String> = ArrayList()
    val mStateDateList: MutableList<String> = ArrayList()
    val mCountTrendList: MutableList<MutableList<Float>> = ArrayList()
    /**
     * Granularity string sent as the first argument of the matching trend request, "DAY" by
     * default; each trend keeps its own so they can differ.
     */
    var countTrendType: String = "DAY"
    val mPublishTrendList: MutableList<MutableList<Float>> = ArrayList()
    var publishTrendType: String = "DAY"
    val mStateTrendList: MutableList<MutableList<Float>> = ArrayList()
    var stateTrendType: String = "DAY"

    /**
     * 监控指标统计接口
     */
    override fun getCountTrendRequest() {
        val apiStores = apiStores!!
        // The request uses countTrendType and the shared date range, and its callback replaces
        // mCountDateList and mCountTrendList together.
        addSubscription(apiStores.getConditionCountTrendInfo(countTrendType,startDate,endDate),
                object : ApiCallback<TrendValueModel>() {
                    override fun onSuccess(model: TrendValueModel) {
                        if (model.state==1) {
                            // On an empty list nothing is cleared and the view is not called, so
                            // the previous chart data stays. A null data or list throws at the !!
                            // operator.
                            if (model.data!!.list!!.isNotEmpty()) {
                                val jdData:MutableList<Float> = ArrayList()
                                val zlData:MutableList<Float> = ArrayList()
                                val aqData:MutableList<Float> = ArrayList()
                                val wmData:MutableList<Float> = ArrayList()
                                // The date list is cleared before the loop and the series are
                                // built fresh, so every series ends up with exactly as many points
                                // as the response list, in response order.
                                mCountDateList.clear()
                                for (trendValues in model.data!!.list!!) {
                                    jdData.add(trendValues.jdNum.toFloat())
                                    zlData.add(trendValues.zlNum.toFloat())
                                    aqData.add(trendValues.aqNum.toFloat())
                                    wmData.add(trendValues.wmNum.toFloat())
                                    mCountDateList.add(trendValues.date)
                                }
                                // The series are told apart only by their position: jdNum, zlNum,
                                // aqNum and wmNum, in that order. Reordering these adds changes
                                // which series lands at which index.
                                mCountTrendList.clear()
                                mCountTrendList.add(jdData)
                                mCountTrendList.add(zlData)
                                mCountTrendList.add(aqData)
                                mCountTrendList.add(wmData)
                                iView!!.setCountTrendView(mCountTrendList)
                            }
                        }else{
                            // Any state other than 1 is treated as a server-side error, and its
                            // message is shown as is.
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    // Left empty, so this request never signals refresh completion; only
                    // getCountRequest does that.
                    override fun onFinish() {

                    }
                })
    }

    /**
     * 监控指标统计接口(发布)
     */
    override fun getPublishTrendRequest() {
        val apiStores = apiStores!!
        addSubscription(apiStores.getConditionPublishTrendInfo(publishTrendType,startDate,endDate),
                object : ApiCallback<TrendValueModel>() {
                    override fun onSuccess(model: TrendValueModel) {
                        if (model.state==1) {
                            if (model.data!!.list!!.isNotEmpty()) {
                                val allData:MutableList<Float> = ArrayList()
                                val jdData:MutableList<Float> = ArrayList()
                                val zlData:MutableList<Float> = ArrayList()
                                val aqData:MutableList<Float> = ArrayList()
                                val wmData:MutableList<Float> = ArrayList()
                                mPublishDateList.clear()
                                for (trendValues in model.data!!.list!!) {
                                    // Unlike the count trend, this response also carries allNum.
                                    // It becomes series 0, which puts the four per-type series at
                                    // positions 1 to 4.
                                    allData.add(trendValues.allNum.toFloat())
                                    jdData.add(trendValues.jdNum.toFloat())
                                    zlData.add(trendValues.zlNum.toFloat())
                                    aqData.add(trendValues.aqNum.toFloat())
                                    wmData.add(trendValues.wmNum.toFloat())
                                    mPublishDateList.add(trendValues.date)
                                }
                                mPublishTrendList.clear()
                                mPublishTrendList.add(allData)
                                mPublishTrendList.add(jdData)
                                mPublishTrendList.add(zlData)
                                mPublishTrendList.add(aqData)
                                mPublishTrendList.add(wmData)
                                iView!!.setPublishTrendView(mPublishTrendList)
                            }
                        }else{
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {

                    }
                })
    }

    /**
     * 监控指标统计接口(状态)
     */
    override fun getStateTrendRequest() {
        val apiStores = apiStores!!
        addSubscription(apiStores.getConditionStateTrendInfo(stateTrendType,startDate,endDate),
                object : ApiCallback<TrendValueModel>() {
                    override fun onSuccess(model: TrendValueModel) {
                        if (model.state==1) {
                            if (model.data!!.list!!.isNotEmpty()) {
                                val allData:MutableList<Float> = ArrayList()
                                val xData:MutableList<Float> = ArrayList()
                                val cData:MutableList<Float> = ArrayList()
                                val gData:MutableList<Float> = ArrayList()
                                mStateDateList.clear()
                                for (trendValues in model.data!!.list!!) {
                                    allData.add(trendValues.allNum.toFloat())
                                    // The state trend has four series: allNum first, then xNum,
                                    // cNum and gNum, in that order.
                                    xData.add(trendValues.xNum.toFloat())
                                    cData.add(trendValues.cNum.toFloat())
                                    gData.add(trendValues.gNum.toFloat())
                                    mStateDateList.add(trendValues.date)
                                }
                                mStateTrendList.clear()
                                mStateTrendList.add(allData)
                                mStateTrendList.add(xData)
                                mStateTrendList.add(cData)
                                mStateTrendList.add(gData)
                                iView!!.setStateTrendView(mStateTrendList)
                            }
                        }else{
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {

                    }
                })
    }

    /**
     * 监控指标统计接口
     */
    override fun getCountRequest() {
        val apiStores = apiStores!!
        // Sends a fixed string argument only; neither the date range nor any of the type fields
        // affect this request.
        addSubscription(apiStores.getConditionCountInfo("704DBY3HR8VJDEZM6RA"),
                object : ApiCallback<ConditionCountModel>() {
                    override fun onSuccess(model: ConditionCountModel) {
                        if (model.state==1) {
                            val data = model.data!!
                            if (data.list!!.isNotEmpty()) {
                                // Only the first record of the list is used, and any further
                                // records are ignored.
                                setCountData(data.list!![0])
                            }
                        }else{
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                        // Called from onFinish, the only place in this presenter where
                        // setRefreshComplete is called.
                        iView!!.setRefreshComplete()
                    }
                })
    }

    /**
     * Every field is read with toInt, so a value that is not an integer string throws
     * NumberFormatException. Example: progress 1/2/3, quality 4/5/6, safe 0/1/1 and civilization
     * 2/0/3 (new/process/close) give allNew 6, allProcess 6 and allClose 10. The table rows are
     * then pending 15/3/9/1/2, closed 13/3/6/1/3 and total 28/6/15/2/5, and pending plus closed
     * equals the total.
     */
    fun setCountData(conditionCount: ConditionCount){
        mConditionCount.progressNew = conditionCount.progressNew
        mConditionCount.qualityNew = conditionCount.qualityNew
        mConditionCount.safeNew = conditionCount.safeNew
        mConditionCount.civilizationNew = conditionCount.civilizationNew
        mConditionCount.progressProcess = conditionCount.progressProcess
        mConditionCount.qualityProcess = conditionCount.qualityProcess
        mConditionCount.safeProcess = conditionCount.safeProcess
        mConditionCount.civilizationProcess = conditionCount.civilizationProcess
        mConditionCount.progressClose = conditionCount.progressClose
        mConditionCount.qualityClose = conditionCount.qualityClose
        mConditionCount.safeClose = conditionCount.safeClose
        mConditionCount.civilizationClose = conditionCount.civilizationClose
        // allNew, allProcess and allClose sum only quality, safe and civilization, leaving
        // progress out. allQuality, allSafe, allCivilization and allProgress each sum one type
        // across new, process and close.
        mConditionCount.allNew = (mConditionCount.qualityNew.toInt() + mConditionCount.safeNew.toInt() + mConditionCount.civilizationNew.toInt()).toString()
        mConditionCount.allProcess = (mConditionCount.qualityProcess.toInt() + mConditionCount.safeProcess.toInt() + mConditionCount.civilizationProcess.toInt()).toString()
        mConditionCount.allClose = (mConditionCount.qualityClose.toInt() + mConditionCount.safeClose.toInt() + mConditionCount.civilizationClose.toInt()).toString()
        mConditionCount.allQuality = (mConditionCount.qualityNew.toInt() + mConditionCount.qualityProcess.toInt() + mConditionCount.qualityClose.toInt()).toString()
        mConditionCount.allSafe = (mConditionCount.safeNew.toInt() + mConditionCount.safeProcess.toInt() + mConditionCount.safeClose.toInt()).toString()
        mConditionCount.allCivilization = (mConditionCount.civilizationNew.toInt() + mConditionCount.civilizationProcess.toInt() + mConditionCount.civilizationClose.toInt()).toString()
        mConditionCount.allProgress = (mConditionCount.progressNew.toInt() + mConditionCount.progressProcess.toInt() + mConditionCount.progressClose.toInt()).toString()
        mCounts.clear()
        for (index in 0..3) {
            val counts: MutableList<String> = ArrayList()
            when (index) {
                0 -> {
                    counts.add("类型")
                    counts.add("全部")
                    counts.add("进度")
                    counts.add("质量")
                    counts.add("安全")
                    counts.add("文明")
                }
                1 -> {
                    counts.add("未完成")
                    // Progress is added back here because allNew and allProcess leave it out. With
                    // the example numbers: 1+2+6+6 = 15.
                    counts.add((mConditionCount.progressNew.toInt() + mConditionCount.progressProcess.toInt() + mConditionCount.allNew.toInt() + mConditionCount.allProcess.toInt()).toString())
                    counts.add((mConditionCount.progressNew.toInt() + mConditionCount.progressProcess.toInt()).toString())
                    counts.add((mConditionCount.qualityNew.toInt() + mConditionCount.qualityProcess.toInt()).toString())
                    counts.add((mConditionCount.safeNew.toInt() + mConditionCount.safeProcess.toInt()).toString())
                    counts.add((mConditionCount.civilizationNew.toInt() + mConditionCount.civilizationProcess.toInt()).toString())
                }
                2 -> {
                    counts.add("已关闭")
                    // The same adding back holds for closed items: progressClose 3 plus allClose
                    // 10 gives 13.
                    counts.add((mConditionCount.progressClose.toInt() + mConditionCount.allClose.toInt()).toString())
                    counts.add(mConditionCount.progressClose)
                    counts.add(mConditionCount.qualityClose)
                    counts.add(mConditionCount.safeClose)
                    counts.add(mConditionCount.civilizationClose)
                }
                3 -> {
                    counts.add("累计")
                    // The grand total sums the four per-type totals: 6+15+2+5 = 28.
                    counts.add((mConditionCount.allProgress.toInt()+mConditionCount.allQuality.toInt()+mConditionCount.allSafe.toInt()+mConditionCount.allCivilization.toInt()).toString())
                    counts.add(mConditionCount.allProgress.toInt().toString())
                    counts.add(mConditionCount.allQuality.toInt().toString())
                    counts.add(mConditionCount.allSafe.toInt().toString())
                    counts.add(mConditionCount.allCivilization.toInt().toString())
                }
            }
            mCounts.add(counts)
        }
        // Once the table is rebuilt, both pies are redrawn with "all". Any pie filter chosen
        // before is reset.
        iView!!.refreshAdapter()
        setTypePieData("all")
        setStatePieData("all")
    }

    /**
     * Builds three slices for quality, safe and civilization; progress is not among them. "all"
     * divides each type total by their sum, and new/process/close divide by
     * allNew/allProcess/allClose. Example: 15, 2 and 5 give 68.18%, 9.09% and 22.73%. Any other
     * string leaves all three shares at 0.0.
     */
    override fun setTypePieData(state: String) {
        val num = mConditionCount.allQuality.toDouble() + mConditionCount.allSafe.toDouble() + mConditionCount.allCivilization.toDouble()
        var jidu = 0.0
        var anquan = 0.0
        var wenming = 0.0
        when(state){
            "all"->{
                jidu = mConditionCount.allQuality.toDouble() / num
                anquan = mConditionCount.allSafe.toDouble() / num
                wenming = mConditionCount.allCivilization.toDouble() / num
            }
            "new"->{
                jidu = mConditionCount.qualityNew.toDouble() / mConditionCount.allNew.toDouble()
                anquan = mConditionCount.safeNew.toDouble() / mConditionCount.allNew.toDouble()
                wenming = mConditionCount.civilizationNew.toDouble() / mConditionCount.allNew.toDouble()
            }
            "process"->{
                jidu = mConditionCount.qualityProcess.toDouble() / mConditionCount.allProcess.toDouble()
                anquan = mConditionCount.safeProcess.toDouble() / mConditionCount.allProcess.toDouble()
                wenming = mConditionCount.civilizationProcess.toDouble() / mConditionCount.allProcess.toDouble()
            }
            "close"->{
                jidu = mConditionCount.qualityClose.toDouble() / mConditionCount.allClose.toDouble()
                anquan = mConditionCount.safeClose.toDouble() / mConditionCount.allClose.toDouble()
                wenming = mConditionCount.civilizationClose.toDouble() / mConditionCount.allClose.toDouble()
            }
        }
        val chartData = LinkedList<PieData>()
        val value1 = "%.2f".format(100 * jidu) + "%"
        chartData.add(PieData("质量",value1, ("%.2f".format(Locale.US, 100 * jidu)).toDouble(), Color.rgb(245,102,102)))
        val value2 = "%.2f".format(100 * anquan) + "%"
        chartData.add(PieData("安全", value2,("%.2f".format(Locale.US, 100 * anquan)).toDouble(), Color.rgb(126,165,233)))
        val value3 = "%.2f".format(100 * wenming) + "%"
        chartData.add(PieData("文明", value3, ("%.2f".format(Locale.US, 100 * wenming)).toDouble(), Color.rgb(250,193,82)))
        iView!!.setTypeChartView(chartData)
    }

    /**
     * Builds three slices for new, processing and closed items; jidu, anquan and wenming hold
     * those three shares here. "all" uses every type except progress, while quality, safe and
     * civilization use that type's own counts. Any other string leaves the shares at 0.0.
     */
    override fun setStatePieData(type: String) {
        val num = mConditionCount.allQuality.toDouble() + mConditionCount.allSafe.toDouble() + mConditionCount.allCivilization.toDouble()
        var jidu = 0.0
        var anquan = 0.0
        var wenming = 0.0
        when(type){
            "all"->{
                // The denominator equals allNew+allProcess+allClose, since both sum the same nine
                // non-progress counts, so the shares add up to 100% before rounding. Example: 6, 6
                // and 10 over 22 give 27.27%, 27.27% and 45.45%.
                jidu = mConditionCount.allNew.toDouble() / num
                anquan = mConditionCount.allProcess.toDouble() / num
                wenming = mConditionCount.allClose.toDouble() / num
            }
            "quality"->{
                jidu = mConditionCount.qualityNew.toDouble() / mConditionCount.allQuality.toDouble()
                anquan = mConditionCount.qualityProcess.toDouble() / mConditionCount.allQuality.toDouble()
                wenming = mConditionCount.qualityClose.toDouble() / mConditionCount.allQuality.toDouble()
            }
            "safe"->{
                jidu = mConditionCount.safeNew.toDouble() / mConditionCount.allSafe.toDouble()
                anquan = mConditionCount.safeProcess.toDouble() / mConditionCount.allSafe.toDouble()
                wenming = mConditionCount.safeClose.toDouble() / mConditionCount.allSafe.toDouble()
            }
            "civilization"->{
                jidu = mConditionCount.civilizationNew.toDouble() / mConditionCount.allCivilization.toDouble()
                anquan = mConditionCount.civilizationProcess.toDouble() / mConditionCount.allCivilization.toDouble()
                wenming = mConditionCount.civilizationClose.toDouble() / mConditionCount.allCivilization.toDouble()
            }
        }
        val chartData = LinkedList<PieData>()
        val value1 = "%.2f".format(100 * jidu) + "%"
        chartData.add(PieData("新工况", value1,("%.2f".format(Locale.US, 100 * jidu)).toDouble(), Color.rgb(253,111,72)))
        val value2 = "%.2f".format(100 * anquan) + "%"
        chartData.add(PieData("处理中", value2,("%.2f".format(Locale.US, 100 * anquan)).toDouble(), Color.rgb(7,179,169)))
        val value3 = "%.2f".format(100 * wenming) + "%"
        chartData.add(PieData("已关闭",value3, ("%.2f".format(Locale.US, 100 * wenming)).toDouble(), Color.rgb(217,217,217)))
        iView!!.setStateChartView(chartData)
    }

    /**
     * The intent is ignored; all initial state comes from the field initializers.
     */
    override fun initData(intent: Intent) {

    }
}
