/*
 * Keeps a horizontal strip filled with pooled clips, drawn in random order. On each updateView,
 * after the group draws, insideDraw attaches random pooled clips left to right until the next slot
 * reaches parentSize. outsideUnDraw then detaches clips that have moved fully past the left edge
 * and returns them to objectPool. nextObjectX only ever grows, so each new slot lies after the
 * previous one.
 */
package com.dalrozo.gamecomboy.display

import com.dalrozo.gamecomboy.display.draw.IDrawer

open class HorizontalRepeatClip : DisplayGroup() {
    val children: ArrayList<DisplayObject>
        get() {
            var objects = ArrayList<DisplayObject>()
            objects.addAll(objectPool)
            objects.addAll(viewGroupList)
            return objects
        }

    var nextObjectX = 0
    var parentSize = 200
    var firstNextObjectX = 0
    var distance = 0
    var objectPool = ArrayList<FrameClip>()
    var min = 0
    var max = 0


    fun insideDraw() {
        //attach pooled children while there is room inside the parent
        while (objectPool.size > 0 && (nextObjectX + x + firstNextObjectX) < parentSize) {
            val index = (Math.random() * objectPool.size).toInt()
            val view = objectPool.removeAt(index)
            attachRepeatChildImage(view)
        }
    }

    fun attachRepeatChildImage(view: ImageClip) {

        val bitmap = view.image
        val bitmapWidth = bitmap ?.width ?: 0
        val halfWidth = bitmapWidth * 0.5

        // The x is the slot start plus half the bitmap width: with nextObjectX 0, firstNextObjectX
        // 10 and width 40, x is 30, and nextObjectX becomes distance + 40.
        view.x = (nextObjectX + halfWidth + firstNextObjectX).toFloat()

        nextObjectX += (distance + bitmapWidth)

        //set random position
        view.x += getRandomArbitrary(min, max)

        addView(view)
    }

    override fun update(delta: Int) {
        super.update(delta)
    }

    override fun updateView(canvas: IDrawer) {
        super.updateView(canvas)

        insideDraw()
        outsideUnDraw()
    }

    fun outsideUnDraw() {

        // Walks from the end so that removing a child does not shift the indices still to visit;
        // an index with no child is skipped.
        for (i in numChildren() downTo 0) {
            val view = getChildView(i) ?: continue

            val child = view as FrameClip
            val bitmap = child.image
            val bitmapWidth = bitmap?.width ?: 0

            if (view.globalDisplayData().x + bitmapWidth < 0) {
                removeView(view)
                objectPool.add(child)
            }
        }
    }

    fun getRandomArbitrary(min: Int, max: Int): Int {
        // Gives a value in [min, max) truncated toward zero; when min equals max it always gives
        // min.
        return (Math.random() * (max - min) + min).toInt()
    }
}
