// Stand-in for the Easemob UI kit's com.hyphenate.easeui.viewholder.EaseChatRowViewHolder (the kit needs the native IM SDK).
package com.hyphenate.easeui.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/** Holds one EaseChatRow; a click the list's listener leaves alone reaches onBubbleClick. */
public class EaseChatRowViewHolder extends RecyclerView.ViewHolder implements EaseChatRow.EaseChatRowActionCallback {
    private final MessageListItemClickListener itemClickListener;
    private EMMessage message;

    public EaseChatRowViewHolder(@NonNull View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;
    }

    public void setData(EMMessage item, int position) {
        message = item;
        if (itemView instanceof EaseChatRow) ((EaseChatRow) itemView).setUpView(item, position, itemClickListener, this);
    }

    public EMMessage getMessage() {
        return message;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    @Override
    public void onBubbleClick(EMMessage message) {
    }
}
