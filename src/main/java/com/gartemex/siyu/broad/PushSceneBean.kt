package com.gartemex.siyu.broad

//推送场景数据模型类
data class PushSceneBean(
        val scene: String = "" //"room_msg"
)
