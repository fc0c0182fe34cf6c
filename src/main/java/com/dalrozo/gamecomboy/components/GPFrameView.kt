/*
 * Hosts an OpenGL surface whose GLRenderer reports surface creation and each frame through an
 * anonymous listener, which forwards them to the IDrawView callbackCreate and callbackDraw hooks.
 * One GPCanvasDrawer built over the same renderer is passed to callbackDraw on every frame.
 * Bitmaps for textures go straight to the renderer.
 */
package com.dalrozo.gamecomboy.components

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import com.dalrozo.gamecomboy.display.draw.GPCanvasDrawer
import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.libgp.opengl.GLRenderer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GPFrameView : GLSurfaceView, IDrawView {
    override var callbackCreate: (() -> Unit)? = null
    override var callbackDraw: ((IDrawer) -> Unit)? = null
    override fun updateView() {
    }

    /**
     * Initialized before the init block runs, so setRenderer and the GPCanvasDrawer both receive
     * this same instance.
     */
    private val renderer = GLRenderer(context)

    internal var drawer: GPCanvasDrawer? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    init {
        setRenderer(renderer)
        drawer = GPCanvasDrawer(renderer)
        renderer.listener = object : GLRenderer.OnRendererListener {
            override fun onSurfaceCreated(gl: GL10?, eglConfig: EGLConfig?) {
                callbackCreate?.invoke()
            }

            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {

            }

            override fun onDrawFrame() {
                drawer?.let {
                    callbackDraw?.invoke(it)
                }
            }
        }
    }

    fun allocateTexture(bitmapList: ArrayList<Bitmap>): IntArray? {
        return renderer.allocateTexture(bitmapList)
    }

}
