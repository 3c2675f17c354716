// Stand-in for the Easemob UI kit's com.hyphenate.easeui.widget.chatrow.EaseChatRow (the kit needs the native IM SDK).
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.interfaces.MessageListItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the chat's message list: a line with the sender and time, then the row's own content, which a subclass inflates in
 * onInflateView (into this), finds in onFindViewById and fills in onSetUpView. Sent rows sit on the right, received ones on the left.
 * A click on the row goes to the list's listener and, unless it handled it, to the row's callback (its view holder).
 */
public abstract class EaseChatRow extends LinearLayout {
    public interface EaseChatRowActionCallback {
        void onBubbleClick(EMMessage message);
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final boolean isSender;
    protected final TextView headerView;
    protected EMMessage message;
    protected int position;
    protected MessageListItemClickListener itemClickListener;
    protected EaseChatRowActionCallback itemActionCallback;

    public EaseChatRow(Context context, boolean isSender) {
        super(context);
        this.context = context;
        this.isSender = isSender;
        this.inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        setGravity(isSender ? Gravity.END : Gravity.START);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        headerView = new TextView(context);
        headerView.setTextSize(11);
        headerView.setTextColor(0xFF999999);
        addView(headerView);
        onInflateView();
        onFindViewById();
    }

    public EMMessage getMessage() {
        return message;
    }

    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener, EaseChatRowActionCallback itemActionCallback) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        this.itemActionCallback = itemActionCallback;
        String who = message.getFrom() == null ? "" : message.getFrom();
        // Every row shows sender and time, unlike EaseUI, which hides the time when close to the
        // previous message's.
        headerView.setText(who + "  " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getMsgTime())));
        setOnClickListener(v -> {
            boolean handled = this.itemClickListener != null && this.itemClickListener.onBubbleClick(this.message);
            if (!handled && this.itemActionCallback != null) this.itemActionCallback.onBubbleClick(this.message);
        });
        onSetUpView();
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();
}
