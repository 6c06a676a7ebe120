package com.gartemex.siyu.ui.im.session.extension;

/**
 * These are the "type" numbers on the wire. EXPRESSION is decimal 30, and the others are hex, e.g.
 * GAME is 32.
 */
public interface CustomAttachmentType {
    int EXPRESSION = 30;
    int Sticker = 0x03;     //贴图
    int BusinessCard = 0x10;//用户名片
    int Dynamic = 0x11;     //动态
    int Order = 0x12;       //订单
    int AudioRoom = 0x13;   //语聊房间
    int Gift = 0x14;        //打赏礼物
    int RED_ENVELOPE = 0x1F;//红包
    int GAME = 0x20;        //游戏
}
