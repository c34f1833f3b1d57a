package com.belretro.im.imapp.ui.showme;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.ui.discover.DiscoverBlankActivity;

/**
 * The ECG check-out screen: an empty screen under its title, opened from UIHelper.
 */
public class EcgCheckOutActivity extends DiscoverBlankActivity {

    @Override
    protected int getActionBarTitle() {
        return R.string.profile_title_ecg_checkout;
    }
}
