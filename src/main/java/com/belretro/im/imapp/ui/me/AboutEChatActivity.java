/*
 * Shows an about screen with the app's version label and a tap target that starts an update check.
 * onCreate sets up the top bar with this activity as its click listener. initView then fills the
 * label and wires the check text. onClick sends that text to a new UpdateManager and the top bar's
 * left button to finish.
 */
package com.belretro.im.imapp.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.util.TDevice;
import com.belretro.im.imapp.util.UpdateManager;

/**
 ****************************************
 * @describe : 关于
 ****************************************
 */
public class AboutEChatActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        // Passing this activity as listener is how a tap on the top bar's left button arrives in
        // onClick as R.id.btn_left.
        getTopBarView().setTopBarToStatus(1, R.drawable.header_btn_back, -1, R.string.actionbar_title_about, this);

        initView();
    }

    private void initView() {

        TextView checkversion = (TextView) findViewById(R.id.txt_appnew);

        TextView appVersionName = (TextView) findViewById(R.id.app_version_name);

        checkversion.setOnClickListener(this);

        // The label is a fixed prefix followed by whatever TDevice.getVersionName returns.
        appVersionName.setText("医咻 EChat " + TDevice.getVersionName());
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_about_echat;
    }

    @Override
    protected boolean hasBackButton() {

        return true;
    }

    @Override
    protected int getActionBarTitle() {

        return R.string.actionbar_title_about;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.txt_appnew:

                onClickUpdate();

                break;

            case R.id.btn_left:

                finish();

                break;

            default:

                break;

        }
    }

    private void onClickUpdate() {

        // A new UpdateManager is built on every tap; none is kept between checks.
        new UpdateManager(this, true).checkUpdate();
    }
}
