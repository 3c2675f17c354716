package com.milavel.doctor.util

import java.math.BigDecimal
import java.math.RoundingMode

/** Exact decimal arithmetic for money. */
object BigDecimalUtils {
    /** v1 × v2 rounded half-up to [scale] places, as plain text: mul(28.0, 3.0, 2) is "84.00". */
    fun mul(v1: Double, v2: Double, scale: Int): String =
        BigDecimal(v1.toString()).multiply(BigDecimal(v2.toString())).setScale(scale, RoundingMode.HALF_UP).toPlainString()
}
