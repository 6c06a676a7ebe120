// Stand-in for NetEase NIM UIKit: UIKit state: context, account, options, user info provider, observables, view holders, customizations.
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.chatroom.ChatRoomSessionCustomization;
import com.netease.nim.uikit.api.model.contact.ContactChangedObservable;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.recent.RecentCustomization;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.util.HashMap;
import java.util.Map;

public final class NimUIKitImpl {
    private static Context context;
    private static String account;
    private static UIKitOptions options = new UIKitOptions();
    private static IUserInfoProvider<?> userInfoProvider;
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    private static final ContactChangedObservable contactChangedObservable = new ContactChangedObservable();
    private static final OnlineStateChangeObservable onlineStateChangeObservable = new OnlineStateChangeObservable();
    private static RecentCustomization recentCustomization = new RecentCustomization();
    private static OnlineStateContentProvider onlineStateContentProvider;
    private static SessionCustomization commonP2PSessionCustomization;
    private static ChatRoomSessionCustomization commonChatRoomSessionCustomization;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    private NimUIKitImpl() {
    }

    /**
     * This only keeps the application context and the options, and fills in the two bubble
     * background drawables when they are 0. The UIKit's own init also sets up its data caches and
     * default providers; none of that happens here.
     */
    public static void init(Context ctx, UIKitOptions opts) {
        context = ctx.getApplicationContext();
        if (opts != null) options = opts;
        if (options.messageLeftBackground == 0) options.messageLeftBackground = drawable("nim_message_item_left_selector");
        if (options.messageRightBackground == 0) options.messageRightBackground = drawable("nim_message_item_right_selector");
    }

    private static int drawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Context getContext() {
        return context != null ? context : NIMClient.getContext();
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    @SuppressWarnings("unchecked")
    public static <T> IUserInfoProvider<T> getUserInfoProvider() {
        return (IUserInfoProvider<T>) userInfoProvider;
    }

    public static void setUserInfoProvider(IUserInfoProvider<?> provider) {
        userInfoProvider = provider;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return contactChangedObservable;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return onlineStateChangeObservable;
    }

    /** online state is shown only when the app gave a content provider */
    public static boolean enableOnlineState() {
        return onlineStateContentProvider != null;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static SessionCustomization getCommonP2PSessionCustomization() {
        return commonP2PSessionCustomization;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static ChatRoomSessionCustomization getCommonChatRoomSessionCustomization() {
        return commonChatRoomSessionCustomization;
    }

    public static void setCommonChatRoomSessionCustomization(ChatRoomSessionCustomization customization) {
        commonChatRoomSessionCustomization = customization;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> holder) {
        viewHolders.put(attach, holder);
    }

    /** the holder class registered for the attachment's class (or one of its superclasses) */
    public static Class<? extends MsgViewHolderBase> getViewHolder(MsgAttachment attachment) {
        for (Class<?> c = attachment == null ? null : attachment.getClass(); c != null; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> h = viewHolders.get(c);
            if (h != null) return h;
        }
        return null;
    }
}
