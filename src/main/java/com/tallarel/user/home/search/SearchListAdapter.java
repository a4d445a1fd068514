/*
 * Shows saved search words as a list: each row is inflated from the history layout and filled from
 * the cursor's LocalSaveSQ.CONTENT column, so any cursor passed in must contain that column.
 */
package com.tallarel.user.home.search;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

/**
 * 搜索历史列表, 显示LocalSaveSQ中保存的搜索词
 */
public class SearchListAdapter extends CursorAdapter {

    public SearchListAdapter(Context context, Cursor c) {
        // Flag 0 sets no auto-requery or content observer, so the caller must swap in a new cursor
        // to refresh the list.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView item_search_history_word = (TextView) view.findViewById(R.id.item_search_history_word);
        item_search_history_word.setText(cursor.getString(cursor.getColumnIndex(LocalSaveSQ.CONTENT)));
    }
}
