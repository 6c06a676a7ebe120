package com.gartemex.siyu.ui.main.bean

/** A request sent over the lottery socket: the request [type] and its parameters. */
class Ssocktbean(val type: String, val param: Param)
