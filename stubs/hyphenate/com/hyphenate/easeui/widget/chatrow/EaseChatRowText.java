// Stand-in for the Easemob UI kit's com.hyphenate.easeui.widget.chatrow.EaseChatRowText (the kit needs the native IM SDK).
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.TextView;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

/** A text message's row; any other body shows as its kind in brackets. */
public class EaseChatRowText extends EaseChatRow {
    private TextView contentView;

    public EaseChatRowText(Context context, boolean isSender) {
        super(context, isSender);
    }

    /**
     * Builds a plain TextView in code with fixed colours and padding, unlike the Easemob UI kit,
     * which inflates a sent or received row layout and finds its content view in onFindViewById.
     */
    @Override
    protected void onInflateView() {
        contentView = new TextView(context);
        contentView.setTextSize(15);
        contentView.setTextColor(0xFF333333);
        contentView.setBackgroundColor(isSender ? 0xFFB9F3EC : 0xFFFFFFFF);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        contentView.setPadding(pad, pad, pad, pad);
        addView(contentView);
    }

    @Override
    protected void onFindViewById() {
    }

    @Override
    protected void onSetUpView() {
        if (message.getBody() instanceof EMTextMessageBody) {
            contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
        } else if (message.getBody() instanceof EMCustomMessageBody) {
            contentView.setText("[" + ((EMCustomMessageBody) message.getBody()).event() + "]");
        } else {
            contentView.setText("[" + message.getType() + "]");
        }
    }
}
