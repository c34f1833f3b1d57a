/*
 * Contacts screen: a list of friends loaded from the local database, with a header of shortcut
 * entries, a footer showing the count, and an A-Z side bar. The inflated layout is kept in a field
 * and reused across view re-creation, so initView, initData and setOnListener run once, in that
 * order. A refresh broadcast, or a successful deletion, makes initData reload friends and install
 * a new FriendAdapter. Tapping a row opens its detail screen. Long-pressing a row shows a one-item
 * menu whose only entry deletes the friend on the server and then locally.
 */
package com.belretro.im.imapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.api.ACApi;
import com.belretro.im.imapp.base.BaseFragment;
import com.belretro.im.imapp.common.ViewHolder;
import com.belretro.im.imapp.common.dialog.ECListDialog;
import com.belretro.im.imapp.common.dialog.ECProgressDialog;
import com.belretro.im.imapp.common.utils.LogUtil;
import com.belretro.im.imapp.common.utils.ToastUtil;
import com.belretro.im.imapp.storage.FriendMemberSqlManager;
import com.belretro.im.imapp.ui.contact.ContactDetailActivity;
import com.belretro.im.imapp.ui.contact.ContactLogic;
import com.belretro.im.imapp.ui.contact.ContactOrgActivity;
import com.belretro.im.imapp.ui.contact.ECFriends;
import com.belretro.im.imapp.util.UIHelper;
import com.belretro.im.imapp.widget.SideBar;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String REFRESH_CONTACTS = "com.belretro.im.padapp.REFRESH_CONTACTS";
    private ListView lvContact;
    private ECProgressDialog mPostingdialog;
    private FriendAdapter mAdapter;
    private View layout;
    private Activity ctx;
    private View layout_head;
    private View layout_footer;

    private TextView mDialogText;//透明的那个字母
    private SideBar indexBar;//右边的A-Z
    private static String TAG = ContactFragment.class.getName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: initView assigns lvContact, layout_head and layout_footer, which
        // initData and setOnListener then use.
        if (layout == null) {
            ctx = this.getActivity();
            layout = super.onCreateView(inflater, container, savedInstanceState);
            initView();
            initData();
            setOnListener();
        } else {
            // A view can have only one parent, so the cached layout is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }

        // This runs on every view creation, not only the first.
        registerReceiver(new String[]{ContactLogic.ACTION_REFRESH_CONTACTS});

        return layout;
    }

    public void initView() {
        lvContact = (ListView) layout.findViewById(R.id.lvContact);

        // The floating letter view is inflated with no parent and starts invisible; only the
        // SideBar is given it.
        mDialogText = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        indexBar = (SideBar) layout.findViewById(R.id.sideBar);
        indexBar.setListView(lvContact);
        indexBar.setTextView(mDialogText);


        layout_head = ctx.getLayoutInflater().inflate(R.layout.layout_head_contact, null);
        // The header shifts every list position by getHeaderViewsCount(), which is why the click
        // handlers subtract it.
        lvContact.addHeaderView(layout_head);

        layout_footer = ctx.getLayoutInflater().inflate(R.layout.list_contact_item_footer, null);
        // The footer is added as non-selectable, with no data object.
        lvContact.addFooterView(layout_footer, null, false);

        // This fragment is passed as the top bar's click listener.
        getTopBarView().setTopBarToStatus(1, -1, R.drawable.add_contact, R.string.main_contact, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("==ContactFragment Create...");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("==ContactFragment Destory...");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        LogUtil.e(TAG, "get handle receiver");
        if (ContactLogic.ACTION_REFRESH_CONTACTS.equals(intent.getAction())) {
            LogUtil.e(TAG, "get handle receiver ACTION_REFRESH_CONTACTS");
            refresh();
        }
    }

    public void refresh() {
        initData();
    }

    /**
     * Replaces the adapter with a new FriendAdapter built from the database on each call, instead
     * of updating the old one.
     */
    @Override
    public void initData() {

        // The loaded list must be non-null because size() is called on it directly.
        List<ECFriends> contactses = ContactLogic.loadDbFriends();
        LogUtil.e("initData" + contactses.size());

        mAdapter = new FriendAdapter(getActivity(), contactses);
        lvContact.setAdapter(mAdapter);

        TextView footerText = ViewHolder.get(layout_footer, R.id.tv_total);
        // For example, 12 friends make the footer read "12位联系人".
        footerText.setText(contactses.size() + "位联系人");
    }

    private void setOnListener() {
        lvContact.setOnItemClickListener(this);
        lvContact.setOnItemLongClickListener(this);

        // All four header entries use this listener. onClick has cases only for btn_right and
        // layout_org, so the other ids fall through to default.
        layout_head.findViewById(R.id.layout_addfriend).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_search).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_group).setOnClickListener(this);
        layout_head.findViewById(R.id.layout_org).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                UIHelper.startSearchFriendAction(getActivity());
                break;
            case R.id.layout_org:
                this.startActivity(new Intent(getActivity(), ContactOrgActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewsCount = lvContact.getHeaderViewsCount();
        //如果点击的不是headerView
        if (position >= headerViewsCount) {
            // With one header row, a tap at list position 3 maps to adapter index 2.
            int _position = position - headerViewsCount;

            if (mAdapter != null && mAdapter.getItem(_position) != null) {
                ECFriends contacts = (ECFriends) mAdapter.getItem(_position);
                LogUtil.e("------" + contacts.toString());

                // A friend whose id is -1 only shows the no-contact message and opens nothing.
                if (contacts == null || contacts.getId() == -1) {
                    ToastUtil.showMessage(R.string.contact_none);
                    return;
                }

                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                // The detail screen receives the contact id under ContactDetailActivity.RAW_ID.
                intent.putExtra(ContactDetailActivity.RAW_ID, contacts.getContactid());
                startActivity(intent);
            }

        }

    }

    /**
     * 发送中提示框
     */
    void showProcessDialog() {
        // A new dialog is created on every call, replacing any reference held from an earlier
        // call.
        mPostingdialog = new ECProgressDialog(getContext(), R.string.login_posting_submit);
        mPostingdialog.show();
    }

    /**
     * 取消提示框
     */
    private void dismissPostingDialog() {
        // Does nothing when no dialog exists or it is already hidden. Otherwise it dismisses the
        // dialog and clears the field, so a later call is also a no-op.
        if (mPostingdialog == null || !mPostingdialog.isShowing()) {
            return;
        }
        mPostingdialog.dismiss();
        mPostingdialog = null;
    }

    /**
     * 长按联系人弹出的菜单
     */
    private String[] buildMenu(ECFriends ecFriend) {

        // The menu has one entry, so dialog index 0 is the delete case in handleContentMenuClick.
        // The friend argument does not change the menu.
        return new String[]{getString(R.string.main_delete_friend)};
    }

    /**
     * 上下文响应点击事件
     *
     * @param itemPosition
     * @param position
     * @return
     */
    private Boolean handleContentMenuClick(final int itemPosition, int position) {
        if (mAdapter == null) {
            return null;
        }

        // itemPosition is already an adapter index, adjusted for the header by onItemLongClick.
        final ECFriends contacts = (ECFriends) mAdapter.getItem(itemPosition);
        LogUtil.e("**" + contacts.toString());
        switch (position) {

            //删除联系人
            case 0:
                showProcessDialog();
                String userid = AppContext.getInstance().getLoginUid();
                String friendid = contacts.getUserid();

                // Deletion is sent with the logged-in user's id and the friend's user id. The
                // local row is removed only after the server reports success.
                ACApi.deleteFriend(getActivity(), userid, friendid, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LogUtil.e(TAG, response.toString() + " " + contacts.toString());
                        try {
                            // Only a "status" value of "success" counts as deleted. Any other
                            // value or a JSON parse error shows the failure toast and then reaches
                            // the dismiss below.
                            if (response.getString("status").equals("success")) {
                                //删除数据库联系人
                                FriendMemberSqlManager.deleteFriend(contacts.getContactid());
                                ToastUtil.showMessage(R.string.main_delete_success);
                                dismissPostingDialog();
                                // The early return skips the trailing dismiss, which has already
                                // run on this path.
                                refresh();
                                return;
                            } else {
                                ToastUtil.showMessage("删除失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage("删除失败！");
                        }

                        dismissPostingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LogUtil.e(TAG, responseString);
                        ToastUtil.showMessage("删除失败！");
                        dismissPostingDialog();
                    }
                });
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null) {
            return false;
        }

        // The header offset is removed the same way as in onItemClick, so taps on the header do
        // not open the menu.
        int headerViewsCount = lvContact.getHeaderViewsCount();
        //如果点击的不是headerView
        if (position >= headerViewsCount) {
            int _position = position - headerViewsCount;
            if (mAdapter != null && mAdapter.getItem(_position) != null) {
                ECFriends friend = (ECFriends) mAdapter.getItem(_position);
                final int itemPosition = _position;
                final ECFriends finalFriend = friend;
                final ECFriends ecFriend = friend;
                String[] menu = buildMenu(ecFriend);
                ECListDialog dialog = new ECListDialog(getActivity(), menu);
                dialog.setOnDialogItemClickListener(new ECListDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(Dialog d, int position) {
                        handleContentMenuClick(itemPosition, position);

                    }
                });

                dialog.setTitle(finalFriend.getNickname());
                dialog.show();

                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        }

        return false;
    }
}
