package com.belretro.im.imapp.base;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.view.TopBarView;

/**
 * Base of the app's fragments: the layout of getLayoutId() under the title layout of
 * getTitleLayoutId() (a TopBarView; -1 for none), and broadcasts of the actions given to
 * registerReceiver(String[]) delivered to handleReceiver.
 */
public abstract class BaseFragment extends Fragment {

    private TopBarView mTopBarView;
    private BroadcastReceiver mReceiver;

    protected abstract int getLayoutId();

    /** Layout of the title bar, -1 for none. */
    public int getTitleLayoutId() {
        return R.layout.common_top_bar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (getTitleLayoutId() != -1) {
            mTopBarView = (TopBarView) inflater.inflate(getTitleLayoutId(), root, false);
            root.addView(mTopBarView);
        }
        View content = inflater.inflate(getLayoutId(), root, false);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        root.addView(content);
        return root;
    }

    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    /** Key events forwarded by the host activity; true when consumed. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void initData() {
    }

    /** Delivers broadcasts of these actions to handleReceiver until the fragment is destroyed. */
    protected void registerReceiver(String[] actions) {
        unregisterReceiver();
        mReceiver = ECSuperActivity.register(getActivity(), actions, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        });
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    protected void handleReceiver(Context context, Intent intent) {
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }
}
