/*
 * Holds a wallet statement: income and expense totals as strings, plus the RechargeDetailBean
 * records supplied at construction.
 */
package com.gartemex.siyu.ui.mine.bean

import java.util.ArrayList

/**
 * 钱包明细
 */
class RechargeDetailInfo (income:String, expend:String, bankDetailList:ArrayList<RechargeDetailBean>){
    val income: String = income      // 收益
    val expend: String = expend      // 支出
    val bankDetailList:ArrayList<RechargeDetailBean> = bankDetailList      // 钱包明细
}
