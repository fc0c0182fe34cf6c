/*
 * Stand-in for the OpenGL canvas library's paint (com.chillingvan.canvasgl), which no registry
 * serves: the fields the app sets.
 */
package com.chillingvan.canvasgl.glcanvas

import android.graphics.Paint

class GLPaint {
    var color: Int = 0
    var style: Paint.Style = Paint.Style.FILL
    var lineWidth: Float = 1f
}
