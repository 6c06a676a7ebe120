/*
 * Shows an order's progress in chat as an attachment of type Order. It carries the order id, a
 * numeric state, and the serving user's id and name. getStateStr maps the state code to a title
 * and a detail line for display, and splices in godName for the states that mention who is
 * serving.
 */
package com.gartemex.siyu.ui.im.session.extension;

import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

/*@description:订单信息*/
public class OrderInfoAttachment extends CustomAttachment {
    private String id;
    private int state;
    private String godId;
    private String godName;

    public OrderInfoAttachment() {
        super(CustomAttachmentType.Order);
    }

    public OrderInfoAttachment(String id, int state, String godId, String godName) {
        this();
        this.id = id;
        this.state = state;
        this.godId = godId;
        this.godName = godName;
    }

    @Override
    protected void parseData(JSONObject data) {
        id = data.getString("id");
        // state is read as an Integer and unboxed into the int field.
        state = data.getInteger("state");
        godId = data.getString("godId");
        godName = data.getString("godName");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("id", id);
        data.put("state", state);
        data.put("godId", godId);
        data.put("godName", godName);
        return data;
    }

    /**
     * Returns (title, content). Codes 0 to 9 have texts, and any other state gives two empty
     * strings. For example, state 2 with godName "A" gives ("已接单", "A已接单，等待大神服务"). States 4 and 5
     * share the title "已完成" and differ only in content.
     */
    public Pair<String, String> getStateStr() {
        String title = "";
        String content = "";

        if (state == 0) {
            title = "下单未付款";
            content = "请在15分钟内付款，避免大神被其他人下单";
        } else if (state == 1) {
            title = "等待大神接单";
            content = "正在等待" + godName + "接单，若超时未接单将原路返还";
        } else if (state == 2) {
            title = "已接单";
            content = godName + "已接单，等待大神服务";
        } else if (state == 3) {
            title = "大神服务中";
            content = godName + "正在为你服务";
        } else if (state == 4) {
            title = "已完成";
            content = "喜欢大神就给个评价吧";
        } else if (state == 5) {
            title = "已完成";
            content = "用户已评论";
        } else if (state == 6) {
            title = "已取消";
            content = "用户已取消订单";
        } else if (state == 7) {
            title = "已申请退款";
            content = "用户已申请退款";
        } else if (state == 8) {
            title = "已同意退款";
            content = "大神已同意退款";
        } else if (state == 9) {
            title = "已拒绝退款";
            content = "大神已拒绝退款";
        }
        return new Pair<>(title, content);
    }

    public int getState() {
        return state;
    }

    public String getGodId() {
        return godId;
    }
}
