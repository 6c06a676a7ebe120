/*
 * Wraps a red envelope's amount and remarks, both as strings, in an attachment of type
 * RED_ENVELOPE. parseData and packData use the keys "amount" and "remarks".
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.alibaba.fastjson.JSONObject;

public class RedEnvelopeAttachment extends CustomAttachment {
    /**
     * These getters sit above the fields they read, which Java allows inside method bodies.
     */
    public String getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    private String amount, remarks;

    public RedEnvelopeAttachment() {
        super(CustomAttachmentType.RED_ENVELOPE);
    }

    public RedEnvelopeAttachment(String amount, String remarks) {
        this();
        this.amount = amount;
        this.remarks = remarks;
    }

    @Override
    protected void parseData(JSONObject data) {
        amount = data.getString("amount");
        remarks = data.getString("remarks");
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("amount", amount);
        data.put("remarks", remarks);
        return data;
    }
}
