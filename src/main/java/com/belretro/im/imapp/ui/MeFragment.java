/*
 * Shows the logged-in user's profile from AppContext and opens editors for the nickname, gender
 * and signature, plus the settings screen. onCreateView inflates through TabFragment, wires the
 * four entries to onClick and registers for ACTION_REFRESH_USER. initData fills the views on
 * resume, on that broadcast through handleReceiver, and when MainActivity reselects the tab
 * through onTabFragmentClick. Each path reads the user again, so the views follow whatever
 * AppContext holds at that moment.
 */
package com.belretro.im.imapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.bean.User;
import com.belretro.im.imapp.ui.me.UpdateGenderActivity;
import com.belretro.im.imapp.ui.me.UpdateNickActivity;
import com.belretro.im.imapp.ui.me.UpdateSignActivity;
import com.belretro.im.imapp.util.LoadUserAvatar;
import com.belretro.im.imapp.util.UIHelper;

/**
 * The "me" tab: the logged-in user (shown again on AppContext.ACTION_REFRESH_USER) and the entries
 * to edit the nickname, gender and signature, and to the settings.
 */
public class MeFragment extends TabFragment implements View.OnClickListener {

    /**
     * Root view kept from onCreateView; initData and setText look up child views in it, so
     * onCreateView must run before either of them.
     */
    private View root;

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_fragment_me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutId.
        root = super.onCreateView(inflater, container, savedInstanceState);
        for (int id : new int[]{R.id.me_nick_entry, R.id.me_gender_entry, R.id.me_sign_entry,
                R.id.me_setting_entry}) {
            root.findViewById(id).setOnClickListener(this);
        }
        // Registering here is what lets handleReceiver receive the broadcast.
        registerReceiver(new String[]{AppContext.ACTION_REFRESH_USER});
        return root;
    }

    /** The nickname editor sends no ACTION_REFRESH_USER: show the user again when back here. */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /** Shows the logged-in user. */
    @Override
    public void initData() {
        User user = AppContext.getInstance().getLoginUser();
        LoadUserAvatar.loadcircleAvatar(user.getPortrait(), (ImageView) root.findViewById(R.id.me_avatar));
        setText(R.id.me_name, user.getName());
        setText(R.id.me_loginname, user.getLoginname());
        setText(R.id.me_org, user.getOrgname());
        // Entry rows show the label and the value separated by four spaces.
        setText(R.id.me_nick_entry, getString(R.string.contacts_me_nick) + "    " + user.getName());
        // Gender "1" shows female; any other value, including null, shows male.
        setText(R.id.me_gender_entry, getString(R.string.contacts_me_gender) + "    " + getString(
                "1".equals(user.getGender()) ? R.string.contacts_gender_female : R.string.contacts_gender_male));
        // A null signature shows the label alone rather than the word "null".
        setText(R.id.me_sign_entry, getString(R.string.contacts_me_sign) + "    "
                + (user.getSignature() == null ? "" : user.getSignature()));
    }

    private void setText(int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        if (AppContext.ACTION_REFRESH_USER.equals(intent.getAction())) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_nick_entry:
                startActivity(new Intent(getActivity(), UpdateNickActivity.class));
                break;
            case R.id.me_gender_entry:
                startActivity(new Intent(getActivity(), UpdateGenderActivity.class));
                break;
            case R.id.me_sign_entry:
                startActivity(new Intent(getActivity(), UpdateSignActivity.class));
                break;
            case R.id.me_setting_entry:
                UIHelper.startSettingViewAction(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * No tab-specific UI is held, since the views are refilled each time the tab shows.
     */
    @Override
    protected void onReleaseTabUI() {
    }

    @Override
    protected void onTabFragmentClick() {
        initData();
    }
}
