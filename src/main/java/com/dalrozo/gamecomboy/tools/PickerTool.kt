/*
 * Eyedropper tool that handles every touch event the same way. It maps the touch to a pixel of the
 * selected bitmap and reports that pixel's color through callbackChangeColor.
 */
package com.dalrozo.gamecomboy.tools

import android.graphics.Canvas
import android.graphics.PointF
import android.view.MotionEvent

import com.dalrozo.gamecomboy.stage_contain.StageCanvasView

class PickerTool(toolController: ToolController, stageCanvasView: StageCanvasView) : BaseTool(toolController, stageCanvasView) {

    override fun touch(motionEvent: MotionEvent, touchPointF: PointF) {
        val pixelPos = stageCanvasView.positionToPixelPosition(touchPointF)
        val selectedBitmap = toolController.selectedBitmap()
        if (selectedBitmap != null) {
            // Samples only when stageCanvasView.clamp returns true for the position. Nothing
            // happens when no bitmap is selected.
            if (stageCanvasView.clamp(pixelPos)) {
                val selectColor = selectedBitmap.getPixel(pixelPos.x, pixelPos.y)
                val currentColor = toolController.selectedColor
                // Skips the callback when the sampled color already equals
                // toolController.selectedColor.
                if (currentColor != selectColor) {
                    callbackChangeColor?.invoke(selectColor)
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {}
}
