package com.dalrozo.gamecomboy.components

import android.content.Context
import android.util.AttributeSet
import com.chillingvan.canvasgl.ICanvasGL
import com.chillingvan.canvasgl.glview.texture.GLCanvasTextureView
import com.dalrozo.gamecomboy.display.draw.GLCanvasDrawer
import com.dalrozo.gamecomboy.display.draw.IDrawer

/**
 * IDrawView over the OpenGL canvas library's texture view. On each frame the library gives it,
 * callbackDraw gets a GLCanvasDrawer over the library's canvas.
 */
class GLFrameTextureView : GLCanvasTextureView, IDrawView {
    override var callbackCreate: (() -> Unit)? = null
    override var callbackDraw: ((IDrawer) -> Unit)? = null

    private val drawer = GLCanvasDrawer()

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /**
     * The library redraws on its own GL thread, so there is nothing to request.
     */
    override fun updateView() {}

    override fun onGLDraw(canvas: ICanvasGL) {
        drawer.glCanvas = canvas
        callbackDraw?.invoke(drawer)
    }
}
