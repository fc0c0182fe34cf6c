/*
 * Checks LinearFloodFill on a small bitmap drawn from text rows: '#' is a black wall, '.' is an
 * empty transparent cell, and the red fill starts at '*'.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap
import android.graphics.Color
import com.dalrozo.gamecomboy.utils.LinearFloodFill
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FloodFillTest {
    /** Rows of '#' (a wall) and '.' (empty); the fill starts at '*'. */
    private fun fill(vararg rows: String): List<String> {
        // Width comes from the first row; the star cell stays transparent, so it belongs to the
        // empty region.
        val bitmap = Bitmap.createBitmap(rows[0].length, rows.size, Bitmap.Config.ARGB_8888)
        rows.forEachIndexed { y, row -> row.forEachIndexed { x, c -> if (c == '#') bitmap.setPixel(x, y, Color.BLACK) } }
        val y = rows.indexOfFirst { '*' in it }
        LinearFloodFill(bitmap).fill(rows[y].indexOf('*'), y, Color.RED)
        // Red reads back as 'o', black as '#' and anything else as '.'.
        return rows.indices.map { yy ->
            rows[yy].indices.joinToString("") { x ->
                when (bitmap.getPixel(x, yy)) { Color.RED -> "o"; Color.BLACK -> "#"; else -> "." }
            }
        }
    }

    @Test
    fun aFillFloodsItsWholeRegionAndNothingPastItsWalls() {
        // The cell at (1, 1) is walled on all four sides and meets the region only at corners, so
        // it stays empty, and so does the cut-off left column.
        val filled = fill(
            ".#*.",
            "#.#.",
            ".#..",
            "..#.",
        )
        assertEquals(listOf(
            ".#oo",
            "#.#o",
            ".#oo",
            "..#o",
        ), filled)
    }
}
