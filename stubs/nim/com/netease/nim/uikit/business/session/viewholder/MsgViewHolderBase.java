// Stand-in for NetEase NIM UIKit: one row of the message list: the sender's name above a bubble (contentContainer) on the left for
// received and on the right for sent messages; subclasses fill the bubble from getContentResId().
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected final BaseMultiItemFetchLoadAdapter<?, ?> adapter;
    protected Context context;
    protected View view;
    protected IMMessage message;
    protected FrameLayout contentContainer;
    protected TextView nameTextView;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /** content made in code when getContentResId() is 0 */
    protected View createContentView(Context context) {
        return null;
    }

    protected void onItemClick() {
    }

    protected boolean onItemLongClick() {
        return false;
    }

    protected int leftBackground() {
        return NimUIKitImpl.getOptions().messageLeftBackground;
    }

    protected int rightBackground() {
        return NimUIKitImpl.getOptions().messageRightBackground;
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    public BaseMultiItemFetchLoadAdapter<?, ?> getMsgAdapter() {
        return adapter;
    }

    public View getView() {
        return view;
    }

    /**
     * Builds only a sender name and a bubble, with no avatar, message time or send and read
     * status, which the UIKit message item also shows.
     */
    public final View create(ViewGroup parent) {
        context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = ScreenUtil.dip2px(8);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameTextView = new TextView(context);
        nameTextView.setTextSize(12);
        root.addView(nameTextView);
        contentContainer = new FrameLayout(context);
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view = root;
        int res = getContentResId();
        if (res != 0) LayoutInflater.from(context).inflate(res, contentContainer, true);
        else {
            View v = createContentView(context);
            if (v != null) contentContainer.addView(v);
        }
        inflateContentView();
        contentContainer.setOnClickListener(v -> onItemClick());
        contentContainer.setOnLongClickListener(v -> onItemLongClick());
        return root;
    }

    public final void bind(IMMessage m) {
        message = m;
        boolean in = isReceivedMessage();
        ((LinearLayout) view).setGravity(in ? Gravity.START : Gravity.END);
        nameTextView.setText(UserInfoHelper.getUserTitleName(m.getFromAccount(), m.getSessionType()));
        nameTextView.setVisibility(in ? View.VISIBLE : View.GONE);
        contentContainer.setBackgroundResource(in ? leftBackground() : rightBackground());
        bindContentView();
    }
}
