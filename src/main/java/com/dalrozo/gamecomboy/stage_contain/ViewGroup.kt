/*
 * Holds child ViewObjects in a list, with the newest child at index 0, and draws them before its
 * own bitmap. onDraw walks the list from the end to the start, so the most recently added child is
 * painted last among the children, and super.onDraw then paints the group's own content over them.
 * addDisplay and removeDisplay keep each child's parent link in step with list membership. The
 * reported width and height come from the children's extents, not from the group's bitmap.
 */
package com.dalrozo.gamecomboy.stage_contain

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import com.dalrozo.editlibrary.display.ViewObject

open class ViewGroup : ViewObject {

    protected var displayList: ArrayList<ViewObject> = ArrayList()

    constructor() : super(null) {

    }

    constructor(bitmap: Bitmap?) : super(bitmap)

    override fun onDraw(canvas: Canvas) {
        var i = displayList.size
        while (--i>-1) {
            displayList[i].onDraw(canvas)
        }
        super.onDraw(canvas)
    }

    /**
     * Removing first means re-adding a child moves it to index 0 instead of listing it twice,
     * which also brings it to the top of the children's draw order.
     */
    fun addDisplay(displayObject: ViewObject) {
        removeDisplay(displayObject)
        displayObject.applyParent(this)
        displayList.add(0, displayObject);

    }

    fun removeDisplay(displayObject: ViewObject) {
        displayObject.applyParent(null)
        displayList.remove(displayObject)
    }

    fun contains(displayObject: ViewObject): Boolean {
        return displayList.contains(displayObject)
    }

    fun getDisplay(index: Int): ViewObject {
        return displayList[index]
    }

    /**
     * Only empties the list; unlike removeDisplay, it makes no applyParent(null) call for the
     * children.
     */
    fun removeAllDisplay() {
        var i = displayList.size
        while (--i > -1) {
            displayList.removeAt(i)
        }
    }

    fun size(): Int {
        return displayList.size
    }


    override fun getRealWidth(): Int {
        return getDrawRect().right.toInt()
    }

    override fun getRealHeight(): Int {
        return getDrawRect().bottom.toInt()
    }

    /**
     * Takes the furthest right and bottom edges over all children, each edge being the child's
     * position plus its size scaled by one minus its pivot. For example, a child at x 10 with real
     * width 20 and pivotX 0.5 reaches 10 + 20 * 0.5 = 20. Starting both edges at 0 means an empty
     * group measures 0 by 0, and children lying entirely at negative positions never shrink the
     * result below 0.
     */
    private fun getDrawRect(): RectF {
        var realWidth = 0f
        var realHeight = 0f
        for (displayObject in displayList) {
            val x = displayObject.x
            val y = displayObject.y
            val w = displayObject.getRealWidth().toFloat() * (1f - displayObject.pivotX)
            val h = displayObject.getRealHeight().toFloat() * (1f - displayObject.pivotY)

            realWidth = Math.max(x + w, realWidth)
            realHeight = Math.max(y + h, realHeight)

        }
        return RectF(0f, 0f, realWidth, realHeight)
    }

    override fun toMatrix(matrix: Matrix): Matrix {
        return super.toMatrix(0, 0, matrix)
    }

}
