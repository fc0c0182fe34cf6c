/*
 * Draws through the standard View canvas. updateView invalidates the view, and the next onDraw
 * points the shared CanvasDrawer at that frame's canvas before passing the drawer to callbackDraw.
 */
package com.dalrozo.gamecomboy.components

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.dalrozo.gamecomboy.display.draw.CanvasDrawer
import com.dalrozo.gamecomboy.display.draw.IDrawer

class PainterView: View, IDrawView {
    override var callbackCreate: (() -> Unit)? = null
    override var callbackDraw: ((IDrawer) -> Unit)? = null
    override fun updateView() {
        invalidate()
    }

    private var drawer : CanvasDrawer? = CanvasDrawer(null)

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The drawer is rebound on each call because a canvas is only valid during its onDraw. The
        // callback is skipped when no canvas is given.
        drawer?.canvas = canvas

        canvas?.let {
            callbackDraw?.invoke(drawer as IDrawer)
        }
    }
}
