/*
 * Stand-in for the OpenGL canvas library's texture view (com.chillingvan.canvasgl), which no
 * registry serves. A plain TextureView: the real library runs a GL thread that calls onGLDraw
 * with its canvas on each frame; this stand-in has no GL renderer and never does, so a host
 * (or a test) calls onGLDraw as the library would.
 */
package com.chillingvan.canvasgl.glview.texture

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import com.chillingvan.canvasgl.ICanvasGL

abstract class GLCanvasTextureView : TextureView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    abstract fun onGLDraw(canvas: ICanvasGL)
}
