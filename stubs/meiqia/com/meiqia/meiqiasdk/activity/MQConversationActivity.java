// Stand-in for Meiqia's chat screen: the customer-service cloud can't be reached here, so it says so and names the client.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Map;

public class MQConversationActivity extends Activity {
    public static final String CLIENT_INFO = "meiqia.client_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder("在线客服暂不可用");
        Serializable info = getIntent().getSerializableExtra(CLIENT_INFO);
        if (info instanceof Map && ((Map<?, ?>) info).get("name") != null) {
            text.append("\n").append(((Map<?, ?>) info).get("name"));
        }
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        setContentView(view);
    }
}
