// Stand-in for the Easemob IM SDK's com.hyphenate.chat.EMCustomMessageBody (the SDK is served but loads native code that the JVM can't run).
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/** A custom message: an event name and its string parameters (the app's doctor card and drug card). */
public class EMCustomMessageBody extends EMMessageBody {
    private String event;
    private Map<String, String> params = new HashMap<>();

    public EMCustomMessageBody(String event) {
        this.event = event;
    }

    public String event() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    @Override
    EMMessageBody copy() {
        EMCustomMessageBody b = new EMCustomMessageBody(event);
        b.setParams(new HashMap<>(params));
        return b;
    }

    @Override
    public String toString() {
        return "custom:" + event + params;
    }
}
