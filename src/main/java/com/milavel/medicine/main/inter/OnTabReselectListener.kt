/*
 * Single no-argument callback; implementers decide what a repeated tab selection does.
 */
package com.milavel.medicine.main.inter

interface OnTabReselectListener {
    /**
     * 当某tab被双击或者重选择后触发
     */
    fun onTabReselect()
}
