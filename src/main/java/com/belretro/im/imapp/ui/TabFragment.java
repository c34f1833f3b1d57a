/*
 * Base class for main-panel tab fragments. It leaves the back key unhandled, calls onReleaseTabUI
 * before the base class's onDestroy, and returns -1 as its title layout id.
 */
package com.belretro.im.imapp.ui;

import android.view.KeyEvent;

import com.belretro.im.imapp.base.BaseFragment;

/**
 * Tab Base Fragment
 */
public abstract class TabFragment extends BaseFragment {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 主面板不做处理
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {
        onReleaseTabUI();
        super.onDestroy();
    }

    @Override
    public int getTitleLayoutId() {
        return -1;
    }

    /**
     * Release ui when fragment destroy
     */
    protected abstract void onReleaseTabUI();

    /**
     * tab fragment on click
     */
    protected abstract void onTabFragmentClick();
}
