/*
 * The Fragment counterpart of the activity base. The EventBus registration spans onCreate to
 * onDestroy, while the view is inflated in onCreateView, which then runs the four init hooks in
 * order. The toolbar, toast and loading calls look up views in mView or use the host activity, and
 * each does nothing when what it needs is missing.
 */
package com.fenritra.scenemanage.base.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenritra.scenemanage.R;
import com.fenritra.scenemanage.base.interfaces.IBaseView;
import com.fenritra.scenemanage.interfaces.IToolBarBack;
import com.fenritra.scenemanage.utils.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类：加载布局后依次调用 loadPresenter、initView、initListener、initData
 */
public abstract class BaseFragment extends Fragment implements IBaseView, View.OnClickListener {

    /**
     * The host activity as captured in onCreate.
     */
    protected Context mContext;
    /**
     * The root view from onCreateView. It is null until then, so the toolbar calls check it first.
     */
    protected View mView;

    private IToolBarBack toolBarBack;
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Registered once per fragment instance rather than per view, so a recreated view does not
        // register twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(getLayoutId(), container, false);
        loadPresenter();
        initView(mView);
        initListener();
        initData();
        return mView;
    }

    public abstract int getLayoutId();

    public void loadPresenter() {
    }

    /**
     * Receives the inflated root. onCreateView ignores the returned value.
     */
    public View initView(View view) {
        return view;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
    }

    @Override
    public void initToolBar(String title, boolean isBack) {
        if (mView == null) {
            return;
        }
        TextView titleTv = mView.findViewById(R.id.title_tv_toolbar);
        if (titleTv != null) {
            titleTv.setText(title);
        }
        View backIv = mView.findViewById(R.id.back_iv);
        if (backIv != null) {
            backIv.setVisibility(isBack ? View.VISIBLE : View.GONE);
            backIv.setOnClickListener(view -> {
                if (toolBarBack != null) {
                    toolBarBack.onClick(view);
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void setToolBarBack(IToolBarBack back) {
        toolBarBack = back;
    }

    @Override
    public void showToolBar(boolean isShow) {
        View toolbar = mView == null ? null : mView.findViewById(R.id.root_rl_toolbar);
        if (toolbar != null) {
            toolbar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void toast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    @Override
    public void showLoading() {
        // Skipped while detached, because the dialog needs an activity context.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog and ends the EventBus registration made in onCreate.
        hideLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
