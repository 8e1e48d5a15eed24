package com.garlerix.libview.dialog

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Resources
import android.view.View

/**
 * Spinner date picker that can hide the day column, for picking a year and month only. The
 * listener still receives a day, the one last shown (dayOfMonth unless it was changed).
 */
class YearMonthDatePickerDialog(
    context: Context,
    listener: OnDateSetListener,
    year: Int,
    monthOfYear: Int,
    dayOfMonth: Int,
    hideDay: Boolean
) : DatePickerDialog(context, THEME_HOLO_LIGHT, listener, year, monthOfYear, dayOfMonth) {

    init {
        if (hideDay) {
            // The holo theme gives the spinner layout, whose day column has the framework id "day".
            val dayId = Resources.getSystem().getIdentifier("day", "id", "android")
            datePicker.findViewById<View>(dayId)?.visibility = View.GONE
        }
    }
}
