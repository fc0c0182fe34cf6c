/*
 * Eraser that keeps PenTool's behavior but returns 0, fully transparent in ARGB, from
 * selectedColor.
 */
package com.dalrozo.gamecomboy.tools

import com.dalrozo.gamecomboy.stage_contain.StageCanvasView

class RemoveTool(toolController: ToolController, stageCanvasView: StageCanvasView) : PenTool(toolController, stageCanvasView) {

    override fun selectedColor(): Int {
        return 0
    }
}
