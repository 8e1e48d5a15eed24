/*
 * Gives every screen the same lifecycle. On create it registers with AppManager and EventBus, sets
 * the layout from getLayoutId, then runs the four init hooks in order, and on destroy it undoes
 * both registrations. It also implements the IBaseView toolbar, toast, log and loading-dialog
 * calls against views with fixed ids. Clicks from views that use the activity as their listener go
 * to otherViewClick. handlePermissions keeps one pending listener, which
 * onRequestPermissionsResult later answers.
 */
package com.fenritra.scenemanage.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenritra.scenemanage.R;
import com.fenritra.scenemanage.app.AppManager;
import com.fenritra.scenemanage.base.interfaces.IBaseView;
import com.fenritra.scenemanage.interfaces.IPermissionListener;
import com.fenritra.scenemanage.interfaces.IToolBarBack;
import com.fenritra.scenemanage.utils.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：加载布局后依次调用 loadPresenter、initView、initListener、initData，
 * 提供工具栏、提示、加载框和权限申请
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView, View.OnClickListener {

    /**
     * Marks requests made by handlePermissions, so results for other request codes are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * Only the latest handlePermissions listener is kept, so a second call before the result
     * arrives replaces the first.
     */
    private IPermissionListener permissionListener;
    private IToolBarBack toolBarBack;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed first, so currentActivity returns this screen while its init hooks run.
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayoutId());
        // EventBus registration needs a @Subscribe method, which onMessageEvent provides even when
        // a subclass does not override it.
        EventBus.getDefault().register(this);
        // The presenter is loaded before initView and the other hooks, so they can already use it.
        loadPresenter();
        initView();
        initListener();
        initData();
    }

    public abstract int getLayoutId();

    public void loadPresenter() {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    /**
     * 以this为点击监听的控件的点击事件
     */
    public void otherViewClick(View view) {
    }

    @Override
    public void onClick(View v) {
        otherViewClick(v);
    }

    /**
     * An empty default. Subclasses override it to receive MessageEvent posts on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
    }

    @Override
    public void initToolBar(String title, boolean isBack) {
        // Layouts without the toolbar ids are tolerated, because each missing view is skipped.
        TextView titleTv = findViewById(R.id.title_tv_toolbar);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        View backIv = findViewById(R.id.back_iv);
        if (backIv != null) {
            backIv.setVisibility(isBack ? View.VISIBLE : View.GONE);
            // toolBarBack is read at click time, so setToolBarBack works whether it is called
            // before or after initToolBar.
            backIv.setOnClickListener(view -> {
                if (toolBarBack != null) {
                    toolBarBack.onClick(view);
                } else {
                    finish();
                }
            });
        }
    }

    /**
     * 替换工具栏返回键的默认动作(关闭界面)
     */
    @Override
    public void setToolBarBack(IToolBarBack back) {
        toolBarBack = back;
    }

    @Override
    public void showToolBar(boolean isShow) {
        View toolbar = findViewById(R.id.root_rl_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused. Touching outside it does not close it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Avoids showing the dialog on a window that is going away.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 申请权限：全部已授予时直接回调onGranted，否则申请后在结果中回调
     */
    public void handlePermissions(String[] permissions, IPermissionListener listener) {
        permissionListener = listener;
        List<String> requestList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }
        // Before Android 6, permissions are granted at install, so the listener is called at once.
        // For example, with CAMERA already granted, a call for CAMERA and RECORD_AUDIO requests
        // only RECORD_AUDIO.
        if (requestList.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, requestList.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes, or those arriving with no pending listener, are left to
        // the superclass.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionListener == null) {
            return;
        }
        List<String> deniedList = new ArrayList<>();
        // grantResults and permissions are parallel arrays, so index i names the permission behind
        // each result.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }
        // An empty result array, which the system gives when the request is interrupted, counts as
        // denied with an empty list.
        if (grantResults.length > 0 && deniedList.isEmpty()) {
            permissionListener.onGranted();
        } else {
            permissionListener.onDenied(deniedList);
        }
    }

    public void hideSoftKeyboard() {
        // A focused view is needed for its window token. With no focus, nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes, and EventBus and AppManager are undone
        // to match onCreate.
        hideLoading();
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
