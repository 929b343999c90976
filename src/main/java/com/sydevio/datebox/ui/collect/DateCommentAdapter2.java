/*
 * List adapter that shows each comment as one row with its date, author avatar, nickname and text.
 * It uses the same row layout as the activity's adapter but adds no nested replies. Views are
 * looked up once per new row and kept in a ViewHolder tag, and each bind reads the comment's
 * member for the avatar and nickname.
 */
package com.sydevio.datebox.ui.collect;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevio.datebox.R;
import com.sydevio.datebox.entity.DateComment;
import com.sydevio.datebox.entity.Member;
import com.sydevio.datebox.ui.base.BaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DateCommentAdapter2 extends BaseAdapter<DateComment> {

    DisplayImageOptions mOptions;
    private EditText editText;
    private Button button;

    /**
     * Keeps the caller's edit field and button next to the list handed to the base adapter.
     */
    public DateCommentAdapter2(Context context, List<DateComment> list, EditText editText, Button button) {
        super(context, list);
        this.editText=editText;
        this.button=button;
    }


    @Override
    protected void onLastItemVisible() {

    }

    @Override
    protected View getConvertView(int position, View convertView,
                                  ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(
                    R.layout.date_comment_list_item, null);

            holder = new ViewHolder();
            holder.mCreateTimeTv = (TextView) convertView
                    .findViewById(R.id.create_time_tv);
            holder.mHeadIv = (ImageView) convertView
                    .findViewById(R.id.head_iv);
            holder.mNicknameTv = (TextView) convertView
                    .findViewById(R.id.nickname_tv);
            holder.mContentTv = (TextView) convertView
                    .findViewById(R.id.content_tv);
            holder.mCommentIb = (ImageButton) convertView
                    .findViewById(R.id.comment_ib);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DateComment dateComment = (DateComment) getItem(position);
        Member member = dateComment.getMember();
        // Formats only the day part, as a four-digit year, month and day separated by dots.
        holder.mCreateTimeTv.setText(DateFormat.format("yyyy.MM.dd",
                dateComment.getCreateTime()));
        // Avatars load through the shared ImageLoader, with caching in memory and on disk.
        ImageLoader.getInstance().displayImage(member.getHead(), holder.mHeadIv,
                cacheImage());
        holder.mNicknameTv.setText(member.getNickname());
        holder.mContentTv.setText(dateComment.getContent());

        // A listener is set on every bind, replacing the one from the row's previous item.
        holder.mCommentIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    /**
     * Returns new options on each call, with both caches on.
     */
    static DisplayImageOptions cacheImage() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Cache of a row's views, stored as the row's tag.
     */
    static class ViewHolder {
        TextView mCreateTimeTv;
        ImageView mHeadIv;
        TextView mNicknameTv;
        TextView mContentTv;
        ImageButton mCommentIb;
    }
}
