/*
 * Maps a chat box ID to a bubble drawable and a matching text color, and stores the current user's
 * chosen ID in their profile. getPrivateMessageBox reads the ID from the sender's user info
 * extension under CHAT_BOX_KEY and hands it to getMessageBox, which builds a small result map
 * keyed by IS_HAVE, RESOURCE and COLOR. The ID table is static but filled by the constructor, so
 * lookups find nothing until getInstance has run once.
 */
package com.netease.nim.uikit.business.session.helper;

import android.graphics.Color;
import android.util.Log;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChatBoxHelper {

    private static ChatBoxHelper instance;

    /**
     * Known box IDs mapped to drawable resource IDs; any ID missing here yields IS_HAVE false.
     */
    private static Map<String, Integer> CHAT_BOX_MAP = new HashMap<>();

    /**
     * CHAT_BOX_KEY names the entry in the user extension; the other three are keys of the map
     * getMessageBox returns.
     */
    public static final String CHAT_BOX_KEY = "drawable";
    public static final String RESOURCE = "resource";
    public static final String COLOR = "color";
    public static final String IS_HAVE = "isHave";

    public static ChatBoxHelper getInstance() {
        if (instance == null)
            instance = new ChatBoxHelper();
        return instance;
    }

    ChatBoxHelper() {
        CHAT_BOX_MAP.put("001", R.drawable.ic_chat_box_001);
        CHAT_BOX_MAP.put("002", R.drawable.ic_chat_box_002);
        CHAT_BOX_MAP.put("003", R.drawable.ic_chat_box_003);
        CHAT_BOX_MAP.put("004", R.drawable.ic_chat_box_004);
        CHAT_BOX_MAP.put("005", R.drawable.ic_chat_box_005);
        CHAT_BOX_MAP.put("006", R.drawable.ic_chat_box_006);
        CHAT_BOX_MAP.put("007", R.drawable.ic_chat_box_007);
    }

    /**
     * Falls back to getMessageBox(null) when the sender has no user info, no extension map or no
     * box entry, so callers always get an IS_HAVE value.
     */
    public Map<String, Object> getPrivateMessageBox(IMMessage message) {


        String msgFormAccount = message.getFromAccount();
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(msgFormAccount);
        if (userInfo != null && userInfo.getExtensionMap() != null && userInfo.getExtensionMap().get(CHAT_BOX_KEY) != null) {
            // Extension values are typed Object, so the ID is turned into a string before lookup.
            String boxID = userInfo.getExtensionMap().get(CHAT_BOX_KEY).toString();
            return getMessageBox(boxID);
        }
        return getMessageBox(null);
    }

    /**
     * IS_HAVE is always set; RESOURCE and COLOR appear only when it is true. For example "003"
     * gives ic_chat_box_003 with black text, while "009", "" or null give only IS_HAVE false.
     */
    public Map<String, Object> getMessageBox(String boxID) {
        Map<String, Object> result = new HashMap<>();
        if (boxID != null && !boxID.isEmpty()) {

            if (CHAT_BOX_MAP.get(boxID) != null) {

                result.put(RESOURCE, CHAT_BOX_MAP.get(boxID));
                result.put(IS_HAVE, true);
                result.put(COLOR, getTextColor(boxID));

            } else {
                result.put(IS_HAVE, false);
            }

        } else {
            result.put(IS_HAVE, false);
        }
        return result;
    }


    /**
     * Boxes "001", "004" and "005" use white text and every other ID uses black, e.g. "002" gives
     * Color.BLACK.
     */
    private Integer getTextColor(String id) {
        int color = Color.BLACK;
        switch (id) {
            case "001":
            case "004":
            case "005":
                color = Color.WHITE;
                break;
        }
        return color;
    }

    public void updateChatBox(String boxID) {
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        // The EXTEND field is set to a JSON object holding only this key, such as
        // {"drawable":"003"}, so it replaces the whole extension string rather than merging into
        // it.
        fields.put(UserInfoFieldEnum.EXTEND, new JSONObject(Collections.singletonMap(CHAT_BOX_KEY, boxID)).toString());
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("zzzz", "");
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

}
