/*
 * Places a car in one of three equal lanes across roadArea, with a fixed frame gap and hit rate.
 */
package com.dalrozo.gamecomboy.games.u_car

import android.graphics.RectF

import com.dalrozo.gamecomboy.display.FrameClip
import com.dalrozo.gamecomboy.display.drawable.FrameDrawable

import kotlin.math.max
import kotlin.math.min

open class UCarView(frameDrawable: FrameDrawable) : FrameClip(frameDrawable) {

    override var frameGap: Int
        get() = -1
        set(value) {}

    override var rateHit: Float
        get() = 0.5f
        set(value) {}

    var carOrder = 1

    open var roadArea = RectF()

    fun clampCarOrder(carOrder: Int): Int {
        return max(0, min(2, carOrder))
    }

    /**
     * Clamps order to 0..2 and returns the lane offset within roadArea. A width of 300 with order
     * 5 gives 200.
     */
    open fun position(order: Int): Float {
        carOrder = clampCarOrder(order)
        return roadArea.width().div(3).times(carOrder)
    }
}
