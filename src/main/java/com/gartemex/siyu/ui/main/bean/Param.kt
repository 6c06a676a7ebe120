package com.gartemex.siyu.ui.main.bean

/** Parameters of a lottery socket request (none are needed). */
class Param
