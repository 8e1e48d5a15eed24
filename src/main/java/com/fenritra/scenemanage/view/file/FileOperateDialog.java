/*
 * Shows a plain AlertDialog list with one Chinese label for each operation code in the operate
 * list, in list order. A tap dismisses the dialog and passes that row's operation code, not its
 * index, to the callback's getPosition. Labels are built once, when show() runs. The click handler
 * reads the operate field when the tap happens, so both must see the same list.
 */
package com.fenritra.scenemanage.view.file;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garlerix.libview.dialog.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作弹框：列出setOperate给出的操作，点击后关闭弹框并回调该操作的常量(如RENAME)，不是列表下标
 */
public class FileOperateDialog {

    /**
     * The codes start at 1. A code outside this set still gets a row, but with an empty label.
     */
    public static final int DOWNLOAD = 1;
    public static final int COPY = 2;
    public static final int RENAME = 3;
    public static final int MOVE = 4;
    public static final int DELETE = 5;
    public static final int ADD_MATTER = 6;

    private final Context context;
    /**
     * Starts empty, so show() before setOperate lists no rows.
     */
    private List<Integer> operate = new ArrayList<>();
    private SelectDialog.ISelectDialogBack selectDialogBack;

    public FileOperateDialog(Context context) {
        this.context = context;
    }

    public List<Integer> getOperate() {
        return operate;
    }

    /**
     * 设置可用的操作，列表顺序即显示顺序
     */
    public void setOperate(List<Integer> operate) {
        // The list is stored as given, not copied.
        this.operate = operate;
    }

    public SelectDialog.ISelectDialogBack getSelectDialogBack() {
        return selectDialogBack;
    }

    public void setSelectDialogBack(SelectDialog.ISelectDialogBack selectDialogBack) {
        this.selectDialogBack = selectDialogBack;
    }

    public void show() {
        String[] names = new String[operate.size()];
        for (int i = 0; i < operate.size(); i++) {
            names[i] = getName(operate.get(i));
        }
        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (selectDialogBack != null) {
                            // which indexes names, built in the same order as operate, so this
                            // maps the row back to its code. For example, with [RENAME, DELETE] a
                            // tap on the second row passes 5.
                            selectDialogBack.getPosition(operate.get(which));
                        }
                    }
                })
                .show();
    }

    private static String getName(int operate) {
        switch (operate) {
            case DOWNLOAD:
                return "下载";
            case COPY:
                return "复制";
            case RENAME:
                return "重命名";
            case MOVE:
                return "移动";
            case DELETE:
                return "删除";
            case ADD_MATTER:
                return "添加事项";
            default:
                return "";
        }
    }
}
