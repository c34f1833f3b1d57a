/*
 * Base activity that builds each screen as a vertical column: a top bar inflated from
 * common_top_bar above the subclass layout, which takes all remaining height. Subclasses choose
 * the title and whether a back button shows; both the top bar's button and the action bar home
 * item hide the keyboard and finish. One broadcast receiver per activity routes the registered
 * actions to handleReceiver, and one progress dialog is shown and dismissed by the two dialog
 * methods; onDestroy releases both.
 */
package com.belretro.im.imapp.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.dialog.ECProgressDialog;
import com.belretro.im.imapp.common.view.TopBarView;

/**
 * Base of the app's screens: the layout of getLayoutId() under a TopBarView, an optional back
 * button, broadcasts of the actions given to registerReceiver(String[]) delivered to
 * handleReceiver, and a shared progress dialog.
 */
public abstract class ECSuperActivity extends Activity {

    private TopBarView mTopBarView;
    private BroadcastReceiver mReceiver;
    private ECProgressDialog mPostingDialog;

    protected abstract int getLayoutId();

    /** True shows a back button (action bar home-as-up and top bar left button) that finishes. */
    protected boolean hasBackButton() {
        return false;
    }

    /** String resource of the title, or -1 for the activity's label. */
    protected int getActionBarTitle() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTopBarView = (TopBarView) getLayoutInflater().inflate(R.layout.common_top_bar, root, false);
        root.addView(mTopBarView);
        View content = getLayoutInflater().inflate(getLayoutId(), root, false);
        // The cast holds because inflating with root as parent yields LinearLayout params; height
        // 0 with weight 1 lets the content fill the space below the bar whatever height its layout
        // declares.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        root.addView(content);
        setContentView(root);

        // The title resource is applied before getTitle() is read, so the top bar shows it instead
        // of the label.
        if (getActionBarTitle() != -1) {
            setTitle(getActionBarTitle());
        }
        String title = String.valueOf(getTitle());
        if (hasBackButton()) {
            if (getActionBar() != null) {
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
            mTopBarView.setTopBarToStatus(1, R.drawable.header_btn_back, -1, title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard();
                    finish();
                }
            });
        } else {
            mTopBarView.setTopBarToStatus(1, -1, -1, title, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed only when a back button was asked for; otherwise the framework
        // handles it.
        if (item.getItemId() == android.R.id.home && hasBackButton()) {
            hideSoftKeyboard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    /** Hides the top bar and the action bar. */
    public void hideTitleView() {
        mTopBarView.setVisibility(View.GONE);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    public void setActionBarTitle(int resId) {
        setTitle(resId);
    }

    /** Delivers broadcasts of these actions to handleReceiver until the activity is destroyed. */
    protected void registerReceiver(String[] actions) {
        // Only one receiver is kept: a second call drops the first one and its actions, so every
        // action must be passed in one call.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = register(this, actions, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        });
    }

    /** Registers r on host, not exported, for these actions. */
    static BroadcastReceiver register(Context host, String[] actions, BroadcastReceiver r) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // From Android 13 the export flag is accepted; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, while earlier versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            host.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            host.registerReceiver(r, filter);
        }
        return r;
    }

    protected void handleReceiver(Context context, Intent intent) {
    }

    public void showCommonProcessDialog(String tips) {
        // Dismissing first keeps at most one dialog open, so repeated calls replace the message
        // instead of stacking dialogs.
        dismissCommonPostingDialog();
        mPostingDialog = new ECProgressDialog(this, tips);
        mPostingDialog.show();
    }

    public void dismissCommonPostingDialog() {
        if (mPostingDialog != null && mPostingDialog.isShowing()) {
            mPostingDialog.dismiss();
        }
        // Cleared even when not showing, so the next call always starts from a new dialog.
        mPostingDialog = null;
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, and the receiver is unregistered so
        // it does not outlive the activity.
        dismissCommonPostingDialog();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }
}
