package com.belretro.im.imapp.ui.showme;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;

/**
 * The ECG check-out screen: an empty screen under its title, opened from UIHelper.
 */
public class EcgCheckOutActivity extends ECSuperActivity {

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
        return R.string.profile_title_ecg_checkout;
    }
}
