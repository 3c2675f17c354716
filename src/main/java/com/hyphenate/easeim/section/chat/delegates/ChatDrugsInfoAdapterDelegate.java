/*
 * Adds drug-info custom messages to the chat list. isForViewType accepts a message only when it is
 * a CUSTOM message whose event is "drugsInfo". For accepted messages, this delegate supplies a
 * ChatRowDrugsInfo row wrapped in a ChatDrugsInfoViewHolder.
 */
package com.hyphenate.easeim.section.chat.delegates;

import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeim.section.chat.viewholder.ChatDrugsInfoViewHolder;
import com.hyphenate.easeim.section.chat.views.ChatRowDrugsInfo;
import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import timber.log.Timber;

public class ChatDrugsInfoAdapterDelegate extends EaseMessageAdapterDelegate<EMMessage, EaseChatRowViewHolder> {

    @Override
    public boolean isForViewType(EMMessage item, int position) {
        // The cast below depends on CUSTOM messages carrying an EMCustomMessageBody.
        if (item.getType() == EMMessage.Type.CUSTOM) {
            EMCustomMessageBody cmb=(EMCustomMessageBody)item.getBody();
            // If event() returns null, the equals call below returns false. This check is evaluated for
            // every message in the list, and so is the log line above it.
            String s=cmb.event();
            Timber.e("环信"+s+","+cmb.getParams());
            if ("drugsInfo".equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected EaseChatRow getEaseChatRow(ViewGroup parent, boolean isSender) {
        // isSender is passed unchanged to the row.
        return new ChatRowDrugsInfo(parent.getContext(), isSender);
    }

    @Override
    protected EaseChatRowViewHolder createViewHolder(View view, MessageListItemClickListener itemClickListener) {
        // Pairs the row view with a ChatDrugsInfoViewHolder, whose onBubbleClick parses the drug
        // list and opens the detail screen.
        return new ChatDrugsInfoViewHolder(view, itemClickListener);
    }
}
