/*
 * Pairs a pixel position with a color for recorded pixel edits.
 */
package com.dalrozo.gamecomboy

import android.graphics.Point

class PixelHistory(var point: Point, var color: Int)
