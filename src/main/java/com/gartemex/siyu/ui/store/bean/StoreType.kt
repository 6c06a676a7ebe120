package com.gartemex.siyu.ui.store.bean

/** A store tab: its title and the goods type it lists ("" for all). */
class StoreType(val name: String?, val type: String?)
