/*
 * Routes drawing and touch events to the chosen editing tool over a list of frame bitmaps, and
 * keeps a bounded undo and redo history of pixel changes. One instance per tool type is built at
 * construction and wired so that tools hand history entries and picked colours back to this
 * controller. Touch and draw calls go only to the instance for the current toolType. Switching
 * tools, undoing or redoing first cancels any unfinished stroke on every tool. Undo applies the
 * newest previous entry to its frame's bitmap and files the entry that drawing returns as the redo
 * step; redo does the mirror move.
 */
package com.dalrozo.gamecomboy.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import com.dalrozo.gamecomboy.PixelHistoryContainer
import com.dalrozo.gamecomboy.stage_contain.StageCanvasView
import java.util.EnumMap

class ToolController(val stageCanvasView: StageCanvasView) {
    /**
     * Runs on every assignment to selectedColor, including colours that tools report through
     * callbackChangeColor.
     */
    var callbackUpdateColor: ((Int) -> Unit)? = null

    /**
     * bitmap list for all frame in project.
     */
    var bitmapList: ArrayList<Bitmap>? = null

    /**
     * Index used by selectedBitmap; it is not checked against the list size, so an out-of-range
     * value makes that call throw.
     */
    var frameIndex: Int = 0

    var selectedColor: Int = 0
        set(value) {
            field = value
            callbackUpdateColor?.invoke(value)
        }

    /**
     * Undo stack with the newest entry last; addHistory trims it from the front.
     */
    private val historyPrevPixelList = arrayListOf<PixelHistoryContainer>()

    /**
     * Redo stack with the newest entry last; any new history entry empties it.
     */
    private val historyNextPixelList = arrayListOf<PixelHistoryContainer>()

    var strokeWidth: Int = 1

    private val toolMap = EnumMap<ToolType, BaseTool>(ToolType::class.java)

    var toolType: ToolType = ToolType.PEN
        set(value) {
            field = value
            // Runs on every assignment, even of the same tool, so an unfinished stroke on any tool
            // is dropped.
            onCancelTouchDraw()
        }

    enum class ToolType {
        PEN {
            override fun create(toolController: ToolController, stageCanvasView: StageCanvasView): BaseTool {
                return PenTool(toolController, stageCanvasView)
            }
        },
        REMOVER {
            override fun create(toolController: ToolController, stageCanvasView: StageCanvasView): BaseTool {
                return RemoveTool(toolController, stageCanvasView)
            }
        },
        FILL {
            override fun create(toolController: ToolController, stageCanvasView: StageCanvasView): BaseTool {
                return FillTool(toolController, stageCanvasView)
            }
        },
        PICKER {
            override fun create(toolController: ToolController, stageCanvasView: StageCanvasView): BaseTool {
                return PickerTool(toolController, stageCanvasView)
            }
        },
        SELECTOR {
            override fun create(toolController: ToolController, stageCanvasView: StageCanvasView): BaseTool {
                return SelectorTool(toolController, stageCanvasView)
            }
        },
        CONFIG {
            override fun create(toolController: ToolController, stageCanvasView: StageCanvasView): BaseTool {
                // CONFIG builds a PenTool, so while it is selected, touches behave as the pen.
                return PenTool(toolController, stageCanvasView)
            }
        };

        /**
         * Every constant supplies this factory, which lets init fill toolMap for all values and
         * keeps selectedTool from returning null.
         */
        abstract fun create(toolController: ToolController, stageCanvasView: StageCanvasView): BaseTool
    }

    init {
        for (toolType in ToolType.values()) {
            val toolInstance = toolType.create(this, stageCanvasView)
            // Tools never touch the history lists directly; they report entries here, and each
            // report clears the redo list.
            toolInstance.callbackAddHistory = { addHistory(it) }
            toolInstance.callbackChangeColor = { color ->
                selectedColor = color
            }

            toolMap[toolType] = toolInstance
        }
    }

    private fun selectedTool(): BaseTool? {
        return toolMap[toolType]
    }

    fun onDraw(canvas: Canvas) {
        selectedTool()?.onDraw(canvas)
    }

    /**
     * The previous bitmaps are recycled before the list is replaced, so no other holder may keep
     * using them. Each frame is edited in a mutable copy, and the history of the previous frames
     * is dropped.
     */
    fun initFrameBitmap(list: ArrayList<Bitmap>) {
        this.bitmapList?.forEach {
            it.recycle()
        }
        this.bitmapList = arrayListOf()
        list.forEach {
            this.bitmapList?.add(it.copy(Bitmap.Config.ARGB_8888, true))
        }
        historyPrevPixelList.clear()
        historyNextPixelList.clear()
    }

    fun onTouchEvent(motionEvent: MotionEvent?) {
        selectedTool()?.onTouchEvent(motionEvent)
    }

    /**
     * Cancels on all tools rather than only the selected one, so a tool left mid-stroke cannot
     * resume after a switch.
     */
    fun onCancelTouchDraw() {
        toolMap.forEach {
            it.value.onCancelTouchDraw()
        }
    }

    fun prevHistory() {
        onCancelTouchDraw()
        // If bitmapList is null, drawHistory yields nothing, so the entry is still removed but no
        // redo step is stored.
        historyPrevPixelList.lastOrNull()?.let { pixelHistoryContainer ->
            val historyNext = drawHistory(pixelHistoryContainer)
            historyNext?.let { historyNextPixelList.add(it) }
            historyPrevPixelList.remove(pixelHistoryContainer)
            invalidate()
        }
    }

    fun nextHistory() {
        onCancelTouchDraw()
        historyNextPixelList.lastOrNull()?.let { pixelHistoryContainer ->
            val historyNext = drawHistory(pixelHistoryContainer)
            historyNext?.let { historyPrevPixelList.add(it) }
            historyNextPixelList.remove(pixelHistoryContainer)
            invalidate()
        }
    }

    fun invalidate() {
        // Posting queues the redraw on the view's message queue, so it runs on the UI thread.
        stageCanvasView.post {
            stageCanvasView.invalidate()
        }
    }

    private fun drawHistory(pixelHistoryContainer: PixelHistoryContainer): PixelHistoryContainer? {
        // get throws when the entry's frameIndex is past the end of the list.
        return bitmapList?.get(pixelHistoryContainer.frameIndex)?.let {
            pixelHistoryContainer.draw(it)
        }
    }

    fun selectedBitmap() = bitmapList?.get(frameIndex)
    internal fun addHistory(pixelHistoryContainer: PixelHistoryContainer) {
        // The check runs before the add, so the list tops out at 11: at 11 entries, one is removed
        // and one is added, leaving 11.
        if (historyPrevPixelList.size > 10) {
            historyPrevPixelList.removeAt(0)
        }
        historyPrevPixelList.add(pixelHistoryContainer)
        historyNextPixelList.clear()
    }

    /**
     * Forwarded to the selector instance whatever tool is currently chosen.
     */
    fun actionCut() {
        (toolMap[ToolType.SELECTOR] as? SelectorTool)?.actionCut()
    }

    fun actionCopy() {
        (toolMap[ToolType.SELECTOR] as? SelectorTool)?.actionCopy()
    }

    fun actionFlip() {
        (toolMap[ToolType.SELECTOR] as? SelectorTool)?.actionFlip()
    }

    fun actionPaste() {
        (toolMap[ToolType.SELECTOR] as? SelectorTool)?.actionPaste()
    }

}
