/*
 * Holds a token string together with two Long values fixed at construction.
 */
package com.gartemex.siyu.bean

class BDTokenInfo(val token:String,val expires_time:Long,val addTime:Long)
