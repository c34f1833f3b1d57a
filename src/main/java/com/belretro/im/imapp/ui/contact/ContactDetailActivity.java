/*
 * Shows one contact's profile and offers chat, call or add-friend actions. onCreate hides the
 * title, wires the views in initView and then resolves the contact in initActivityState. That
 * resolution has to come second because it fills those views. A RAW_ID of "peer" means the contact
 * arrives as a parcelable under ORGMEMBER. Otherwise, or when that extra is missing, the contact
 * is looked up by id in the local org-member table. A contact without a login name closes the
 * screen with a toast. Otherwise the entrance buttons are shown according to friend and contact
 * status.
 */
package com.belretro.im.imapp.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.ECSuperActivity;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.utils.ToastUtil;
import com.belretro.im.imapp.storage.ContactSqlManager;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.storage.OrgMemberSqlManager;
import com.belretro.im.imapp.ui.SDKCoreHelper;
import com.belretro.im.imapp.ui.chatting.base.EmojiconTextView;
import com.belretro.im.imapp.ui.me.DetailPortraitActivity;
import com.belretro.im.imapp.util.LoadUserAvatar;
import com.belretro.im.imapp.util.UIHelper;
import com.belretro.im.imapp.widget.CircleImageView;

/**
 * 显示联系人详情
 */
public class ContactDetailActivity extends ECSuperActivity implements View.OnClickListener {
    /**
     * Intent extra key for the contact id, or for the literal "peer" when the full member object
     * is sent under ORGMEMBER.
     */
    public static final String RAW_ID = "raw_id";
    public static final String DISPLAY_NAME = "display_name";
    /**
     * Intent extra key for a parcelable ECOrgMembers, read only when RAW_ID is "peer".
     */
    public static final String ORGMEMBER = "member";

    private CircleImageView mPhotoView;
    private EmojiconTextView mUsername;
    private TextView mNumber;
    private TextView mOrgName;
    private ImageView mGender;
    private Context context;
    private ECOrgMembers mContacts;
    private ImageView topback;



    @Override
    protected int getLayoutId() {
        return R.layout.layout_contact_detail;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.actionbar_title_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.hideTitleView();
        initView();
        initActivityState(savedInstanceState);

    }

