/*
 * Chat-row holder for doctorInfo custom messages. On a bubble click it first runs the base
 * handling. Then, for a CUSTOM message whose event is "doctorInfo", it reads the params and logs
 * them, and it does nothing more with them.
 */
package com.hyphenate.easeim.section.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeim.section.chat.views.ChatRowDoctorInfo;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;

import java.util.Map;

import timber.log.Timber;

public class ChatDoctorInfoViewHolder extends EaseChatRowViewHolder {

    public ChatDoctorInfoViewHolder(@NonNull View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    /**
     * Builds the row view and its holder in one call.
     */
    public static ChatDoctorInfoViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener itemClickListener) {
        return new ChatDoctorInfoViewHolder(new ChatRowDoctorInfo(parent.getContext(), isSender), itemClickListener);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);

        if (message.getType() == EMMessage.Type.CUSTOM) {
            EMCustomMessageBody cmb=(EMCustomMessageBody)message.getBody();
            String s=cmb.event();
            // event() is dereferenced directly here, so the message's event must be non-null to
            // reach the comparison.
            if (s.equals("doctorInfo")){
                Map<String, String> params = cmb.getParams();

                Timber.e("环信点击了"+s+","+cmb.getParams());

            }
        }

    }
}
