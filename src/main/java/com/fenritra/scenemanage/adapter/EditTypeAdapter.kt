/*
 * Binds a list of EditType entries into list rows, showing each value either as a tappable date
 * label or as an editable text field, depending on the entry's type string. getView inflates a row
 * or reuses one, and keeps its three views in a ViewHolder stored as the row's tag. Tapping a date
 * label opens a date picker. A picked date that is not later than today is written back into the
 * shared list entry, and the registered refresh callback is then invoked, so setIRefreshCallback
 * must be called before any date is confirmed.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.EditType
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libview.dialog.DateDialog

class EditTypeAdapter(
    private val context: Context,
    private val editTypeList: List<EditType>
) : BaseAdapter() {
    /**
     * Set only through setIRefreshCallback; dateDialog dereferences it with !!, so confirming a
     * date before registration throws.
     */
    private var iRefreshCallback: IRefreshCallback? = null

    override fun getCount(): Int {
        return editTypeList.size
    }

    override fun getItem(position: Int): Any {
        return editTypeList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ViewHolder
        // Rows are recycled: a new row is inflated only when none is passed in, otherwise the
        // holder saved in the tag spares the findViewById lookups.
        if (convertView == null) {
            holder = ViewHolder()
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.layout_edit_type, null)
            holder.nameTv =
                convertView.findViewById<View>(R.id.name_tv_edit_type_l) as TextView
            holder.dateTv =
                convertView.findViewById<View>(R.id.date_tv_edit_type_l) as TextView
            holder.valueEt =
                convertView.findViewById<View>(R.id.value_et_edit_type_l) as EditText
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val editType = editTypeList[position]
        holder.nameTv!!.text = editType.name
        // The edit field and the date label both receive the same value; the type branch below
        // decides which one is visible.
        holder.valueEt!!.setText(editType.value)
        holder.dateTv!!.text = editType.value
        // A type other than "date", "string" or "int" changes neither visibility nor input type,
        // so a recycled row keeps the settings of the entry it last showed.
        when (editType.type) {
            "date" -> {
                // The listener captures this entry's value and position at bind time; rebinding
                // the row replaces it.
                holder.dateTv!!.setOnClickListener { dateDialog(editType.value, position) }
                holder.valueEt!!.visibility = View.GONE
                holder.dateTv!!.visibility = View.VISIBLE
            }
            "string" -> {
                holder.valueEt!!.inputType = InputType.TYPE_CLASS_TEXT
                holder.valueEt!!.visibility = View.VISIBLE
                holder.dateTv!!.visibility = View.GONE
            }
            "int" -> {
                // "int" entries still accept a decimal point because of the decimal flag.
                holder.valueEt!!.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                holder.valueEt!!.visibility = View.VISIBLE
                holder.dateTv!!.visibility = View.GONE
            }
        }
        return convertView
    }

    //时间选择
    fun dateDialog(date: String, position: Int) {
        val dateDialog = DateDialog(AppManager.getAppManager().currentActivity())
        if (!TextUtils.isEmpty(date)) {
            dateDialog.setDate(date)
        }
        dateDialog.setIDateDialogBack(object : DateDialog.IDateDialogBack {
            override fun getDate(year: String, month: String, day: String, dialog: AlertDialog?) {
                // The year, month and day strings are joined into one integer and compared
                // numerically with DateUtils.getDate(), so the check holds only if both use the
                // same digit layout, such as a four-digit year followed by a two-digit month and a
                // two-digit day.
                if (Integer.parseInt(year + month + day) <= Integer.parseInt(DateUtils.getDate())) {
                    // Mutates the shared list item in place, then calls refresh so the owner can
                    // redraw; the dialog is dismissed only on this path.
                    editTypeList[position].value = "$year-$month-$day"
                    iRefreshCallback!!.refresh()
                    dialog!!.dismiss()
                } else {
                    // On a future date the dialog stays open and a toast says the date may not be
                    // later than today.
                    MyToast.showToast(MyApplication.getContext(), "选择日期不能超过当天日期")
                }
            }
        })
        dateDialog.show()
    }

    fun setIRefreshCallback(iRefreshCallback: IRefreshCallback) {
        this.iRefreshCallback = iRefreshCallback
    }

    inner class ViewHolder {
        var nameTv: TextView? = null
        var dateTv: TextView? = null
        var valueEt: EditText? = null
    }

    interface IRefreshCallback {
        fun refresh()
    }
}
