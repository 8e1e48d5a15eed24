package com.garlerix.libview.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Question dialog with two named buttons: the left one calls cancel(), the right one sure().
 * Back and an outside tap close it without a callback. Written in Java so Kotlin callers can use
 * both the property form (title = ...) and the setter form (setTitle(...)).
 */
public class MyDialog {
    private final Context context;
    private IMyDialogBack iMyDialogBack;
    private String title = "提示";
    private String content = "";
    private String leftButtonName = "取消";
    private String rightButtonName = "确定";

    public interface IMyDialogBack {
        void sure();

        void cancel();
    }

    public MyDialog(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLeftButtonName() {
        return leftButtonName;
    }

    public void setLeftButtonName(String leftButtonName) {
        this.leftButtonName = leftButtonName;
    }

    public String getRightButtonName() {
        return rightButtonName;
    }

    public void setRightButtonName(String rightButtonName) {
        this.rightButtonName = rightButtonName;
    }

    public void setIMyDialogBack(IMyDialogBack iMyDialogBack) {
        this.iMyDialogBack = iMyDialogBack;
    }

    /**
     * Builds a new dialog from the current texts on every call. Either button runs its callback
     * and closes the dialog.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setNegativeButton(leftButtonName, (dialog, which) -> iMyDialogBack.cancel());
        builder.setPositiveButton(rightButtonName, (dialog, which) -> iMyDialogBack.sure());
        builder.create().show();
    }
}
