/*
 * Mutable span from startX to endX on row y.
 */
package com.dalrozo.gamecomboy.utils

class FillRange(
        var startX: Int,
        var endX: Int,
        var y: Int
)
