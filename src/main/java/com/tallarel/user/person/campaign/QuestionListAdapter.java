/*
 * Shows ItemQuestion entries as rows with a question title and its answer, recycling rows through
 * a ViewHolder kept in each view's tag. The caller's list object is used directly, so changes to
 * it show only after notifyDataSetChanged.
 */
package com.tallarel.user.person.campaign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题列表
 */
public class QuestionListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ItemQuestion> mQuestionList = new ArrayList<>();

    /**
     * The list must not be null, since getCount calls size on it.
     */
    public QuestionListAdapter(Context context, List<ItemQuestion> list) {
        this.mContext = context;
        this.mQuestionList = list;
    }

    @Override
    public int getCount() {
        return mQuestionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemQuestion item = (ItemQuestion) getItem(position);
        ViewHolder holder;
        // Only a new row inflates the layout and finds its two text views; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_common_question, null);
            holder.question = (TextView) convertView.findViewById(R.id.item_question_title);
            holder.answer = (TextView) convertView.findViewById(R.id.item_question_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never keeps the old item's text.
        holder.question.setText(item.getQuestion());
        holder.answer.setText(item.getAnswer());
        return convertView;
    }

    class ViewHolder {
        TextView question;
        TextView answer;
    }
}
