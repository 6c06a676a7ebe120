/*
 * Lists the guess-game answer choices, showing each AnswerBean's topic in tvAnswer.
 */
package com.gartemex.siyu.ui.im.audio.guess

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.base.BaseAdapter

class AnswerAdapter(mData: ArrayList<AnswerBean>) :
    BaseAdapter<AnswerBean>(R.layout.item_guess_answer, mData) {

    override fun convert(holder: BaseViewHolder, item: AnswerBean) {
        // The background is set on every bind, so a recycled row drops an earlier selection;
        // isSelect picks the "choose" image.
        holder.setText(R.id.tvAnswer, item.topic).setBackgroundResource(
            R.id.tvAnswer,
            if (item.isSelect) R.mipmap.icon_game_answer_btn_choose else R.mipmap.icon_game_answer_btn
        )
    }
}
