package com.belretro.im.imapp.ui.showme;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;

/**
 * The "show me" screen: an empty screen under its title, opened from UIHelper.
 */
public class ShowmeFragmentActivity extends ECSuperActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.profile_blank;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.profile_title_showme;
    }
}
