package com.gartemex.siyu.broad

//    推送参数数据模型
data class PushParamsBean(
        val params: String //: "{"fromRoomnum","1234"}",
)
