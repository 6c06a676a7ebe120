/*
 * A quantity stepper made of a minus button, a count text and a plus button, with the count kept
 * in `number` between `min` and `max`. Button clicks change the count, call numberChange with a
 * type code (1 for minus, 2 for plus) to update visibility, and then notify the listener with the
 * new count, that type and the clicked view. setNumber uses type -1 and does not notify. While the
 * count is below 1, the minus button and the count are hidden, so only plus shows. setMax only
 * stores the bound, and the current count is left as it is.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.gartemex.siyu.R
import splitties.toast.createToast

class CartNumberView @JvmOverloads constructor(
    context: Context, attrs : AttributeSet?= null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Starts at 0, which is why init hides the minus button and the count text.
     */
    private var number = 0
    private var max = 99
    private var min = 0

    interface OnNumberChangeListener {
        fun onChanged(num: Int, type: Int, view: View)
    }

    private var listener: OnNumberChangeListener? = null

    /**
     * A null argument becomes 0. Type -1 makes numberChange set visibility directly instead of
     * going through the show/hide helpers.
     */
    fun setNumber(num: Int?) {
        number = num ?: 0
        numberChange(-1)
    }

    fun setMax(max: Int) {
        this.max = max
    }

    /**
     * If the new floor is above the current count, the count is raised to it: number 0 followed by
     * setMin(1) displays 1.
     */
    fun setMin(min: Int) {
        this.min = min
        if (number < min) {
            setNumber(min)
        }
    }

    fun getNumber(): Int {
        return number
    }

    fun setOnNumberChangeListener(listener: OnNumberChangeListener) {
        this.listener = listener
    }

    init {
        // The layout is not inflated in the layout editor preview. Every findViewById call in this
        // class assumes it has been inflated.
        if (!isInEditMode) {
            LayoutInflater.from(context).inflate(R.layout.view_cart_number, this, true)
            // Both views start hidden to match the initial count of 0.
            val numberAnim: View = findViewById(R.id.tv_number)
            numberAnim.visibility = View.GONE
            val minusAnim: View = findViewById(R.id.iv_left)
            minusAnim.visibility = View.GONE
            findViewById<TextView>(R.id.iv_left).setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (!isEnabled) {
                        return
                    }
                    // At the floor the click is ignored and the listener is not called.
                    if (number <= min) {
                        return
                    }
                    number--
                    numberChange(1)
                    listener?.onChanged(number, 1, findViewById(R.id.iv_left))
                }
            })
            findViewById<TextView>(R.id.iv_right).setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    if (!isEnabled) {
                        return
                    }
                    // At the ceiling a short toast shows the maximum and the count is left
                    // unchanged.
                    if (number >= max) {
                        createToast(context, "最大$max", Toast.LENGTH_SHORT).show()
                        return
                    }

                    number++
                    numberChange(2)
                    findViewById<TextView>(R.id.tv_number).text = "$number"
                    listener?.onChanged(number, 2, findViewById(R.id.iv_right))
                }
            })
        }
    }

    /**
     * Below 1, the minus button and the count are hidden. If the count is exactly 1 after a plus
     * click, so 0 becomes 1, they are shown through the helpers. In any other case they are made
     * visible and minus is enabled. The text is updated in every case, even when it is hidden.
     */
    private fun numberChange(type: Int) {
        if (number < 1) {
            if (type != -1) {
                hideMinusAnim()
                hideNumberAnim()
            } else {
                findViewById<TextView>(R.id.iv_left).visibility = View.GONE
                findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            }
        } else {
            if (number == 1 && type == 2) {
                showMinusAnim()
                showNumberAnim()
            } else {
                findViewById<TextView>(R.id.iv_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_left).isEnabled = true
                findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.tv_number).text = "$number"
    }

    private fun hideNumberAnim() {
        val view = findViewById<View>(R.id.tv_number)
        view.visibility = View.GONE
    }

    private fun showNumberAnim() {
        val view = findViewById<View>(R.id.tv_number)
        view.visibility = View.VISIBLE
    }

    private fun hideMinusAnim() {
        findViewById<TextView>(R.id.iv_left).isEnabled = false
        findViewById<TextView>(R.id.iv_left).visibility = View.GONE
        findViewById<TextView>(R.id.iv_left).isEnabled = true
    }

    private fun showMinusAnim() {
        findViewById<TextView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
    }

}
