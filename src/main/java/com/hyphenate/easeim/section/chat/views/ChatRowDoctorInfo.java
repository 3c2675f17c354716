/*
 * Draws a doctor card from the params of the message's custom body. The body is cast without a
 * check, so only messages with a custom body may reach this row.
 */
package com.hyphenate.easeim.section.chat.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.easeim.R;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.milavel.base.utils.GlideUtitls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The row of a doctor card ("doctorInfo" custom message): the doctor's picture, name, and title, department and hospital. */
public class ChatRowDoctorInfo extends EaseChatRow {
    private ImageView picView;
    private TextView nameView;
    private TextView infoView;

    public ChatRowDoctorInfo(Context context, boolean isSender) {
        super(context, isSender);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.em_row_doctor_info, this);
    }

    @Override
    protected void onFindViewById() {
        picView = findViewById(R.id.iv_doctor_pic);
        nameView = findViewById(R.id.tv_doctor_name);
        infoView = findViewById(R.id.tv_doctor_info);
    }

    @Override
    protected void onSetUpView() {
        Map<String, String> params = ((EMCustomMessageBody) message.getBody()).getParams();
        // A name key that is present but null shows as empty text, because only a missing key
        // falls back to the default label.
        nameView.setText(params.containsKey("name") ? params.get("name") : "医生名片");
        List<String> info = new ArrayList<>();
        // Missing or empty fields are skipped, so title A and hospital B with no department join
        // as "A · B", without an empty slot.
        for (String key : new String[]{"title", "department", "hospital"}) {
            if (!TextUtils.isEmpty(params.get(key))) info.add(params.get(key));
        }
        infoView.setText(TextUtils.join(" · ", info));
        GlideUtitls.INSTANCE.loadPhoto(context, picView, params.get("pic"), true);
    }
}