    private void initActivityState(Bundle savedInstanceState) {
        String contactId = getIntent().getStringExtra(RAW_ID);
        // "peer" is a marker meaning the caller passed the member object itself instead of an id
        // to look up.
        if(!TextUtils.isEmpty(contactId)&&contactId.equals("peer")){
            LogUtil.e("TAG",contactId);
            mContacts = getIntent().getParcelableExtra(ORGMEMBER);
            LogUtil.e("TAG",String.valueOf(mContacts));
        }

        // The database lookup also runs when RAW_ID was "peer" but no ORGMEMBER extra arrived. In
        // that case it searches for the id "peer".
        if(mContacts == null && !TextUtils.isEmpty(contactId)) {
            mContacts = OrgMemberSqlManager.getOrgContactById(contactId);
        }
        // A non-empty login name is required. Without one, or with no contact at all, the screen
        // shows contact_none and finishes.
        if(mContacts!=null&&!TextUtils.isEmpty(mContacts.getLoginname())){
            LoadUserAvatar.loadcircleAvatar(mContacts.getRemark(), mPhotoView);
            // The nickname is shown when present, and the contact id is shown otherwise.
            mUsername.setText(TextUtils.isEmpty(mContacts.getNickname()) ? mContacts.getContactid() : mContacts.getNickname());
            mNumber.setText(mContacts.getLoginname());
            if(!TextUtils.isEmpty(mContacts.getOrgname())){
                // Organisation and department are joined with four spaces, for example "Org
                // Sales". A missing organisation shows "无" and drops the department too.
                mOrgName.setText(mContacts.getOrgname() + "    " + mContacts.getDept_name());
            }else{
                mOrgName.setText("无");
            }
            // Gender 0 selects the male icon and 1 the female icon. Any other value leaves the
            // icon from the layout.
            if (mContacts.getGender() == 0) {
                mGender.setImageResource(R.drawable.man_icon);
            }
            if (mContacts.getGender() == 1){
                mGender.setImageResource(R.drawable.woman_icon);
            }
           // There are three cases. A friend gets chat and call with add hidden. A known contact
           // who is not a friend gets chat and add with call hidden. Anyone else gets only add.
           if (FriendMemberSqlManager.isExitFriend(mContacts.getContactid())){
                findViewById(R.id.entrance_chat).setVisibility(View.VISIBLE);
                findViewById(R.id.entrance_voip).setVisibility(View.VISIBLE);
                findViewById(R.id.entrance_addfriend).setVisibility(View.GONE);
            }else if(ContactSqlManager.hasContact(mContacts.getContactid())){//不是好友的组织架构联系人
                findViewById(R.id.entrance_chat).setVisibility(View.VISIBLE);
                findViewById(R.id.entrance_voip).setVisibility(View.GONE);
                findViewById(R.id.entrance_addfriend).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.entrance_chat).setVisibility(View.GONE);
                findViewById(R.id.entrance_voip).setVisibility(View.GONE);
                findViewById(R.id.entrance_addfriend).setVisibility(View.VISIBLE);
            }
        }else{
            ToastUtil.showMessage(R.string.contact_none);
            finish();
        }

    }

    private void initView() {
        mPhotoView = (CircleImageView) findViewById(R.id.desc);
        mPhotoView.setBorderWidth(8);
        // The border colour is an ARGB string whose leading 66 gives a partly transparent ring.
        mPhotoView.setBorderColor(Color.parseColor("#66C6BDBB"));
        mUsername = (EmojiconTextView) findViewById(R.id.contact_nameTv);
        mNumber = (TextView) findViewById(R.id.contact_numer);
        findViewById(R.id.entrance_chat).setOnClickListener(onClickListener);
        // The call entrance opens the call menu with the contact's nickname and id, and does
        // nothing if no contact was resolved.
        findViewById(R.id.entrance_voip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始传送含音视频的语音
                if (mContacts != null) {
                    UIHelper.showCallMenu(ContactDetailActivity.this, mContacts.getNickname(), mContacts.getContactid());
                }
            }
        });
        findViewById(R.id.entrance_addfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startReqAddFriend(v.getContext(), mContacts);
            }
        });
        mOrgName = (TextView) findViewById(R.id.contact_org);
        mGender = (ImageView) findViewById(R.id.contact_gender);


        mPhotoView.setOnClickListener(this);
        topback = (ImageView) findViewById(R.id.btn_back);
        topback.setOnClickListener(this);
        // Hides the call entrance when the SDK reports no media support. initActivityState runs
        // after this and sets that entrance's visibility again.
        if (!SDKCoreHelper.getInstance().isSupportMedia()) {
            findViewById(R.id.entrance_voip).setVisibility(View.GONE);
        }
    }

    private void showDetailPortrait() {
        // The contact's remark is passed as the avatar URL, together with a flag telling the
        // portrait screen it is showing a contact avatar.
        Intent intent = new Intent(this, DetailPortraitActivity.class);
        intent.putExtra("avatar_url",mContacts.getRemark());
        intent.putExtra("is_image_contact_avatar", true);
        startActivity(intent);
    }

    /**
     * Opens a chat with the contact, then returns RESULT_OK and closes this screen so the caller
     * can tell a chat was started.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContacts != null) {
                UIHelper.startChattingAction(ContactDetailActivity.this,mContacts.getContactid(),mContacts.getNickname(), true);
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the photo drawable and drops the listener and contact references when the
        // activity is destroyed.
        super.onDestroy();
        if(mPhotoView != null){
            mPhotoView.setImageDrawable(null);
        }
        onClickListener = null;
        mContacts = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow hides the keyboard before closing the screen.
            case R.id.btn_back:
                LogUtil.e("btn_left");
                hideSoftKeyboard();
                finish();
                break;
            // The id desc belongs to the round photo view, and tapping it opens the full portrait.
            case R.id.desc:
                showDetailPortrait();
                break;
            default:
                break;
        }

    }
}
