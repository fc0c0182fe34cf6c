/*
 * Tracks elapsed milliseconds and a speed rising by baseIncrease per baseTime ms plus a periodic
 * burst; score is time / 100.
 */
package com.dalrozo.gamecomboy.games.t_dino

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

class GameLevelController(
    var startSpeed: Int = 600,
    var baseIncrease: Int = 500,
    var baseTime: Int = 40000,
) {
    var time: Int = 0
    var baseValue: Float = startSpeed.toFloat()

    fun update(delta: Int) {
        time += delta
        baseValue += baseIncrease * (delta.toFloat() / baseTime.toFloat())
    }

    private fun turbo(time: Int): Float {
        // Each 40 s cycle: t is 0 for 20 s, then ramps to 1; the triangle adds the full
        // baseIncrease at 30 s.
        val t = min(1f, max(0f, ((time / 1000f % 40) - 20) / 20f))
        return baseIncrease * abs(2 * t - (2 * round(t)))
    }

    val speed: Float get() = baseValue + turbo(time)

    fun reset() {
        time = 0
        baseValue = startSpeed.toFloat()
    }

    fun score(): Int {
        return time / 100
    }

}
