package com.gartemex.siyu.ui.main.myenum

/**
 * 守护激活状态
 */
public enum class GuardActivationEnum {
    ACTIVATION,//激活
    INACTIVATED//未激活
}
