/*
 * Sets up chat room sessions: init runs a view holder registration step, then installs a global
 * NimUIKit chat room customization that carries no actions.
 */
package com.gartemex.siyu.ui.im.chatroom;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.chatroom.ChatRoomSessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.util.ArrayList;

/**
 * 聊天室会话相关操作类
 */
public class ChatRoomSessionHelper {

    /**
     * **************************** 初始化 ********************************
     */

    public static void init() {
        registerViewHolders();
        setChatRoomSessionCustomization();
    }

    /**
     * Has no body, so init registers no view holders.
     */
    private static void registerViewHolders() {
    }

    /**
     * 设置聊天室会话定制，不添加任何 action
     */
    private static void setChatRoomSessionCustomization() {
        // An empty list, not null, is assigned so the customization offers no actions.
        ArrayList<BaseAction> actions = new ArrayList<>();
        ChatRoomSessionCustomization chatRoomSessionCustomization = new ChatRoomSessionCustomization();
        chatRoomSessionCustomization.actions = actions;
        NimUIKit.setCommonChatRoomSessionCustomization(chatRoomSessionCustomization);
    }
}
