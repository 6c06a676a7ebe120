package com.gartemex.siyu.service;

import cn.jpush.android.service.JCommonService;

//继承后作为消息推送服务
public class PushService extends JCommonService {
}
