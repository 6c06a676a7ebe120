// Stand-in for Meiqia's MQIntentBuilder: an Intent to the local stand-in chat screen carrying the client info.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {
    private final Context context;
    private HashMap<String, String> clientInfo;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setClientInfo(Map<String, String> clientInfo) {
        this.clientInfo = clientInfo == null ? null : new HashMap<>(clientInfo);
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, MQConversationActivity.class);
        if (clientInfo != null) intent.putExtra(MQConversationActivity.CLIENT_INFO, clientInfo);
        return intent;
    }
}
