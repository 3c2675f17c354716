/*
 * Draws a drug card as a nested vertical list. Each time the row is bound, onSetUpView parses the
 * list param into HXDrugsInfo items and hands them to a new DrugsInfoAdapter.
 */
package com.hyphenate.easeim.section.chat.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.easeim.R;
import com.hyphenate.easeim.section.chat.adapter.DrugsInfoAdapter;
import com.hyphenate.easeim.section.chat.model.HXDrugsInfo;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

import java.util.ArrayList;
import java.util.List;

/** The row of a drug card ("drugsInfo" custom message): the drugs of its "list" param ("id,name,img" entries joined by '*'). */
public class ChatRowDrugsInfo extends EaseChatRow {
    private RecyclerView drugsView;

    public ChatRowDrugsInfo(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.em_row_drugs_info, this);
    }

    @Override
    protected void onFindViewById() {
        drugsView = findViewById(R.id.rv_drugs);
        drugsView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected void onSetUpView() {
        String list = ((EMCustomMessageBody) message.getBody()).getParams().get("list");
        List<HXDrugsInfo> drugs = new ArrayList<>();
        if (list != null) {
            // split takes a regex, so '*' is escaped; for example, "1,A,a.png*2,B,b.png" gives two
            // entries.
            for (String entry : list.split("\\*")) {
                // The limit of -1 keeps trailing empty fields, so "3,C," still has three parts,
                // with an empty image; entries with any other number of fields are dropped.
                String[] f = entry.split(",", -1);
                if (f.length == 3) drugs.add(new HXDrugsInfo(f[0], f[1], f[2]));
            }
        }
        drugsView.setAdapter(new DrugsInfoAdapter(context, drugs));
    }
}
