package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.ui.im.model.MFRoomPushBean
import com.google.gson.reflect.TypeToken

// customMessage 中 toJson 使用的类型
class MFRoomPushBeanTypeToken : TypeToken<MFRoomPushBean>()
