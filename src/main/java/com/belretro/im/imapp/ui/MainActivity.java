/*
 * Hosts four tab fragments under a radio group and switches tabs by hiding the old fragment and
 * showing or adding the new one, so each fragment stays alive once added. onCreate checks the
 * first tab, which reaches showTab through onCheckedChanged, and then starts the contact sync. The
 * current index is shared by showTab and onKeyDown, so key presses go first to the visible tab's
 * fragment.
 */
package com.belretro.im.imapp.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.base.BaseFragment;
import com.belretro.im.imapp.ui.contact.ContactLogic;

/**
 * The main screen after login (extra "launcher_from" 1): tabs for the conversations, the contacts,
 * the workbench and "me"; each tab's fragment is made when first shown. Starts the contact sync.
 */
public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Kept in the same order as tabs: the radio button at index i shows the fragment at index i.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_conversation, R.id.main_tab_contact,
            R.id.main_tab_work, R.id.main_tab_me};

    private final BaseFragment[] tabs = {new ConversationFragment(), new ContactFragment(),
            new AcmedWorkFragment(), new MeFragment()};
    /**
     * Stays -1 until the first tab is shown, so showTab hides nothing and onKeyDown skips the
     * fragment.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity_main);
        RadioGroup group = (RadioGroup) findViewById(R.id.main_tabs);
        // The listener is set before check, so that the initial check already shows the first tab.
        group.setOnCheckedChangeListener(this);
        group.check(TAB_IDS[0]);
        ContactLogic.syncContacts(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(tabs[current]);
        }
        // Read before the transaction commits, because the fragment reports as added afterwards.
        boolean shownBefore = tabs[index].isAdded();
        if (shownBefore) {
            ft.show(tabs[index]);
        } else {
            ft.add(R.id.main_tab_content, tabs[index]);
        }
        ft.commit();
        // Runs the transaction at once, so the fragment is in place before current changes and
        // before a reselected tab reloads its data.
        getFragmentManager().executePendingTransactions();
        current = index;
        // A tab shown again brings its data up to date.
        if (shownBefore && tabs[index] instanceof TabFragment) {
            ((TabFragment) tabs[index]).onTabFragmentClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fragment that returns true consumes the key, for example back, and the activity's
        // default handling is skipped.
        if (current >= 0 && tabs[current].onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
