/*
 * Pairs a skill type title with a mutable flag for whether it is selected.
 */
package com.gartemex.siyu.ui.main.bean

class SkillTypeBean(var title: String, var isSelect: Boolean)
