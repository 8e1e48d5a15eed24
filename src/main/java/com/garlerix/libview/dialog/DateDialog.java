package com.garlerix.libview.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog. Confirming hands the picked date to getDate() as "yyyy", "MM" and "dd"
 * (month and day zero-padded, so year + month + day reads as a yyyyMMdd number) together with the
 * dialog, which stays open until the callback dismisses it; that lets a caller reject a date and
 * keep the dialog up. Written in Java so Kotlin callers can use both date = ... and setDate(...).
 */
public class DateDialog {
    private final Context context;
    private IDateDialogBack iDateDialogBack;
    /**
     * Preselected date as "yyyy-MM-dd" (anything after it is ignored). Empty or unreadable opens
     * on today.
     */
    private String date = "";

    public interface IDateDialogBack {
        void getDate(String year, String month, String day, AlertDialog dialog);
    }

    public DateDialog(Context context) {
        this.context = context;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIDateDialogBack(IDateDialogBack iDateDialogBack) {
        this.iDateDialogBack = iDateDialogBack;
    }

    public void show() {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
            } catch (ParseException e) {
                // Not a date: the picker stays on today.
            }
        }
        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(datePicker);
        builder.setNegativeButton("取消", null);
        // The listener is replaced after show(), so confirming does not close the dialog by itself.
        builder.setPositiveButton("确定", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button sureButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        sureButton.setOnClickListener(v -> {
            // DatePicker months start at 0.
            iDateDialogBack.getDate(String.valueOf(datePicker.getYear()),
                    twoDigits(datePicker.getMonth() + 1), twoDigits(datePicker.getDayOfMonth()), dialog);
        });
    }

    /** 5 gives "05", 12 gives "12". */
    private static String twoDigits(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
