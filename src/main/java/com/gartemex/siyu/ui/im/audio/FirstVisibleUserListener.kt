/*
 * Sends message-list taps to the audio activity. A tap on the sender or target name opens that
 * user's page dialog, and a null id does nothing. collectRoom asks the view model to collect the
 * room and passes the result to refreshCollectState.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.ui.im.audio.adapter.MessageListAdapter

class FirstVisibleUserListener(private val activity: BaseAudioActivity): MessageListAdapter.ProvicerInterface {
    override fun clickFromName(userid: String?) {
        if (userid != null) {
            activity.showUserPageDialog(userid)
        }
    }

    override fun clickToName(userid: String?) {
        if (userid != null) {
            activity.showUserPageDialog(userid)
        }
    }

    override fun collectRoom() {
        activity.mViewModel.collect(activity) {
            activity.refreshCollectState(it)
        }
    }

}
