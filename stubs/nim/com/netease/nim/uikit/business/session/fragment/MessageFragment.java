// Stand-in for NetEase NIM UIKit: the p2p chat fragment: message list (history + incoming, each row by the view holder registered
// for its attachment), a text input with send, a voice button that shows the app's hold-to-talk panel (AudioRecordView),
// and a gift button that shows the gift container; typing tells the other side. Arguments: "account" (session id), "type" (SessionTypeEnum), "customization" (SessionCustomization).
// Views get the app's ids by name when the app has them: messageListView, editTextMessage, buttonSendMessage,
// gift_button, giftLayout.
package com.netease.nim.uikit.business.session.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.audio.AudioRecordView;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {
    protected String sessionId;
    protected SessionTypeEnum sessionType = SessionTypeEnum.P2P;
    protected SessionCustomization customization;
    protected InputPanel inputPanel;
    protected MessageListPanelEx messageListPanel;
    private int containerId;
    private View rootView;
    private final Observer<List<IMMessage>> incomingObserver = messages -> {
        if (messageListPanel != null) messageListPanel.onIncoming(messages);
    };

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        // Views are built in code, with ids looked up by name, where UIKit's MessageFragment
        // inflates its own layout resource; the customization's actions and an emoji picker are
        // never shown by this fragment.
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(c);
        list.setId(id(c, "messageListView"));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        messageListPanel = new MessageListPanelEx(list);
        inputPanel = new InputPanel(c, root);
        rootView = root;
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sessionId = args.getString("account");
            Serializable type = args.getSerializable("type");
            if (type instanceof SessionTypeEnum) sessionType = (SessionTypeEnum) type;
            Serializable custom = args.getSerializable("customization");
            if (custom instanceof SessionCustomization) customization = (SessionCustomization) custom;
        }
        if (customization == null) customization = NimUIKitImpl.getCommonP2PSessionCustomization();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        messageListPanel.reloadMessageList();
        initGiftLayout(inputPanel.giftLayout.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        MessageAudioControl.getInstance(getContext()).stopAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
    }

    /** sends and shows the message; false when nothing was sent */
    public boolean sendMessage(IMMessage message) {
        if (message == null) return false;
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                messageListPanel.refresh();
            }

            @Override
            public void onFailed(int code) {
                messageListPanel.refresh();
            }

            @Override
            public void onException(Throwable exception) {
                messageListPanel.refresh();
            }
        });
        messageListPanel.add(message);
        return true;
    }

    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    /** container (id) where a subclass may put its gift panel; shown by InputPanel.toggleGiftLayout */
    public void initGiftLayout(int container) {
    }

    /** after a voice recording: sends it (subclasses may ask first) */
    public void showAuditionDialog(File file, long length, RecordType type) {
        sendMessage(MessageBuilder.createAudioMessage(sessionId, sessionType, file, length));
    }

    /** true when a panel was open and got closed */
    public boolean onBackPressed() {
        return inputPanel != null && inputPanel.collapse();
    }

    public boolean isNormalPanel() {
        return inputPanel == null || inputPanel.giftLayout.getVisibility() != View.VISIBLE;
    }

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    static int id(Context c, String name) {
        int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    public class InputPanel implements AudioRecordView.OnRecordListener {
        public final EditText editText;
        public final FrameLayout giftLayout;
        final AudioRecordView audioPanel;

        @SuppressLint("ClickableViewAccessibility")
        InputPanel(Context c, LinearLayout root) {
            giftLayout = new FrameLayout(c);
            giftLayout.setId(id(c, "giftLayout"));
            giftLayout.setVisibility(View.GONE);
            root.addView(giftLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout bar = new LinearLayout(c);
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView voice = new TextView(c);
            voice.setText("语音");
            voice.setGravity(Gravity.CENTER_VERTICAL);
            voice.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
            bar.addView(voice, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            editText = new EditText(c);
            editText.setId(id(c, "editTextMessage"));
            // typing in a p2p chat tells the other side (a custom notification {"id":1}), at most once in 5 s
            editText.addTextChangedListener(new android.text.TextWatcher() {
                long last;

                public void beforeTextChanged(CharSequence t, int a, int b, int n) {
                }

                public void onTextChanged(CharSequence t, int a, int b, int n) {
                }

                public void afterTextChanged(android.text.Editable t) {
                    long now = System.currentTimeMillis();
                    if (sessionType != SessionTypeEnum.P2P || t.length() == 0 || now - last < 5000) return;
                    last = now;
                    com.netease.nimlib.sdk.msg.model.CustomNotification typing = new com.netease.nimlib.sdk.msg.model.CustomNotification();
                    typing.setSessionId(sessionId);
                    typing.setSessionType(SessionTypeEnum.P2P);
                    typing.setContent("{\"id\":1}");
                    NIMClient.getService(MsgService.class).sendCustomNotification(typing);
                }
            });
            bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView gift = new TextView(c);
            gift.setId(id(c, "gift_button"));
            gift.setText("礼物");
            gift.setGravity(Gravity.CENTER_VERTICAL);
            gift.setPadding(ScreenUtil.dip2px(8), 0, ScreenUtil.dip2px(8), 0);
            gift.setOnClickListener(v -> toggleGiftLayout());
            bar.addView(gift, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Button send = new Button(c);
            send.setId(id(c, "buttonSendMessage"));
            send.setText("发送");
            send.setOnClickListener(v -> onSend());
            bar.addView(send);
            // the app's record panel under the bar: released over 试听 it asks first (showAuditionDialog), else it sends
            audioPanel = new AudioRecordView(c);
            audioPanel.setVisibility(View.GONE);
            audioPanel.setListener(this);
            root.addView(audioPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            voice.setOnClickListener(v -> audioPanel.setVisibility(audioPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        }

        private void onSend() {
            String text = editText.getText().toString().trim();
            if (text.isEmpty()) return;
            if (sendMessage(MessageBuilder.createTextMessage(sessionId, sessionType, text))) editText.setText("");
        }

        public void toggleGiftLayout() {
            boolean show = giftLayout.getVisibility() != View.VISIBLE;
            giftLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) onInputPanelExpand();
        }

        public boolean collapse() {
            if (giftLayout.getVisibility() != View.VISIBLE) return false;
            giftLayout.setVisibility(View.GONE);
            return true;
        }

        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
            sendMessage(MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, audioLength));
        }

        @Override
        public void onAudition(File audioFile, long audioLength, RecordType recordType) {
            showAuditionDialog(audioFile, audioLength, recordType);
        }
    }

    public class MessageListPanelEx {
        private final RecyclerView list;
        private final List<IMMessage> items = new ArrayList<>();
        private final MsgAdapter adapter;

        MessageListPanelEx(RecyclerView list) {
            this.list = list;
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
            adapter = new MsgAdapter(list, items);
            list.setAdapter(adapter);
        }

        /** shows the newest 100 messages of the session */
        public void reloadMessageList() {
            // Only this one query of the newest 100 messages runs, with no later page of older
            // history when the user scrolls up, unlike UIKit's message list, which loads earlier
            // messages as the user pulls down.
            NIMClient.getService(MsgService.class).queryMessageList(sessionId, sessionType, 0, 100)
                    .setCallback(new RequestCallback<List<IMMessage>>() {
                        @Override
                        public void onSuccess(List<IMMessage> messages) {
                            items.clear();
                            items.addAll(messages);
                            refresh();
                            scrollToBottom();
                        }

                        @Override
                        public void onFailed(int code) {
                        }

                        @Override
                        public void onException(Throwable exception) {
                        }
                    });
        }

        public void scrollToBottom() {
            if (!items.isEmpty()) list.scrollToPosition(items.size() - 1);
        }

        public void refresh() {
            adapter.notifyDataSetChanged();
        }

        void add(IMMessage message) {
            for (IMMessage m : items) if (m.isTheSame(message)) return;
            items.add(message);
            refresh();
            scrollToBottom();
        }

        void onIncoming(List<IMMessage> messages) {
            if (messages == null) return;
            for (IMMessage m : messages)
                if (m.getSessionType() == sessionType && m.getSessionId() != null && m.getSessionId().equals(sessionId)) add(m);
        }
    }

    /** picks the view holder of each message: registered for its attachment, or text / audio / tip / unknown */
    public static class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, RecyclerView.ViewHolder> {
        private final List<Class<? extends MsgViewHolderBase>> types = new ArrayList<>();

        MsgAdapter(RecyclerView recyclerView, List<IMMessage> data) {
            super(recyclerView, data);
        }

        private Class<? extends MsgViewHolderBase> holderOf(IMMessage m) {
            switch (m.getMsgType()) {
                case text:
                    return TextHolder.class;
                case audio:
                    return AudioHolder.class;
                case tip:
                case notification:
                    return TipHolder.class;
                default:
                    Class<? extends MsgViewHolderBase> h = NimUIKitImpl.getViewHolder(m.getAttachment());
                    return h != null ? h : UnknownHolder.class;
            }
        }

        @Override
        public int getItemViewType(int position) {
            Class<? extends MsgViewHolderBase> c = holderOf(data.get(position));
            if (!types.contains(c)) types.add(c);
            return types.indexOf(c);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MsgViewHolderBase h;
            try {
                h = types.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            } catch (Exception e) {
                h = new UnknownHolder(this);
            }
            final MsgViewHolderBase holder = h;
            return new RecyclerView.ViewHolder(holder.create(parent)) {
                {
                    itemView.setTag(holder);
                }
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((MsgViewHolderBase) holder.itemView.getTag()).bind(data.get(position));
        }
    }

    public static class TextHolder extends MsgViewHolderBase {
        private TextView text;

        public TextHolder(BaseMultiItemFetchLoadAdapter<?, ?> adapter) {
            super(adapter);
        }

        @Override
        protected int getContentResId() {
            return 0;
        }

        @Override
        protected View createContentView(Context context) {
            text = new TextView(context);
            int p = ScreenUtil.dip2px(10);
            text.setPadding(p, p, p, p);
            return text;
        }

        @Override
        protected void inflateContentView() {
        }

        @Override
        protected void bindContentView() {
            MoonUtil.identifyFaceExpression(context, text, message.getContent(), 0);
        }
    }

    public static class AudioHolder extends TextHolder {
        public AudioHolder(BaseMultiItemFetchLoadAdapter<?, ?> adapter) {
            super(adapter);
        }

        @Override
        protected void bindContentView() {
            AudioAttachment a = (AudioAttachment) message.getAttachment();
            ((TextView) contentContainer.getChildAt(0)).setText((a == null ? 0 : a.getDuration() / 1000) + "\"");
        }

        @Override
        protected void onItemClick() {
            MessageAudioControl control = MessageAudioControl.getInstance(context);
            if (message.isTheSame(control.getPlayingAudioData())) control.stopAudio();
            else control.startPlayAudioDelay(0, message, null);
        }
    }

    public static class TipHolder extends TextHolder {
        public TipHolder(BaseMultiItemFetchLoadAdapter<?, ?> adapter) {
            super(adapter);
        }

        @Override
        protected int leftBackground() {
            return 0;
        }

        @Override
        protected int rightBackground() {
            return 0;
        }
    }

    public static class UnknownHolder extends TipHolder {
        public UnknownHolder(BaseMultiItemFetchLoadAdapter<?, ?> adapter) {
            super(adapter);
        }

        @Override
        protected void bindContentView() {
            ((TextView) contentContainer.getChildAt(0)).setText("[暂不支持的消息]");
        }
    }
}
