package com.belretro.im.imapp.ui.showme;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.ui.discover.DiscoverBlankActivity;

/**
 * The "show me" screen: an empty screen under its title, opened from UIHelper.
 */
public class ShowmeFragmentActivity extends DiscoverBlankActivity {

    @Override
    protected int getActionBarTitle() {
        return R.string.profile_title_showme;
    }
}
