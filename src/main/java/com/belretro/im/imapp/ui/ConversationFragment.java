/*
 * Builds the conversation list from two cursors supplied by ConversationSqlManager, one for
 * regular sessions and one for inner sessions. Each cursor row becomes a Row object, the rows are
 * sorted newest first, and an inline BaseAdapter shows them. initData reloads the whole list on
 * onResume, on every ACTION_SESSION_UPDATE broadcast and on each tab click. onReleaseTabUI empties
 * the list. Tapping a row opens the chat with that row's sessionId and display name.
 */
package com.belretro.im.imapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belretro.im.imapp.R;
import com.belretro.im.imapp.common.ViewHolder;
import com.belretro.im.imapp.storage.ConversationSqlManager;
import com.belretro.im.imapp.ui.chatting.IMChattingHelper;
import com.belretro.im.imapp.ui.chatting.model.ConversationItem;
import com.belretro.im.imapp.util.UIHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The conversations tab: every session of the database (contacts' and inner ones), newest first,
 * with its name, last text, time and unread count; a tap opens the chat.
 */
public class ConversationFragment extends TabFragment implements AdapterView.OnItemClickListener {

    /**
     * One list entry. item carries the display name and formatted time that the adapter shows.
     * text starts as the stored last text and may be replaced by a card title.
     */
    private static class Row {
        String sessionId;
        ConversationItem item = new ConversationItem();
        String text;
        long time;
        int unread;
    }

    private final List<Row> rows = new ArrayList<Row>();
    private View empty;
    /**
     * The adapter reads the rows list directly, so it must be notified after the list changes. It
     * uses positions as item ids.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.contacts_conversation_item, parent, false);
            }
            Row row = rows.get(position);
            ((TextView) ViewHolder.get(convertView, R.id.conversation_name)).setText(row.item.mUsername);
            ((TextView) ViewHolder.get(convertView, R.id.conversation_time)).setText(row.item.mTimeDescribe);
            ((TextView) ViewHolder.get(convertView, R.id.conversation_text)).setText(row.text);
            // The badge shows the unread count and is hidden when the count is 0.
            TextView unread = ViewHolder.get(convertView, R.id.conversation_unread);
            unread.setText(String.valueOf(row.unread));
            unread.setVisibility(row.unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_fragment_conversation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ListView list = (ListView) root.findViewById(R.id.conversation_list);
        empty = root.findViewById(R.id.conversation_empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The broadcast carries no data that is used here; any session update simply triggers a
        // full reload.
        registerReceiver(new String[]{IMChattingHelper.ACTION_SESSION_UPDATE});
        return root;
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /** Reloads the sessions from the database. */
    @Override
    public void initData() {
        // Clearing first keeps the two reads below from adding rows a second time to rows left
        // from an earlier load.
        rows.clear();
        read(ConversationSqlManager.getConversationCursor(), false);
        read(ConversationSqlManager.getInnerConversationCursor(), true);
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                // Sorts descending by time. Comparing directly avoids casting a long difference to
                // int. Example: times 2000 and 1000 give -1, so 2000 comes first. The sort is
                // stable, so on equal times regular sessions stay ahead of inner ones.
                return a.time < b.time ? 1 : a.time > b.time ? -1 : 0;
            }
        });
        // The empty view and the refresh of the list are only touched once onCreateView has found
        // the empty view.
        if (empty != null) {
            empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /** Columns: 0 unreadCount, 3 dateTime, 4 sessionId, 5 text, 6 contact name, 7 group name. */
    private void read(Cursor c, boolean inner) {
        // A null cursor adds nothing.
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                Row row = new Row();
                row.unread = c.getInt(0);
                row.time = c.getLong(3);
                row.sessionId = c.getString(4);
                row.text = c.getString(5);
                String name = c.getString(6);
                // The name falls back from the contact name to the group name, except for inner
                // sessions, and finally to the sessionId.
                if (TextUtils.isEmpty(name) && !inner) {
                    name = c.getString(7);
                }
                row.item.mUsername = TextUtils.isEmpty(name) ? row.sessionId : name;
                // A time from today shows only the clock time; any other time shows a numeric
                // date.
                row.item.mTimeDescribe = DateUtils.isToday(row.time)
                        ? DateUtils.formatDateTime(getActivity(), row.time, DateUtils.FORMAT_SHOW_TIME)
                        : DateUtils.formatDateTime(getActivity(), row.time, DateUtils.FORMAT_NUMERIC_DATE);
                // When the last text is a JSON object with a "title" key, the title is shown
                // instead. Any text that fails to parse is kept as it is.
                JSONObject card = null;
                try {
                    card = new JSONObject(row.text);
                } catch (Exception e) {
                    // plain text
                }
                if (card != null && card.has("title")) {
                    row.text = card.optString("title");
                }
                rows.add(row);
            }
        } finally {
            // The cursor is owned by this method and closed here, including when reading it
            // throws.
            c.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Row row = rows.get(position);
        // mUsername is passed as a String to the chat screen, together with the sessionId that
        // identifies the session.
        UIHelper.startChattingAction(getActivity(), row.sessionId, row.item.mUsername.toString());
    }

    @Override
    protected void onReleaseTabUI() {
        // Only the loaded rows are dropped; the next initData fills them again.
        rows.clear();
    }

    @Override
    protected void onTabFragmentClick() {
        initData();
    }
}
