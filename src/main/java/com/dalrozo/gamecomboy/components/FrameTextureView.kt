/*
 * Gives drawing code a Canvas on a TextureView. The view listens to its own surface, and each
 * surface event leads to one synchronous draw through callbackDraw.
 */
package com.dalrozo.gamecomboy.components

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import com.dalrozo.gamecomboy.display.draw.CanvasDrawer
import com.dalrozo.gamecomboy.display.draw.IDrawer

/**
 * TextureView-backed IDrawView. callbackCreate runs once its surface is ready, and updateView
 * hands callbackDraw a CanvasDrawer over the locked canvas, when there is one.
 */
open class FrameTextureView : TextureView, IDrawView, TextureView.SurfaceTextureListener {
    override var callbackCreate: (() -> Unit)? = null
    override var callbackDraw: ((IDrawer) -> Unit)? = null

    /**
     * One drawer is reused for every draw; only its canvas is swapped in before each callback.
     */
    private val drawer = CanvasDrawer(null)

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, int: Int) : super(context, attributeSet, int)

    init {
        surfaceTextureListener = this
    }

    override fun updateView() {
        // lockCanvas gives null while there is no surface, and then nothing is drawn.
        val canvas = lockCanvas() ?: return
        try {
            drawer.canvas = canvas
            callbackDraw?.invoke(drawer)
        } finally {
            unlockCanvasAndPost(canvas)
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        callbackCreate?.invoke()
        updateView()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        updateView()
    }

    /**
     * Returning true lets the view release the surface texture once it is destroyed.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
