/*
 * Shows a list of HXDrugsInfo items in a RecyclerView, where each row has a Glide-loaded image and
 * a name. Each ViewHolder takes the adapter's item-click listener when it is created and reports
 * row clicks with that row's adapter position.
 */
package com.hyphenate.easeim.section.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeim.R;
import com.hyphenate.easeim.section.chat.model.HXDrugsInfo;

import java.util.List;

public class DrugsInfoAdapter extends RecyclerView.Adapter<DrugsInfoAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnItemClickListener mItemClickListener;
    private List<HXDrugsInfo> list;
    /**
     * This field is static, so every instance writes the same field and the most recently
     * constructed adapter's context is the one kept.
     */
    public static Context context;

    public DrugsInfoAdapter(Context context, List<HXDrugsInfo> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied. A null list gives zero rows through
        // getItemCount.
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_message_drugs_lb, parent, false);
        // The holder keeps whatever listener value the adapter holds at the moment the holder is
        // created.
        return new ViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item's image path is appended to a fixed host URL. The logo drawable is shown while
        // loading and again if loading fails.
        Glide.with(holder.ivImg)
                .load("https://www.medshop.example" + list.get(position).getImg())
                .placeholder(R.drawable.em_login_logo)
                .error(R.drawable.em_login_logo)
                .into(holder.ivImg);
        holder.tvTitle.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView ivImg;
        TextView tvTitle;
        private final OnItemClickListener mItemClickListener;

        ViewHolder(View itemView, OnItemClickListener mItemClickListener) {
            super(itemView);
            this.mItemClickListener = mItemClickListener;
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The absolute adapter position can be RecyclerView.NO_POSITION (-1) if the row
                // was removed before the click is handled.
                mItemClickListener.onItemClick(v, getAbsoluteAdapterPosition());
            }
        }
    }
}
