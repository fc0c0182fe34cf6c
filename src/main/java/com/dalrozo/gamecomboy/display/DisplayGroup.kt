/*
 * A container node that keeps an ordered list of children and passes update and draw calls to each
 * child in list order. It works out its size from the bounds its children cover. Adding a child
 * sets that child's parent, so the child's global matrix and position go through this group. A hit
 * test succeeds when any interactive child hits. The list is copy-on-write, so children can be
 * added or removed while an update pass is iterating.
 */
package com.dalrozo.gamecomboy.display

import android.graphics.PointF
import android.graphics.Rect

import com.dalrozo.gamecomboy.display.draw.IDrawer

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

open class DisplayGroup:InteractiveObject() {
    /**
     * The pivot defaults to the top-left corner, unlike the centred default in DisplayData.
     */
    override var pivotX: Float = 0F
    override var pivotY: Float = 0F
    var viewGroupList:MutableList<DisplayObject> = CopyOnWriteArrayList()

    fun addView(view: DisplayObject) {
        // Removing first prevents duplicates: adding a child that is already present moves it to
        // the end, so it is drawn last.
        removeView(view)
        view.parent = this
        viewGroupList.add(view)
    }

    fun removeView(view: DisplayObject) {
        view.parent = null
        viewGroupList.remove(view)
    }

    fun hasView(view:DisplayObject):Boolean {
        return viewGroupList.contains(view)
    }

    fun removeViewAt(index:Int):DisplayObject? {
        return getChildView(index)?.apply {
            removeView(this)
        }
    }

    fun removeAllView() {
        // Keeps removing index 0 until the list is empty; each removal also clears that child's
        // parent.
        while (numChildren() > 0) {
            removeViewAt(0)
        }
    }

    fun getChildView(index:Int):DisplayObject? {
        return if(index > -1 && index < viewGroupList.size) {
            viewGroupList[index]
        } else {
            null
        }
    }

    fun numChildren():Int {
        return viewGroupList.size
    }

    /**
     * Flattens nested groups: only leaf children are collected, nested groups themselves are left
     * out, and an empty nested group adds nothing.
     */
    fun allChildren():ArrayList<DisplayObject> {
        return ArrayList<DisplayObject>().apply {
            viewGroupList.forEach {
                (it as? DisplayGroup)?.apply {
                    addAll(allChildren())
                } ?: add(it)
            }
        }
    }

    override fun update(delta: Int) {
        super.update(delta)
        viewGroupList.forEach { it.update(delta) }
    }

    override fun updateView(canvas: IDrawer) {
        super.updateView(canvas)
        viewGroupList.forEach { it.updateView(canvas) }
    }

    override val width:Int get() {
        return childrenRect().run {
            // The bounds start from an all-zero rect, so left is never above 0 and the width
            // equals right; e.g. children spanning 10 to 80 give 80.
            right - Math.max(0, left)
        }
    }

    override val height:Int get() {
        return childrenRect().run {
            // As with width, top is never above 0, so the height equals bottom.
            bottom - Math.max(0, top)
        }
    }

    open fun childrenRect(): Rect {
        val rect = Rect()
        viewGroupList.forEach {
            // Each child's box uses its local x, y, pivot and size; its scale is not applied.
            val l = (it.x -  (it.width * it.pivotX)).toInt()
            val t = (it.y - (it.height * it.pivotY)).toInt()
            val r = (it.x + (it.width * (1F - it.pivotX))).toInt()
            val b = (it.y + (it.height * (1F - it.pivotY))).toInt()
            with(rect) {
                left = Math.min(l, left)
                top = Math.min(t, top)
                right = Math.max(r, right)
                bottom = Math.max(b, bottom)
            }
        }
        return rect
    }

    override fun contain(target: Rect?): Boolean {
        viewGroupList.forEach {
            if((it as? InteractiveObject)?.contain(target)==true) {
                return true
            }
        }

        return false
    }

    override fun contain(point: PointF): Boolean {
        viewGroupList.forEach {
            if((it as? InteractiveObject)?.contain(point)==true) {
                return true
            }
        }

        return false
    }

    override fun contain(displayGroup: DisplayGroup): Boolean {
        return contain(displayGroup.viewGroupList)
    }

    /**
     * A group has no hit area of its own; the contain checks go to the children instead.
     */
    override val hitAreaInGlobal: Rect? get() {
        return null
    }
}
