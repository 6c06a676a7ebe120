/*
 * Tags a name label and an avatar view with a user ID and keeps weak references to every view
 * passed in. It also records, in a shared static map, which user IDs have had a lookup started.
 */
package com.gartemex.siyu.ui.im;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartemex.siyu.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserHelper {
    private static List<WeakReference<View>> views = new ArrayList<>();
    private static HashMap<String, Boolean> map = new HashMap<>();
    public static void loadUserInfo(String userId, TextView tvUsername, ImageView ivAvatar){
        tvUsername.setTag(R.id.view_tag, userId);
        ivAvatar.setTag(R.id.view_tag, userId);
        // Weak references let the views be collected; cleared and repeated entries are pruned.
        track(tvUsername);
        track(ivAvatar);
        // Each ID has three states: absent means not requested, false means requested, and true
        // means the info was fetched; only the absent case changes anything, adding false.
        Boolean isUser = map.get(userId);
        if (isUser != null && isUser) {
            //已拉取用户信息
        } else if (map.containsKey(userId)) {
            // 已经请求过了

        } else {
            // 还没有请求
            map.put(userId, false);
        }
    }

    private static void track(View view) {
        // Each call scans the whole list and drops collected views and any earlier entry for this
        // view, so a view is listed at most once, at the end.
        Iterator<WeakReference<View>> it = views.iterator();
        while (it.hasNext()) {
            View v = it.next().get();
            if (v == null || v == view) {
                it.remove();
            }
        }
        views.add(new WeakReference<>(view));
    }
}
