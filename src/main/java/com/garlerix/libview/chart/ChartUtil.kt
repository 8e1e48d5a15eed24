package com.garlerix.libview.chart

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Axis bounds for the chart views. The bounds are whole multiples of the label step, so labels
 * drawn every step units from the minimum land on round numbers.
 */
object ChartUtil {

    /**
     * The largest value rounded up to a multiple of spaceValue: 23 with step 5 gives 25, 25 stays
     * 25, -3 gives 0. An empty list gives 0.
     */
    @JvmStatic
    fun getMaxValue(values: List<Float>, spaceValue: Int): Int {
        val max = values.maxOrNull() ?: return 0
        return (ceil(max / spaceValue.toDouble()) * spaceValue).toInt()
    }

    /**
     * The smallest value rounded down to a multiple of spaceValue: 12 with step 5 gives 10, -3
     * gives -5. An empty list gives 0.
     */
    @JvmStatic
    fun getMinValue(values: List<Float>, spaceValue: Int): Int {
        val min = values.minOrNull() ?: return 0
        return (floor(min / spaceValue.toDouble()) * spaceValue).toInt()
    }

    /**
     * Height of a value axis that starts at 0: the largest value rounded up to a whole number, so
     * 79.2 gives 80. It is what picks the label step. An empty list gives 0.
     */
    @JvmStatic
    fun getValueSize(values: List<Float>): Int {
        val max = values.maxOrNull() ?: return 0
        return ceil(max.toDouble()).toInt()
    }
}
