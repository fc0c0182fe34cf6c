/*
 * Gives a display object a hit area and overlap tests. The hit area is the draw rect shrunk by
 * rateHit about its centre. Every contain overload comes down to comparing that area with a rect
 * or a point. hitTest applies the rect overlap to each child of a container, and updateView can
 * outline the area for debugging.
 */
package com.dalrozo.gamecomboy.display

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import com.dalrozo.gamecomboy.display.draw.IDrawer

open class InteractiveObject : DisplayObject() {
    open val hitAreaInGlobal: Rect?
        get() {

            val rect = getDrawRect()
            val globalLeft = rect.left
            val globalTop = rect.top
            val width = rect.width()
            val height = rect.height()

            // With a 100×50 draw rect and rateHit 0.7, the area is 70×35, inset by 15 and 7 pixels
            // on each side.
            val testW = (width * rateHit).toInt()
            val testH = (height * rateHit).toInt()
            val testLeft = globalLeft + ((width - testW) * 0.5).toInt()
            val testTop = globalTop + ((height - testH) * 0.5).toInt()

            return Rect(testLeft, testTop, testLeft + testW, testTop + testH)

        }

    open var rateHit = 0.7f


    /**
     * Returns every object in the container's allChildren whose hit area overlaps this one; a null
     * container gives an empty list.
     */
    open fun hitTest(container: DisplayGroup?): ArrayList<DisplayObject> {

        val returnValue = ArrayList<DisplayObject>()

        val children = container?.allChildren()
        if (children != null) {
            for (view in children) {
                if (contain(view)) {
                    returnValue.add(view)
                }
            }
        }

        return returnValue
    }

    /**
     * A group's own children are tested before the group itself, and the search stops at the first
     * overlap.
     */
    open fun contain(views: List<DisplayObject>): Boolean {
        for (displayObject in views) {
            val viewGroup = displayObject as? DisplayGroup
            if (viewGroup != null) {
                val isContain = contain(viewGroup.viewGroupList)
                if (isContain) return true
            }
            val isContain = contain(displayObject)
            if (isContain) return true
        }//end for

        return false
    }

    open fun contain(viewGroup: DisplayGroup): Boolean {

        return contain(viewGroup.viewGroupList)
    }

    open fun contain(view: DisplayObject): Boolean {

        // Objects that are not InteractiveObject have no hit area and never match.
        val interactiveObject = view as? InteractiveObject
        return if (interactiveObject != null) {
            contain(interactiveObject.hitAreaInGlobal)
        } else false
    }

    open fun contain(otherArea: Rect?): Boolean {
        val area = hitAreaInGlobal
        if (otherArea != null && area != null) {
            // Edges are inclusive, so rects that only touch still count as overlapping; a null
            // area on either side gives false.
            if (area.left <= otherArea.right && area.right >= otherArea.left) {
                return area.top <= otherArea.bottom && area.bottom >= otherArea.top
            }
        }
        return false
    }

    open fun contain(point: Point): Boolean {
        return contain(PointF(point.x.toFloat(), point.y.toFloat()))
    }

    open fun contain(point: PointF): Boolean {
        val area = hitAreaInGlobal
        // Points on the border count as inside.
        return area != null && area.left <= point.x && area.right >= point.x && area.top <= point.y && area.bottom >= point.y
    }

    /**
     * When true, updateView strokes the hit area in blue.
     */
    var bGuide = false

    override fun updateView(canvas: IDrawer) {

        if (bGuide) {
            val hitArea = hitAreaInGlobal

            if (hitArea != null) {
                val paint = Paint()
                paint.style = Paint.Style.STROKE
                paint.color = Color.BLUE
                canvas.drawRect(hitArea, paint)
            }
        }

    }

}
