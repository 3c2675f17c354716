// Stand-in for the Easemob UI kit's com.hyphenate.easeui.interfaces.MessageListItemClickListener (the kit needs the native IM SDK).
package com.hyphenate.easeui.interfaces;

import com.hyphenate.chat.EMMessage;

/** Clicks on a chat row. onBubbleClick returns true when it handled the click, so the row's own handling is skipped. */
public interface MessageListItemClickListener {
    boolean onBubbleClick(EMMessage message);

    default void onUserAvatarClick(String username) {
    }
}
