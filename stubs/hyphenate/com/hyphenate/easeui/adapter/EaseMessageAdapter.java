// Stand-in for the Easemob UI kit's com.hyphenate.easeui.adapter.EaseMessageAdapter (the kit needs the native IM SDK).
package com.hyphenate.easeui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.delegate.EaseTextAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's message list: each message goes to the first delegate added that takes it (the text delegate last), on the side its
 * direction gives.
 */
public class EaseMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<EaseMessageAdapterDelegate<EMMessage, ?>> delegates = new ArrayList<>();
    private final EaseTextAdapterDelegate textDelegate = new EaseTextAdapterDelegate();
    private List<EMMessage> data = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public EaseMessageAdapter addDelegate(EaseMessageAdapterDelegate<EMMessage, ? extends RecyclerView.ViewHolder> delegate) {
        delegates.add((EaseMessageAdapterDelegate<EMMessage, ?>) delegate);
        return this;
    }

    public void setListItemClickListener(MessageListItemClickListener listener) {
        for (EaseMessageAdapterDelegate<EMMessage, ?> d : delegates) d.setListItemClickListener(listener);
        textDelegate.setListItemClickListener(listener);
    }

    public void setData(List<EMMessage> messages) {
        data = new ArrayList<>(messages);
        notifyDataSetChanged();
    }

    public EMMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage m = data.get(position);
        int index = delegates.size();
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(m, position)) {
                index = i;
                break;
            }
        }
        return index * 2 + (m.direct() == EMMessage.Direct.SEND ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int index = viewType / 2;
        boolean sender = viewType % 2 == 1;
        EaseMessageAdapterDelegate<EMMessage, ?> d = index < delegates.size() ? delegates.get(index) : textDelegate;
        return d.onCreateViewHolder(parent, sender);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EaseChatRowViewHolder) ((EaseChatRowViewHolder) holder).setData(data.get(position), position);
    }
}
