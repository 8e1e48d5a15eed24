package com.garlerix.libview.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Confirmation dialog with a cancel and a confirm button. Only confirming calls sure(); cancel,
 * Back and an outside tap just close it. Without setTitle/setContent it asks whether to delete.
 * Written in Java so Kotlin callers can use both iSureDialogBack = ... and setISureDialogBack(...).
 */
public class SureDialog {
    private final Context context;
    private ISureDialogBack iSureDialogBack;
    private String title = "提示";
    private String content = "是否删除？";

    public interface ISureDialogBack {
        void sure();
    }

    public SureDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ISureDialogBack getISureDialogBack() {
        return iSureDialogBack;
    }

    public void setISureDialogBack(ISureDialogBack iSureDialogBack) {
        this.iSureDialogBack = iSureDialogBack;
    }

    /**
     * Builds a new dialog on every call. The confirm button calls sure() and closes the dialog; the
     * callback must have been set by then.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> iSureDialogBack.sure());
        builder.create().show();
    }
}
