/*
 * Declared with no fields, constructor parameters or members at all.
 */
package com.gartemex.siyu.ui.main.bean

class RecommendBean
