/*
 * Shows a ranking of the players passed under the "data" argument in a centred, full-width dialog
 * that the user cannot cancel, and it dismisses itself after four seconds or when the close icon
 * is tapped. onCreate sets the frameless style, onActivityCreated sizes the window, and
 * onViewCreated binds the list, sorts players by integral from highest to lowest and starts the
 * countdown. onDestroyView stops the countdown.
 */
package com.gartemex.siyu.ui.im.audio.guess

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.fragment.BaseDialogFragment
import com.gartemex.siyu.R

class GameRankDialog : BaseDialogFragment<String>() {

    /**
     * Read from the arguments on first access, and sortWith in onViewCreated reorders this same
     * list in place.
     */
    private val mPeople: ArrayList<GuessPeopleBean> by lazy { arguments?.getSerializable("data") as ArrayList<GuessPeopleBean> }
    private val rankAdapter by lazy { RankAdapter(mPeople) }
    private var countdownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog);
    }

    /*
     * Implement style here, such as setting width, height, etc.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState);
        // The dialog takes the full screen width and is only as tall as its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog?.window?.setGravity(Gravity.CENTER)
        // Back presses and outside taps are both ignored, so only the close icon or the timer can
        // end the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_room_game_rank, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rcyRank).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rcyRank).adapter = rankAdapter

        // Highest score first
        mPeople.sortWith({a,b-> b.integral -a.integral})

        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }

        // This runs 4000 ms with 1000 ms ticks, and onTick is empty, so only onFinish has an
        // effect.
        countdownTimer = object : CountDownTimer(4_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // The state-loss variant keeps the dismissal from throwing if it fires after the
                // host's state has been saved.
                dismissAllowingStateLoss()
            }
        }
        countdownTimer?.start()
    }

    override fun onDestroyView() {
        // Cancelling here stops onFinish from dismissing a dialog whose view is already gone.
        countdownTimer?.let {
            it.cancel()
            countdownTimer = null
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
