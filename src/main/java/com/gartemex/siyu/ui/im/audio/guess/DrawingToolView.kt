/*
 * A collapsible side panel of drawing tools: seven colour swatches, five line-width dots, an
 * eraser and a clear button. Each click is passed to one registered listener, then the panel
 * redraws its own oval drawables so the selected swatch and dot get a darker ring. State is kept
 * in two places, the views' isSelected flags and defaultColorPosition, and both must be updated
 * before redrawing, because the drawable builders read them. The line dots are filled with the
 * current colour, so a colour click redraws them as well as the swatches. Two icons slide the
 * whole panel in and out horizontally.
 */
package com.gartemex.siyu.ui.im.audio.guess

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R

class DrawingToolView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var drawingToolListener: OnDrawingToolListener? = null

    /**
     * Entry i fills the swatch viewColor(i+1), and after that swatch is clicked it is the fill of
     * every line dot; the order must match the when branches in onClick.
     */
    private val colorList =
        listOf("#0D0D0D", "#F97A5B", "#2DB82D", "#298AFF", "#C71EFF", "#FEC827", "#FF0000").map { Color.parseColor(it) }

    /**
     * Index into colorList for the current colour, 0 to 6; onClick sets it and
     * changeViewLineImageDrawable reads it, and it starts at the first swatch.
     */
    private var defaultColorPosition = 0

    /**
     * Ring colours: grey for the selected line dot, near-black for the selected swatch, white for
     * anything not selected.
     */
    private var viewLineStrokeSelectColor = Color.parseColor("#848484")
    private var viewColorStrokeSelectColor = Color.parseColor("#FF0D0D0D")
    private var viewStrokeDefaultColor = Color.WHITE

    init {
        val layoutInflater =
            getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.layout_drawing_board_tool, this, true)
        initColorView()

        findViewById<ImageView>(R.id.viewClose).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                // 53 dp is converted to pixels, so at density 3 the panel moves 159 px to the
                // side; swapping the icons leaves only the reopen control showing.
                animate().translationX((53 * context.resources.displayMetrics.density).toInt().toFloat()).start()
                findViewById<ImageView>(R.id.viewClose).gone()
                findViewById<ImageView>(R.id.viewOpen).visible()
            }
        })

        findViewById<ImageView>(R.id.viewOpen).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                animate().translationX(0f).start()
                findViewById<ImageView>(R.id.viewOpen).gone()
                findViewById<ImageView>(R.id.viewClose).visible()
            }
        })

        // Start collapsed, slid off to the side
        animate().translationX((53 * context.resources.displayMetrics.density).toInt().toFloat()).start()
    }

    private fun initColorView() {

        val viewLine1 = findViewById<ImageView>(R.id.viewLine1)
        changeViewColorSelect(viewLine1)
        changeViewColorImageDrawable()
        changeViewLineSelect(viewLine1)
        changeViewLineImageDrawable()

        // All fourteen tool views share this class's onClick, while the close and open icons keep
        // their own listeners.
        findViewById<View>(R.id.viewColor1).setOnClickListener(this)
        findViewById<View>(R.id.viewColor2).setOnClickListener(this)
        findViewById<View>(R.id.viewColor3).setOnClickListener(this)
        findViewById<View>(R.id.viewColor4).setOnClickListener(this)
        findViewById<View>(R.id.viewColor5).setOnClickListener(this)
        findViewById<View>(R.id.viewColor6).setOnClickListener(this)
        findViewById<View>(R.id.viewColor7).setOnClickListener(this)

        findViewById<ImageView>(R.id.viewLine1).setOnClickListener(this)
        findViewById<ImageView>(R.id.viewLine2).setOnClickListener(this)
        findViewById<ImageView>(R.id.viewLine3).setOnClickListener(this)
        findViewById<ImageView>(R.id.viewLine4).setOnClickListener(this)
        findViewById<ImageView>(R.id.viewLine5).setOnClickListener(this)

        findViewById<ImageView>(R.id.viewEraser).setOnClickListener(this)
        findViewById<ImageView>(R.id.viewClear).setOnClickListener(this)
    }

    private fun changeViewLineSelect(view: View) {
        // Only the view whose id matches is marked selected; any other id clears all five.
        findViewById<ImageView>(R.id.viewLine1).isSelected = view.id == R.id.viewLine1
        findViewById<ImageView>(R.id.viewLine2).isSelected = view.id == R.id.viewLine2
        findViewById<ImageView>(R.id.viewLine3).isSelected = view.id == R.id.viewLine3
        findViewById<ImageView>(R.id.viewLine4).isSelected = view.id == R.id.viewLine4
        findViewById<ImageView>(R.id.viewLine5).isSelected = view.id == R.id.viewLine5
    }

    private fun changeViewColorSelect(view: View) {
        findViewById<View>(R.id.viewColor1).isSelected = view.id == R.id.viewColor1
        findViewById<View>(R.id.viewColor2).isSelected = view.id == R.id.viewColor2
        findViewById<View>(R.id.viewColor3).isSelected = view.id == R.id.viewColor3
        findViewById<View>(R.id.viewColor4).isSelected = view.id == R.id.viewColor4
        findViewById<View>(R.id.viewColor5).isSelected = view.id == R.id.viewColor5
        findViewById<View>(R.id.viewColor6).isSelected = view.id == R.id.viewColor6
        findViewById<View>(R.id.viewColor7).isSelected = view.id == R.id.viewColor7
    }

    /**
     * A new drawable is built for every swatch on each call, with the ring chosen from that
     * swatch's current isSelected flag.
     */
    private fun changeViewColorImageDrawable() {
        findViewById<View>(R.id.viewColor1).background =
            getDrawable(colorList[0], getViewColorStrokeColor(findViewById<View>(R.id.viewColor1)))
        findViewById<View>(R.id.viewColor2).background =
            getDrawable(colorList[1], getViewColorStrokeColor(findViewById<View>(R.id.viewColor2)))
        findViewById<View>(R.id.viewColor3).background =
            getDrawable(colorList[2], getViewColorStrokeColor(findViewById<View>(R.id.viewColor3)))
        findViewById<View>(R.id.viewColor4).background =
            getDrawable(colorList[3], getViewColorStrokeColor(findViewById<View>(R.id.viewColor4)))
        findViewById<View>(R.id.viewColor5).background =
            getDrawable(colorList[4], getViewColorStrokeColor(findViewById<View>(R.id.viewColor5)))
        findViewById<View>(R.id.viewColor6).background =
            getDrawable(colorList[5], getViewColorStrokeColor(findViewById<View>(R.id.viewColor6)))
        findViewById<View>(R.id.viewColor7).background =
            getDrawable(colorList[6], getViewColorStrokeColor(findViewById<View>(R.id.viewColor7)))
    }

    private fun getViewColorStrokeColor(view: View) =
        if (view.isSelected) viewColorStrokeSelectColor else viewStrokeDefaultColor

    private fun getViewLineStrokeColor(view: View) =
        if (view.isSelected) viewLineStrokeSelectColor else viewStrokeDefaultColor

    /**
     * The dot diameters of 7, 10, 13, 17 and 20 dp are only previews; onClick sends the listener
     * different widths (2, 7, 10, 13, 15). Every dot uses colorList[defaultColorPosition] as its
     * fill.
     */
    private fun changeViewLineImageDrawable() {
        findViewById<ImageView>(R.id.viewLine1).setImageDrawable(
            getDrawable(
                colorList[defaultColorPosition], getViewLineStrokeColor(findViewById<ImageView>(R.id.viewLine1)), 7
            )
        )
        findViewById<ImageView>(R.id.viewLine2).setImageDrawable(
            getDrawable(
                colorList[defaultColorPosition], getViewLineStrokeColor(findViewById<ImageView>(R.id.viewLine2)), 10
            )
        )
        findViewById<ImageView>(R.id.viewLine3).setImageDrawable(
            getDrawable(
                colorList[defaultColorPosition], getViewLineStrokeColor(findViewById<ImageView>(R.id.viewLine3)), 13
            )
        )
        findViewById<ImageView>(R.id.viewLine4).setImageDrawable(
            getDrawable(
                colorList[defaultColorPosition], getViewLineStrokeColor(findViewById<ImageView>(R.id.viewLine4)), 17
            )
        )
        findViewById<ImageView>(R.id.viewLine5).setImageDrawable(
            getDrawable(
                colorList[defaultColorPosition], getViewLineStrokeColor(findViewById<ImageView>(R.id.viewLine5)), 20
            )
        )
    }


    /**
     * Builds a filled oval whose intrinsic size is size dp converted to pixels, for example 20 at
     * density 2.5 gives 50×50 px; a null size leaves the intrinsic size unset. The ring width of 3
     * goes to setStroke as raw pixels, so it is not scaled by density.
     */
    fun getDrawable(color: Int, strokeColor: Int, size: Int? = 20): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.OVAL
        if (size != null) {
            if (context != null) {
                gradientDrawable.setSize(
                    (size.toFloat() * context.resources.displayMetrics.density).toInt(),
                    (size.toFloat() * context.resources.displayMetrics.density).toInt()
                )
            }
        }

        gradientDrawable.setColor(color)
        gradientDrawable.setStroke(3, strokeColor)

        return gradientDrawable
    }


    /**
     * This runs in two passes. The first notifies the listener and, for swatches, sets
     * defaultColorPosition; the second updates selection and redraws. Because the second pass
     * reads the index the first one set, the two must stay in this order. A null view matches no
     * branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.viewColor1 -> run {
                // The listener receives the colour as three 0–255 channel values rather than the
                // packed int from colorList.
                drawingToolListener?.onChangStrokeColor(intArrayOf(13, 13, 13))
                defaultColorPosition = 0
            }
            R.id.viewColor2 -> run {
                drawingToolListener?.onChangStrokeColor(intArrayOf(249, 122, 91))
                defaultColorPosition = 1
            }
            R.id.viewColor3 -> run {
                drawingToolListener?.onChangStrokeColor(intArrayOf(45, 184, 45))
                defaultColorPosition = 2
            }
            R.id.viewColor4 -> run {
                drawingToolListener?.onChangStrokeColor(intArrayOf(41, 138, 255))
                defaultColorPosition = 3
            }
            R.id.viewColor5 -> run {
                drawingToolListener?.onChangStrokeColor(intArrayOf(199, 30, 255))
                defaultColorPosition = 4
            }
            R.id.viewColor6 -> run {
                drawingToolListener?.onChangStrokeColor(intArrayOf(254, 200, 39))
                defaultColorPosition = 5
            }
            R.id.viewColor7 -> run {
                drawingToolListener?.onChangStrokeColor(intArrayOf(255, 0, 0))
                defaultColorPosition = 6
            }
            R.id.viewLine1 -> {
                drawingToolListener?.onChangeStrokeWidth(2)
            }
            R.id.viewLine2 -> {
                drawingToolListener?.onChangeStrokeWidth(7)
            }
            R.id.viewLine3 -> {
                drawingToolListener?.onChangeStrokeWidth(10)
            }
            R.id.viewLine4 -> {
                drawingToolListener?.onChangeStrokeWidth(13)
            }
            R.id.viewLine5 -> {
                drawingToolListener?.onChangeStrokeWidth(15)
            }
            R.id.viewEraser -> {
                // The eraser only notifies the listener. It gets no selected state, and the colour
                // and line selections stay as they were.
                drawingToolListener?.onChangeBoardAppliance("eraser")
            }
            R.id.viewClear -> {
                // Clearing also leaves every selection and drawable unchanged.
                drawingToolListener?.onClearBoard()
            }
        }

        when (v?.id) {
            R.id.viewColor1, R.id.viewColor2, R.id.viewColor3, R.id.viewColor4, R.id.viewColor5,
            R.id.viewColor6, R.id.viewColor7,
            -> {
                // The line dots are redrawn here too, because their fill follows the colour that
                // was just chosen.
                changeViewColorSelect(v)
                changeViewColorImageDrawable()
                changeViewLineImageDrawable()
            }
            R.id.viewLine1, R.id.viewLine2, R.id.viewLine3, R.id.viewLine4, R.id.viewLine5 -> {
                // Only the line selection changes here; the colour swatches keep their current
                // drawables.
                changeViewLineSelect(v)
                changeViewLineImageDrawable()
            }
        }
    }

    /**
     * Only one listener is held, and setting a new one replaces the old one. Until one is set,
     * clicks still update the panel's visuals but notify nothing.
     */
    fun setOnDrawingToolListener(drawingToolListener: OnDrawingToolListener) {
        this.drawingToolListener = drawingToolListener
    }

    /**
     * Receives the tool choices from onClick: a colour triple, a width in the same units as the
     * values sent above, the tool name "eraser", or a clear request.
     */
    interface OnDrawingToolListener {
        fun onChangStrokeColor(colorArray: IntArray)

        fun onChangeStrokeWidth(size: Int)

        fun onChangeBoardAppliance(appliance: String)

        fun onClearBoard()
    }
}
