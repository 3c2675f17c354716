/*
 * Trims a numeric text field as the user types. A watcher cuts input without a dot to five
 * characters and allows at most three digits after the first dot. It also turns a leading dot into
 * "0.". Both constructors attach the same watcher.
 */
package com.milavel.medicine.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * Input limited to 5 integer digits, or 3 digits after the decimal point.
 */
class Limit3EditText : AppCompatEditText {
    constructor(context: Context):super(context){
        addTextChangedListener(object :TextWatcher{
            // Each delete edits the Editable in place, which fires this callback again, so
            // over-long input is cut one character per pass until it fits.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val str: String = it.toString()
                    val idx = str.indexOf(".")
                    if (idx < 0) { // 整数
                        if (str.length > 5) {
                            // Removes only the character at index 5; for example "123456" becomes
                            // "12345".
                            it.delete(5, 6)
                        }
                        return
                    }
                    if (idx == 0) {
                        // Replaces the whole text, so anything after the leading dot is lost: ".5"
                        // becomes "0.", then the caret moves to the end.
                        setText("0.")
                        text?.let {t ->
                            setSelection(t.length)
                        }
                        return
                    }
                    if(idx > 0){
                        // Counts characters after the first dot: for "1.2345", idx is 1 and 6 - 1
                        // - 1 = 4, so index 5 is deleted, leaving "1.234".
                        if ((str.length - idx - 1) > 3) {
                            it.delete(idx+4, idx+5)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    constructor(context: Context,attributeSet:AttributeSet):super(context,attributeSet){
        addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val str: String = it.toString()
                    val idx = str.indexOf(".")
                    if (idx < 0) { // 整数
                        if (str.length > 5) {
                            it.delete(5, 6)
                        }
                        return
                    }
                    if (idx == 0) {
                        setText("0.")
                        text?.let {t ->
                            setSelection(t.length)
                        }
                        return
                    }
                    if(idx > 0){
                        if ((str.length - idx - 1) > 3) {
                            it.delete(idx+4, idx+5)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }
}
