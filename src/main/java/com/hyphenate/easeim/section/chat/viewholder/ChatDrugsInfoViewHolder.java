/*
 * Chat-row holder for drugsInfo custom messages. After the base bubble-click handling, it parses
 * the message's "list" param into HXDrugsInfo entries. If at least one entry parses, it opens an
 * activity looked up by class name. The first parsed entry's getId() is passed as the "param"
 * extra, and no transition animation is used.
 */
package com.hyphenate.easeim.section.chat.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeim.section.chat.model.HXDrugsInfo;
import com.hyphenate.easeim.section.chat.views.ChatRowDrugsInfo;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;
import com.hyphenate.easeui.viewholder.EaseChatRowViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ChatDrugsInfoViewHolder extends EaseChatRowViewHolder {

    public ChatDrugsInfoViewHolder(@NonNull View itemView, MessageListItemClickListener itemClickListener) {
        super(itemView, itemClickListener);
    }

    public static ChatDrugsInfoViewHolder create(ViewGroup parent, boolean isSender, MessageListItemClickListener itemClickListener) {
        return new ChatDrugsInfoViewHolder(new ChatRowDrugsInfo(parent.getContext(), isSender), itemClickListener);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);

        if (message.getType() == EMMessage.Type.CUSTOM) {
            EMCustomMessageBody cmb=(EMCustomMessageBody)message.getBody();
            String s=cmb.event();
            if (s.equals("drugsInfo")){
                Map<String, String> params = cmb.getParams();
                // If the "list" param is missing, nothing happens.
                String aString=params.get("list");
                if (aString == null) {
                    return;
                }
                List<HXDrugsInfo> list=new ArrayList<>();
                // entries are separated by '*', fields within an entry by ','
                String[] spString=aString.split("\\*");
                for (int i = 0; i < spString.length; i++) {
                    // A limit of -1 keeps trailing empty fields, so "a,b," gives three fields and
                    // is kept. Entries with any other field count are skipped without notice. For
                    // example, "a,b,c*d,e" yields one entry, because "d,e" has only two fields.
                    String[] s_sp =spString[i].split(",", -1);
                    if(s_sp.length==3){
                        list.add(new HXDrugsInfo(s_sp[0],s_sp[1],s_sp[2]));
                    }

                }

                if(list.size()>0){
                    Timber.e("环信点击了"+s+","+cmb.getParams());
                    try {
                        // The activity class is looked up by name at run time. If it cannot be
                        // found, the ClassNotFoundException is caught and printed, and no screen
                        // opens.
                        Intent intent = new Intent(getContext(), Class.forName("com.milavel.medicine.ui.user.activity.MyRecipeHXActivity"));
                        Bundle budle=new Bundle();
                        // Only the first entry's id is passed on; the other parsed entries are not
                        // used here.
                        budle.putString("param",list.get(0).getId());
                        intent.putExtras(budle);
                        getContext().startActivity(intent);
                        ((Activity)getContext()).overridePendingTransition(0, 0);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
