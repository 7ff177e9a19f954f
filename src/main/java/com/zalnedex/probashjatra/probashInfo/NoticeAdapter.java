/*
 * Shows a list of NoticeModel items in a RecyclerView, one notice_item row each with its title and
 * description. The adapter keeps the caller's list object itself, not a copy, so a caller that
 * changes that list must also notify the adapter before the rows update.
 */
package com.zalnedex.probashjatra.probashInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnedex.probashjatra.R;

import java.util.ArrayList;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {
    private Context context;
    private ArrayList<NoticeModel> list;

    public NoticeAdapter(Context context, ArrayList<NoticeModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself, while the parent
        // still supplies the layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.notice_item, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {
        // A null title or description is handed to setText, which shows empty text.
        NoticeModel notice = list.get(position);
        holder.noticeTitle.setText(notice.getTitle());
        holder.noticeDescription.setText(notice.getDescription());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView noticeTitle, noticeDescription;

        NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            noticeTitle = itemView.findViewById(R.id.noticeTitle);
            noticeDescription = itemView.findViewById(R.id.noticeDescription);
        }
    }
}
