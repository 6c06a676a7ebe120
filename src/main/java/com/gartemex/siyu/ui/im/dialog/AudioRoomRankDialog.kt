/*
 * Shows a bottom-anchored ranking dialog whose ViewPager holds one RoomRankListFragment per
 * RankType name passed in the "data" argument, with two tab labels for pages 0 and 1 and a
 * Day/Week toggle. Selecting a page calls compileTextView, which restyles the tab labels and
 * restores that page's remembered Day/Week highlight. A Day/Week click updates only the remembered
 * show type of the current page and sends a local broadcast carrying showType and the page's
 * rankType name. The Week state also reveals a countdown fed by a CountDownTimerViewModel that is
 * started in onViewCreated.
 */
package com.gartemex.siyu.ui.im.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.RankType
import com.gartemex.siyu.ui.main.fragment.RoomRankListFragment
import com.gartemex.siyu.util.MyTimeUtil
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.viewmodel.CountDownTimerViewModel

class AudioRoomRankDialog : BaseDialogFragment<String>() {

    /**
     * Index of the selected page, changed only in compileTextView, so it stays 0 until a page
     * change is reported; compileDayWeekView reads it to pick which show type a Day/Week click
     * edits.
     */
    private var rankTypePosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME,R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            // 500dp converted to pixels with the screen density, e.g. density 3.0 gives 1500 px;
            // WRAP_CONTENT is used only when no context is attached.
            val height = this@AudioRoomRankDialog.context?.let { it.resources.displayMetrics.density * 500 }?.toInt() ?: WRAP_CONTENT
            setLayout(MATCH_PARENT,height)
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_audio_room_rank,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeping as many offscreen pages as there are entries keeps every ranking page alive
        // while swiping.
        requireView().findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = mList.size
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = pagerAdapter
        requireView().findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Registered after the adapter is set, so it does not fire for the initial page; the
            // starting tab look comes from the layout.
            override fun onPageSelected(position: Int) {
                compileTextView(position)
            }
        })


        requireView().findViewById<TextView>(R.id.tvRankMagnate).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem = 0
        }

        requireView().findViewById<TextView>(R.id.tvRankHeartbeat).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        }

        // Passing -1 as position tells compileDayWeekView this is a click, not a page change.
        requireView().findViewById<TextView>(R.id.tvRankDay).setOnClickListener {
            compileDayWeekView(it.id,-1)
        }

        requireView().findViewById<TextView>(R.id.tvRankWeek).setOnClickListener {
            compileDayWeekView(it.id,-1)
        }

        // mElapsedTime is treated as seconds and multiplied by 1000 before formatting; the !!
        // throws if a null value is posted.
        codeCountDown.startTimer()
        codeCountDown.mElapsedTime.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.countdown).text = String.format("%s", MyTimeUtil.formatTime(it!! * 1000))
        }
    }


    /**
     * Also reachable from outside; a position other than 0 or 1 updates rankTypePosition and the
     * Day/Week highlight but leaves both tab labels unchanged.
     */
    fun compileTextView(position:Int) {
        rankTypePosition = position
        compileDayWeekView(-1,position)
        when(position) {
            0 -> {
                // The selected tab gets the highlight color at 14dp bold while the other drops to
                // 12dp regular; the 1 branch mirrors this.
                requireView().findViewById<TextView>(R.id.tvRankMagnate).setTextColor(Color.parseColor("#FFF1C870"))
                requireView().findViewById<TextView>(R.id.tvRankMagnate).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                requireView().findViewById<TextView>(R.id.tvRankMagnate).typeface = Typeface.DEFAULT_BOLD


                requireView().findViewById<TextView>(R.id.tvRankHeartbeat).setTextColor(Color.parseColor("#90FFFFFF"))
                requireView().findViewById<TextView>(R.id.tvRankHeartbeat).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
                requireView().findViewById<TextView>(R.id.tvRankHeartbeat).typeface = Typeface.DEFAULT
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvRankHeartbeat).setTextColor(Color.parseColor("#FFF1C870"))
                requireView().findViewById<TextView>(R.id.tvRankHeartbeat).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                requireView().findViewById<TextView>(R.id.tvRankHeartbeat).typeface = Typeface.DEFAULT_BOLD


                requireView().findViewById<TextView>(R.id.tvRankMagnate).setTextColor(Color.parseColor("#90FFFFFF"))
                requireView().findViewById<TextView>(R.id.tvRankMagnate).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
                requireView().findViewById<TextView>(R.id.tvRankMagnate).typeface = Typeface.DEFAULT

            }
        }
    }



    /**
     * Built on first access in onViewCreated, scoped to this dialog via ViewModelProvider(this);
     * maxSecond is set once when the lazy value is created.
     */
    private val codeCountDown by lazy {
        val timer = ViewModelProvider(this)[CountDownTimerViewModel::class.java]
        timer.apply {
            maxSecond = MyTimeUtil.getThisWeekMonday()
        }
    }

    // position == -1: a day/week tab was clicked; otherwise the page changed and the tabs are refreshed
    private fun compileDayWeekView(showTypeViewID:Int,position:Int) {
        // Click branch: the current page's remembered type is changed and broadcast only if it
        // differs.
        if (position == -1) {
            when(showTypeViewID) {
                R.id.tvRankDay -> {
                    if (rankTypePosition == 0) {
                        // Repeating a click on the already active Day tab does nothing, so no
                        // duplicate broadcast is sent.
                        if (richRankShowType != "DAY") {
                            richRankShowType = "DAY"
                            selectRankDayView()
                            sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RANK_SHOW_TYPE", bundleOf("showType" to richRankShowType,"rankType" to  types[rankTypePosition].name))
                        }
                    } else {
                        if (heartRankShowType != "DAY") {
                            heartRankShowType = "DAY"
                            selectRankDayView()
                            // Example: on page 1 with the heart type at WEEK, tapping Day sets it
                            // to DAY, highlights Day, hides the countdown and broadcasts showType
                            // DAY with types[1].name.
                            sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RANK_SHOW_TYPE", bundleOf("showType" to heartRankShowType,"rankType" to  types[rankTypePosition].name))
                        }
                    }
                }
                R.id.tvRankWeek -> {
                    if (rankTypePosition == 0) {
                        if (richRankShowType != "WEEK") {
                            richRankShowType = "WEEK"
                            selectRankWeekView()
                            sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RANK_SHOW_TYPE", bundleOf("showType" to richRankShowType,"rankType" to  types[rankTypePosition].name))
                        }
                    } else {
                        if (heartRankShowType != "WEEK") {
                            heartRankShowType = "WEEK"
                            selectRankWeekView()
                            sendLocalBroadcast("com.gartemex.siyu.action.ROOM_RANK_SHOW_TYPE", bundleOf("showType" to heartRankShowType,"rankType" to  types[rankTypePosition].name))
                        }
                    }
                }
            }
        } else {
            // Page-change branch: only repaints the highlight from the stored type, with no
            // broadcast.
            when(position) {
                0 -> {
                    if (richRankShowType == "DAY") {
                        selectRankDayView()
                    } else {
                        selectRankWeekView()
                    }
                }
                1 -> {
                    if (heartRankShowType == "DAY") {
                        selectRankDayView()
                    } else {
                        selectRankWeekView()
                    }
                }
            }
        }
    }

    private fun selectRankDayView() {
        requireView().findViewById<TextView>(R.id.tvRankDay).background = context?.getDrawable(R.drawable.shape_audio_room_rank_select_bg)
        requireView().findViewById<TextView>(R.id.tvRankWeek).background = null
        // invisible rather than gone, so the countdown row keeps its space and the layout does not
        // shift.
        requireView().findViewById<LinearLayout>(R.id.lvDownTime).invisible()
    }

    private fun selectRankWeekView(){
        requireView().findViewById<TextView>(R.id.tvRankDay).background = null
        requireView().findViewById<TextView>(R.id.tvRankWeek).background = context?.getDrawable(R.drawable.shape_audio_room_rank_select_bg)
        // The countdown is shown only while Week is highlighted.
        requireView().findViewById<LinearLayout>(R.id.lvDownTime).visible()
    }


    /**
     * RankType names from the "data" argument; an empty list when absent, which yields a pager
     * with no pages.
     */
    private val mList by lazy {
        arguments?.getStringArrayList("data") ?: arrayListOf()
    }

    private val types by lazy {
        mList.map {
            // valueOf throws for a name that is not a RankType constant, and !! throws on a null
            // entry.
            RankType.valueOf(it!!)
        }
    }

    /**
     * Room id and hId are forwarded unchanged to every page and may be null.
     */
    private val mRoomId by lazy {
        arguments?.getString("id")
    }

    private val hostId by lazy {
        arguments?.getString("hId")
    }

    private val pagerAdapter by lazy {
        // Pages live in childFragmentManager, so they belong to this dialog; behavior 1 resumes
        // only the visible page.
        object : FragmentStatePagerAdapter(childFragmentManager,1) {
            override fun getItem(position: Int): Fragment {
                // Each page is created with "DAY", whatever Day/Week state is stored for that
                // page.
                return RoomRankListFragment.instance(types[position],"DAY",mRoomId,hostId)
            }

            override fun getCount(): Int {
                return types.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return types[position].value
            }
        }
    }


    /**
     * Remembered show type, "DAY" or "WEEK", for page 0 (rich) and for all other pages (heart);
     * these are not kept in saved state.
     */
    private var richRankShowType = "DAY"
    private var heartRankShowType = "DAY"

}
