/*
 * Fills one row of a monitoring table from a PointGlobal and picks which nested record to read by
 * its pointType string. convert first looks up the row's number cell and six value cells. A when
 * block then sets each cell's width share, text and visibility for that type, and reads that
 * record's warning flag into isWarn. A last step colours every cell: red when warned, otherwise
 * grey or black depending on type and position. The delegate accepts every item, so this one
 * layout and this single convert serve all rows.
 */
package com.fenritra.scenemanage.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.PointGlobal
import com.garlerix.libutils.common.CommonUtils
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class MonitorAdapter:ItemViewDelegate<PointGlobal>{
    /**
     * Uses the same row layout as MonitorPointAdapter, so both fill the same seven cell ids.
     */
    override fun getItemViewLayoutId() = R.layout.item_monitor_list_data

    /**
     * Returns true for every item and position, so each PointGlobal row is drawn by convert below.
     */
    override fun isForViewType(item: PointGlobal, position: Int)= true

    override fun convert(holder: ViewHolder, pointGlobal: PointGlobal, position: Int) {
        val number = holder.getView<TextView>(R.id.number_tv_monitor_item_i)
        val value1 = holder.getView<TextView>(R.id.value1_tv_monitor_item_i)
        val value2 = holder.getView<TextView>(R.id.value2_tv_monitor_item_i)
        val value3 = holder.getView<TextView>(R.id.value3_tv_monitor_item_i)
        val value4 = holder.getView<TextView>(R.id.value4_tv_monitor_item_i)
        val value5 = holder.getView<TextView>(R.id.value5_tv_monitor_item_i)
        val value6 = holder.getView<TextView>(R.id.value6_tv_monitor_item_i)
        // isWarn starts false. For a pointType that matches no branch, the row falls through to
        // the grey or black colouring, and no cell's layout, text or visibility is touched, so a
        // reused row keeps what it showed last.
        var isWarn=false
        // Each branch reads only its own nested record through !!, so the record that matches
        // pointType must be non-null or a NullPointerException is thrown; for example, a "ZL" item
        // needs pointAxialForce.
        when(pointGlobal.pointType){
            "CJ","GX"->{
                // CJ and GX share one layout: all seven cells get weight 1, so with none hidden
                // each takes 1/7 of the row width.
                number.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value1.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value2.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value3.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value4.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value5.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value6.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                number.text=pointGlobal.pointDisplace!!.number
                value1.text=pointGlobal.pointDisplace!!.vertical
                value2.text=pointGlobal.pointDisplace!!.verticalAccumulate
                value3.text=pointGlobal.pointDisplace!!.verticalRemark
                value4.text=pointGlobal.pointDisplace!!.horizontal
                value5.text=pointGlobal.pointDisplace!!.horizontalAccumulate
                value6.text=pointGlobal.pointDisplace!!.horizontalRemark
                // Visibility is set again here because a reused row may still carry GONE from a
                // ZL, SW or CX row. No branch ever changes the visibility of value2 to value4.
                value1.visibility=View.VISIBLE
                value5.visibility=View.VISIBLE
                value6.visibility=View.VISIBLE
                // stringToBoolean turns the record's string flag into the Boolean that picks the
                // colour step below. The same call ends every branch, each reading its own record.
                isWarn= CommonUtils.stringToBoolean(pointGlobal.pointDisplace!!.isWarn)
            }
            "ZL"->{
                // Weights 1, 2, 2, 2 and 1 over the five visible cells total 8, so number and
                // remark each get 1/8 of the width and the three force columns 2/8 each. value5
                // and value6 keep their old params, but they are GONE below and take no space.
                number.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value1.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                value2.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                value3.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                value4.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                number.text=pointGlobal.pointAxialForce!!.number
                value1.text=pointGlobal.pointAxialForce!!.singleAxialForce
                value2.text=pointGlobal.pointAxialForce!!.lastAxialForce
                value3.text=pointGlobal.pointAxialForce!!.changeValue
                value4.text=pointGlobal.pointAxialForce!!.remark
                value1.visibility=View.VISIBLE
                value5.visibility=View.GONE
                value6.visibility=View.GONE
                isWarn= CommonUtils.stringToBoolean(pointGlobal.pointAxialForce!!.isWarn)

            }
            "SW"->{
                // value1 gets weight 2 but is hidden below, and a LinearLayout leaves GONE
                // children out of the weight sum. The six visible cells therefore share the row
                // equally at 1/6 each, and buriedDepth is written into value1 but never shown.
                number.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value1.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f)
                value2.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value3.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value4.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value5.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value6.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

                number.text=pointGlobal.pointWaterLevel!!.number
                value1.text=pointGlobal.pointWaterLevel!!.buriedDepth
                value2.text=pointGlobal.pointWaterLevel!!.singleHigh
                value3.text=pointGlobal.pointWaterLevel!!.lastHigh
                value4.text=pointGlobal.pointWaterLevel!!.singleChange
                value5.text=pointGlobal.pointWaterLevel!!.accumulateChange
                value6.text= pointGlobal.pointWaterLevel!!.remark
                value1.visibility= View.GONE
                value5.visibility=View.VISIBLE
                value6.visibility=View.VISIBLE
                isWarn= CommonUtils.stringToBoolean(pointGlobal.pointWaterLevel!!.isWarn)

            }
            "CX"->{
                // value6's params are not set here. It is hidden below, so the six visible cells
                // split the row at 1/6 each.
                number.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value1.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value2.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value3.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value4.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value5.layoutParams= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

                number.text=pointGlobal.pointSurvey!!.number
                value1.text=pointGlobal.pointSurvey!!.accumulate
                value2.text=pointGlobal.pointSurvey!!.accumulateDepth
                value3.text=pointGlobal.pointSurvey!!.displaceValue
                value4.text=pointGlobal.pointSurvey!!.displaceDepth
                value5.text=pointGlobal.pointSurvey!!.displaceRemark

                value1.visibility=View.VISIBLE
                value5.visibility=View.VISIBLE
                value6.visibility=View.GONE
                isWarn= CommonUtils.stringToBoolean(pointGlobal.pointSurvey!!.isWarn)
            }
        }
        // A warned row turns every cell red, whatever its type or position.
        if(isWarn){
            number.setTextColor(Color.RED)
            number.setTextColor(Color.RED)
            value1.setTextColor(Color.RED)
            value2.setTextColor(Color.RED)
            value3.setTextColor(Color.RED)
            value4.setTextColor(Color.RED)
            value5.setTextColor(Color.RED)
            value6.setTextColor(Color.RED)
        }else{
            // Without a warning, the row at position 0 is grey unless its type is "ZL". For
            // example, a CJ item at position 0 is grey, while a ZL item at position 0 or any item
            // at position 1 is black. A colour is set on every path because rows are reused and
            // would otherwise keep an earlier red.
            if(pointGlobal.pointType!="ZL" && position==0){
                number.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
                value1.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
                value2.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
                value3.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
                value4.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
                value5.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
                value6.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
            }else{
                number.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
                value1.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
                value2.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
                value3.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
                value4.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
                value5.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
                value6.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
            }
        }

    }
}
