/*
 * Holds one page of results: its page number and its item list.
 */
package com.gartemex.siyu.bean

import java.util.ArrayList

class Page<T>(val page: Int, val list: ArrayList<T>)
