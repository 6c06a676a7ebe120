/*
 * Single-call setters that fetch a child through `ViewHolder.getView` and change one property.
 * Each call therefore goes through the same cache. `setBackgroundColor` and `setTextColor` take a
 * color value, not a color resource id.
 */
@file:JvmName("ViewHolderKt")

package cn.kt.baselib.utils

import android.view.View
import android.widget.TextView

fun ViewHolder.setBackgroundColor(viewId: Int,colorId:Int){
    this.getView<View>(viewId).setBackgroundColor(colorId)
}
fun ViewHolder.setBackgroundResource(viewId: Int,resId:Int){
    this.getView<View>(viewId).setBackgroundResource(resId)
}
fun ViewHolder.setOnClickListener(viewId: Int, clickListener: View.OnClickListener?){
    this.getView<View>(viewId).setOnClickListener(clickListener)
}
/**
 * `textId` is a string resource id, resolved by `TextView`. The `CharSequence` overload below sets
 * the literal text instead.
 */
fun ViewHolder.setText(viewId: Int,textId:Int){
    this.getView<TextView>(viewId).setText(textId)
}
fun ViewHolder.setTextColor(viewId: Int,colorId:Int){
    this.getView<TextView>(viewId).setTextColor(colorId)
}
fun ViewHolder.setText(viewId: Int,text: CharSequence){
    this.getView<TextView>(viewId).text = text
}
