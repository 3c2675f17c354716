/*
 * Combines a round progress bar with a numeric text field and minus/plus buttons, and keeps
 * currentValue, the field text and the bar's progress in step. Every change, whether typed or made
 * by the buttons, goes through the field's TextWatcher. The watcher trims input to one decimal
 * place, clamps it into minValue..maxValue, and only then moves the bar. Trimming and clamping
 * rewrite the text, which re-enters the watcher, so the nested pass updates the bar while the
 * outer pass returns early. Both constructors build the same inflated layout and listeners, and
 * setMaxRange changes the upper bound used by both the check and the bar.
 */
package com.milavel.medicine.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R

class RoundProgressInputNumberView : LinearLayout {
    /**
     * Taken from the inflated layout in the constructor and used only through safe calls, so if
     * the id is absent the bar is simply never updated.
     */
    var mRoundProgressBar: RoundProgressBar? = null

    // 当前值
    var currentValue: Double = 0.0
    // 最小值
    var minValue: Double = 0.0
    // 最大值
    var maxValue: Double = 100.0

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        removeAllViews()

        // Inflated without a parent and attached only at the end of the constructor, after every
        // listener is wired.
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.view_clockadd_progress_number_input_layout,
                null
            )
        mRoundProgressBar = view.findViewById(R.id.roundProgress)
        // Property initializers have already run at this point, so the bar starts with a max of
        // 100.0 and progress 0.0.
        mRoundProgressBar?.maxProgress = maxValue
        mRoundProgressBar?.setCurrentProgress(
            currentValue
        )

        // The initial text is set before the watcher is attached, so it skips the range check.
        view.findViewById<EditText>(R.id.numberEdt).setText(currentValue.toString())
        view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
        view.findViewById<EditText>(R.id.numberEdt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s ?: return

                    val content = s.toString()

                    val index = content.indexOf(".")
                    // A leading dot drops whatever follows it: ".5" becomes "0.". That setText
                    // re-enters the watcher, and "0." parses as 0.0.
                    if (index == 0) {
                        // 强制变为 0.
                        view.findViewById<EditText>(R.id.numberEdt).setText("0.")
                        view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(
                                            R.id.numberEdt
                                        ).length())
                        return
                    }

                    if (index > 0) {
                        // Counts the digits after the dot, and more than one deletes the second
                        // decimal digit. For "12.34" the index is 2 with 2 digits after it, so
                        // delete(4, 5) leaves "12.3". The edit re-enters the watcher, which
                        // repeats this until one digit remains, so a pasted "12.345" also ends as
                        // "12.3".
                        if (content.length - index - 1 > 1) {
                            s.delete(index + 2, index + 3)
                            return
                        }
                    }

                    if (s.isNotEmpty()) {
                        // Only one "." can reach this point as input in practice; the delete above
                        // returns straight after, so only the re-entrant call parses, using the
                        // trimmed text.
                        currentValue = content.toDouble()
                        if (currentValue < minValue) {
                            currentValue = minValue
                            // Writing the clamped value re-enters the watcher, which finds it in
                            // range and updates the bar; the return stops this pass from updating
                            // it a second time. With maxValue 100, typing 150 shows "100.0" and a
                            // toast.
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setText(
                                    currentValue.toString()
                                )
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
                            SimpleToast.show("最小只能为 ${minValue}")
                            return
                        } else if (currentValue > maxValue) {
                            currentValue = maxValue
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setText(
                                    currentValue.toString()
                                )
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
                            SimpleToast.show("最大只能为 ${maxValue}")
                            return
                        }
                    } else {
                        // Cleared text counts as 0.0 and moves the bar to zero without the
                        // minValue check.
                        currentValue = 0.0
                    }

                    // Reached only by a value accepted as typed, or by the nested pass after a
                    // rewrite.
                    mRoundProgressBar?.setCurrentProgress(
                        currentValue
                    )
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

        // 减少增加数目
        view.findViewById<TextView>(R.id.sub).setOnClickListener {
            // The step reaches the watcher through setText, so the limits are enforced there. At
            // 0.0 with minValue 0.0, minus writes "-1.0", which the watcher resets to "0.0" with a
            // toast.
            currentValue -= 1
            view.findViewById<EditText>(R.id.numberEdt).setText(currentValue.toString())
            view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
        }
        // 大小增加数目
        view.findViewById<TextView>(R.id.add).setOnClickListener {
            // Adds one to the stored value, so 4.5 becomes 5.5; a result over maxValue is pulled
            // back by the watcher.
            currentValue += 1
            view.findViewById<EditText>(R.id.numberEdt).setText(currentValue.toString())
            view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
        }

        addView(view)
    }

    /**
     * Only the upper bound changes here. The value already shown is not re-checked until the next
     * edit of the field, so it can stay above the new maximum until then.
     */
    fun setMaxRange(value: Double) {
        maxValue = value
        mRoundProgressBar?.apply {
            maxProgress = maxValue
        }
        postInvalidate()
    }

    /**
     * Builds the same view and listeners as the attribute constructor, so any change to the input
     * rules has to be made in both copies.
     */
    constructor(context: Context) : super(context) {
        removeAllViews()

        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.view_clockadd_progress_number_input_layout,
                null
            )
        mRoundProgressBar = view.findViewById(R.id.roundProgress)
        mRoundProgressBar?.maxProgress = maxValue
        mRoundProgressBar?.setCurrentProgress(
            currentValue
        )

        view.findViewById<EditText>(R.id.numberEdt).setText(currentValue.toString())
        view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
        view.findViewById<EditText>(R.id.numberEdt)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    s ?: return

                    val content = s.toString()

                    val index = content.indexOf(".")
                    if (index == 0) {
                        // 强制变为 0.
                        view.findViewById<EditText>(R.id.numberEdt).setText("0.")
                        view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(
                                            R.id.numberEdt
                                        ).length())
                        return
                    }

                    if (index > 0) {
                        if (content.length - index - 1 > 1) {
                            s.delete(index + 2, index + 3)
                            return
                        }
                    }

                    if (s.isNotEmpty()) {
                        // Same parse and clamp as the attribute constructor's watcher; a value
                        // pulled to a bound is rewritten and then handled by the nested pass.
                        currentValue = content.toDouble()
                        if (currentValue < minValue) {
                            currentValue = minValue
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setText(
                                    currentValue.toString()
                                )
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
                            SimpleToast.show("最小只能为 ${minValue}")
                            return
                        } else if (currentValue > maxValue) {
                            currentValue = maxValue
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setText(
                                    currentValue.toString()
                                )
                            view.findViewById<EditText>(R.id.numberEdt)
                                .setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
                            SimpleToast.show("最大只能为 ${maxValue}")
                            return
                        }
                    } else {
                        currentValue = 0.0
                    }

                    mRoundProgressBar?.setCurrentProgress(
                        currentValue
                    )
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

        // 减少增加数目
        view.findViewById<TextView>(R.id.sub).setOnClickListener {
            // Same stepping as in the attribute constructor, with the limits applied by this
            // copy's watcher.
            currentValue -= 1
            view.findViewById<EditText>(R.id.numberEdt).setText(currentValue.toString())
            view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
        }
        // 大小增加数目
        view.findViewById<TextView>(R.id.add).setOnClickListener {
            currentValue += 1
            view.findViewById<EditText>(R.id.numberEdt).setText(currentValue.toString())
            view.findViewById<EditText>(R.id.numberEdt).setSelection(view.findViewById<EditText>(R.id.numberEdt).length())
        }

        addView(view)
    }
}
