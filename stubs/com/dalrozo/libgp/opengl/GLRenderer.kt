/*
 * Stand-in for the GL renderer library (com.dalrozo.libgp), which no registry serves: a
 * GLSurfaceView.Renderer with the members the app calls. It hands the GL thread's events to its
 * listener and keeps a texture per allocated bitmap, but issues no GL calls: draw does nothing.
 */
package com.dalrozo.libgp.opengl

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import com.dalrozo.libgp.opengl.texture.GLTexture
import java.util.IdentityHashMap
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

open class GLRenderer(val context: Context) : GLSurfaceView.Renderer {

    interface OnRendererListener {
        fun onSurfaceCreated(gl: GL10?, eglConfig: EGLConfig?)
        fun onSurfaceChanged(gl: GL10?, width: Int, height: Int)
        fun onDrawFrame()
    }

    var listener: OnRendererListener? = null
    var canvasWidth = 0
    var canvasHeight = 0

    private val textures = IdentityHashMap<Bitmap, GLTexture>()

    fun allocateTexture(bitmapList: ArrayList<Bitmap>): IntArray {
        return IntArray(bitmapList.size) { i ->
            textures.getOrPut(bitmapList[i]) {
                GLTexture(textures.size + 1, bitmapList[i].width, bitmapList[i].height)
            }.textureId
        }
    }

    fun getTexture(bitmap: Bitmap): GLTexture? = textures[bitmap]

    open fun draw(x: Int, y: Int, width: Int, height: Int, degree: Float, textureId: Int, color: Int) {}

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        listener?.onSurfaceCreated(gl, config)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        canvasWidth = width
        canvasHeight = height
        listener?.onSurfaceChanged(gl, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        listener?.onDrawFrame()
    }
}
