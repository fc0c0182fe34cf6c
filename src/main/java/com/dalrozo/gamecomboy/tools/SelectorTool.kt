/*
 * Rectangle select, move, copy, paste and flip tool for the selected bitmap. While no move is
 * active, dragging builds selectedPixelRect. A touch down inside that selection starts a move:
 * each ACTION_MOVE offsets pastePixelRect from firstPastePixelRect by the drag delta. On
 * ACTION_UP, writeRectBitmap cuts the selected pixels into the new place and/or stamps a pasted
 * copy, saving a history snapshot first, and then the rects reset. actionCopy stores a
 * CopyBitmapData snapshot; actionPaste turns it into a pending paste that the same
 * drag-and-release commits. onDraw previews all of this in screen coordinates until the release
 * writes it.
 */
package com.dalrozo.gamecomboy.tools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.view.MotionEvent

import com.dalrozo.gamecomboy.PixelHistoryFillContainer
import com.dalrozo.gamecomboy.stage_contain.StageCanvasView
import kotlin.math.max
import kotlin.math.min

class SelectorTool(toolController: ToolController, stageCanvasView: StageCanvasView) :
    BaseTool(toolController, stageCanvasView) {
    /**
     * Red at alpha 25 (0.1 × 255 = 25.5, truncated). Used for the selection outline while a move
     * or paste is in progress.
     */
    private var cutRectPaint: Paint
    private var pasteBitmapPaint: Paint
    private val focusRectPaint: Paint
    /**
     * Non-null while a selection exists. It is cleared by a touch down outside it, by copy, by
     * paste and by reset.
     */
    private var selectedPixelRect: Rect? = null // 픽셀 좌표
    /**
     * Current destination of a move or paste. While non-null, ACTION_MOVE drags this rect instead
     * of drawing a new selection.
     */
    private var pastePixelRect: Rect? = null // 픽셀 좌표
    /**
     * Position of the dragged rect at touch down. Every move offsets from this, not from the
     * previous move, so deltas never accumulate.
     */
    private var firstPastePixelRect: Rect? = null // 픽셀 좌표
    /**
     * Clipboard filled by actionCopy. actionPaste does not clear it, so the same copy can be
     * pasted again.
     */
    private var savedCopyBitmapData: CopyBitmapData? = null
    /**
     * Refers to the same object as savedCopyBitmapData, so actionFlip on a pending paste also
     * flips the saved copy. It is set to null after it is stamped on ACTION_UP.
     */
    private var pasteCopyBitmapData: CopyBitmapData? = null

    init {
        cutRectPaint = Paint()
        cutRectPaint.setColor(Color.RED)
        // Alpha 25 out of 255, so the area under the outline stays visible.
        cutRectPaint.alpha = 0.1f.times(255).toInt()

        val boldPaint = Paint()
        boldPaint.color = Color.parseColor("#3E8EDB") // 테두리 색상 설정
        boldPaint.isAntiAlias = true
        boldPaint.strokeWidth = 10f // 테두리 굵기 설정
        boldPaint.style = Paint.Style.STROKE
        boldPaint.strokeJoin = Paint.Join.MITER

        // 점선 스타일 설정 (선분 길이, 간격)
        val dashLength = 20f // 선분 길이 설정
        val gapLength = 10f // 간격 설정
        // Dash pattern: 20 units drawn, then 10 skipped, starting at phase 0.
        val path = DashPathEffect(floatArrayOf(dashLength, gapLength), 0f) // 선분과 간격을 설정

        boldPaint.pathEffect = path // 점선 스타일 적용
        focusRectPaint = boldPaint // Paint 멤버 변수 초기화

        // Anti-aliasing, filtering and dithering are off, so scaled-up pixels keep hard edges in
        // the preview.
        pasteBitmapPaint = Paint()
        pasteBitmapPaint.isAntiAlias = false
        pasteBitmapPaint.isFilterBitmap = false
        pasteBitmapPaint.isDither = false
    }

    override fun touch(motionEvent: MotionEvent, touchPointF: PointF) {
        // Only down, up and move are handled; ACTION_CANCEL and pointer actions fall through here.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                // 선택된 bitmap 픽셀 좌표를 선택한다.
                selectedPixelRect?.let {
                    val pixelPos = stageCanvasView.positionToPixelPosition(touchPointF)
                    // containInRect also counts the right and bottom edges, so a touch exactly on
                    // the border starts a move.
                    if (containInRect(pixelPos, it)) { // 이전에 선택된 bitmap 영역입니다. 이동합니다.
                        // Two separate copies: the first stays as the origin and the second is
                        // moved by touchMoveSelector.
                        firstPastePixelRect = Rect(it)
                        pastePixelRect = Rect(it)
                    } else { // 이전 영역이 아님. 선택을 해제합니다.
                        selectedPixelRect = null
                    }
                }

            }
            MotionEvent.ACTION_UP -> {
                // A cut-move is written within the same bitmap first; a pending paste is then
                // stamped without clearing its source.
                val selectedBitmap = toolController.selectedBitmap()
                val pastePixelRect = pastePixelRect // 복사된 여을을 표시할 픽셀 좌표입니다.
                if (pastePixelRect != null && selectedBitmap != null) {
                    // After actionPaste, selectedPixelRect is null, so only the paste branch runs.
                    this.selectedPixelRect?.let { selectedPixelRect ->
                        this.writeRectBitmap(selectedBitmap, selectedPixelRect, selectedBitmap, pastePixelRect)
                    }
                    this.pasteCopyBitmapData?.let { pasteData ->
                        this.writeRectBitmap(
                            pasteData.bitmap,
                            pasteData.firstPastePixelRect,
                            selectedBitmap,
                            pastePixelRect,
                            false
                        )
                        // Cleared so the pasted buffer is stamped only once; another placement
                        // needs another actionPaste.
                        this.pasteCopyBitmapData = null
                    }
                }
                // Resets only when a move or paste took place, so a plain drag-selection survives
                // the release.
                if (this.pastePixelRect != null) {
                    reset()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (this.pastePixelRect != null) {
                    touchMoveSelector(touchPointF)
                } else {
                    touchSelector(touchPointF, touchDownPointF)
                }
            }
        }

    }

    /**
     * Snapshots dstBitmap, clamps the destination to the bitmap and trims the source by the same
     * overhang. It then reads the source, optionally clears it, and writes. Example: dst width 16,
     * dstPixelRect left −3 → clamp left 0, offset −3; src left 2 becomes 5. The 3 columns off the
     * left edge are skipped, and widths match (src 5..10 and dst 0..5 are both 5).
     */
    private fun writeRectBitmap(
        srcBitmap: Bitmap, srcPixelRect: Rect, dstBitmap: Bitmap, dstPixelRect: Rect, isCutImage: Boolean = true
    ) {


        addHistory(dstBitmap)


        // Sized for the whole source rect, and the same stride srcPixelRect.width() is used for
        // getPixels and setPixels, so the rows line up.
        val copiedPixels = IntArray(srcPixelRect.width() * srcPixelRect.height())

        // dstPastePixelRect: 최소 / 최대의 범위를 넘어가는 때 그 겹치는 픽셀 좌표 (ex. 음수 좌표 / 각 사이즈를 넘어가는 좌표)
        val dstPastePixelRect = Rect(dstPixelRect)
        val dstClampPixelRect = dstBitmap.let {
            clampRect(dstPixelRect, it.width, it.height)
        } // dstBitmap 유효 좌표 크기

        // Each side now holds its overhang: negative for left/top past 0, positive for
        // right/bottom past the bitmap edge (right 20 on width 16 → 4).
        dstPastePixelRect.left -= dstClampPixelRect.left
        dstPastePixelRect.top -= dstClampPixelRect.top
        dstPastePixelRect.right -= dstClampPixelRect.right
        dstPastePixelRect.bottom -= dstClampPixelRect.bottom
        val srcClampRect = Rect(
            srcPixelRect.left - dstPastePixelRect.left,
            srcPixelRect.top - dstPastePixelRect.top,
            srcPixelRect.right - dstPastePixelRect.right,
            srcPixelRect.bottom - dstPastePixelRect.bottom
        ) // 선택된 bitmap 유효 좌표 크기

        // A second clamp keeps the read inside srcBitmap even where the trimmed rect still exceeds
        // it.
        val srcClamp = srcBitmap.let { clampRect(srcClampRect, it.width, it.height) } // srcBitmap 유효 좌표 크기

        srcBitmap.getPixels(
            copiedPixels, 0, srcPixelRect.width(), srcClamp.left, srcClamp.top, srcClamp.width(), srcClamp.height()
        )
        // The source is cleared before the write, so pixels that overlap between the old and new
        // place keep their moved values instead of being erased.
        if (isCutImage) {
            deletePixels(srcBitmap, srcPixelRect)
        }

        dstBitmap.setPixels(
            copiedPixels, 0, srcPixelRect.width(), dstClampPixelRect.left, dstClampPixelRect.top,
            dstClampPixelRect.width(), dstClampPixelRect.height()
        )

    }

    /**
     * A zero-filled array writes 0 (transparent) over the rect. The rect must lie inside the
     * bitmap, or setPixels throws.
     */
    private fun deletePixels(bitmap: Bitmap, pixelRect: Rect) {
        val pasteSizePixels = IntArray(pixelRect.width() * pixelRect.height())
        bitmap.setPixels(
            pasteSizePixels,
            0,
            pixelRect.width(),
            pixelRect.left,
            pixelRect.top,
            pixelRect.width(),
            pixelRect.height()
        )
    }

    /**
     * Copies every pixel of the bitmap together with toolController.frameIndex. It is called
     * before each change so the pre-change state is recorded.
     */
    private fun addHistory(bitmap: Bitmap) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        callbackAddHistory?.invoke(
            PixelHistoryFillContainer(
                pixels,
                toolController.frameIndex
            )
        )

    }

    /**
     * Example: clamp(-3, 0, 16) = 0 and clamp(20, 0, 16) = 16.
     */
    private fun clamp(value: Int, minValue: Int, maxValue: Int): Int {
        return min(max(minValue, value), maxValue)
    }

    /**
     * Orders the two corners so a drag in any direction gives left ≤ right and top ≤ bottom.
     * Coordinates are clamped to 0..width, since the right edge is exclusive. With no bitmap,
     * every side becomes 0.
     */
    private fun pointToRect(p1: Point, p2: Point): Rect {
        val rect = Rect()

        val bitmap = selectedBitmap()
        val bitmapWidth = bitmap?.width ?: 0
        val bitmapHeight = selectedBitmap()?.height ?: 0

        val cp1x = clamp(p1.x, 0, bitmapWidth)
        val cp2x = clamp(p2.x, 0, bitmapWidth)
        val cp1y = clamp(p1.y, 0, bitmapHeight)
        val cp2y = clamp(p2.y, 0, bitmapHeight)

        rect.left = min(cp1x, cp2x)
        rect.right = max(cp1x, cp2x)
        rect.top = min(cp1y, cp2y)
        rect.bottom = max(cp1y, cp2y)

        return rect
    }

    fun clampRect(rect: Rect?, maxWidth: Int, maxHeight: Int): Rect {
        if (rect != null) {
            val clampLeft = clamp(rect.left, 0, maxWidth)
            val clampTop = clamp(rect.top, 0, maxHeight)
            val clampRight = clamp(rect.right, 0, maxWidth)
            val clampBottom = clamp(rect.bottom, 0, maxHeight)

            return Rect(clampLeft, clampTop, clampRight, clampBottom)
        } else {
            return Rect(rect as Rect?)
        }
    }

    /**
     * Rebuilds the selection from the down point to the current point on each move, so it follows
     * the finger.
     */
    private fun touchSelector(touchPoint: PointF, touchDownPointF: PointF? = null) {
        if (touchDownPointF != null) {
            val downPixel = stageCanvasView.positionToPixelPosition(touchDownPointF)
            val touchPixel = stageCanvasView.positionToPixelPosition(touchPoint)

            val bitmap = selectedBitmap()
            val bitmapWidth = bitmap?.width ?: 0
            val bitmapHeight = bitmap?.height ?: 0
            val newRect = pointToRect(downPixel, touchPixel)
            // A rect with no extent on either axis clears the selection, as it holds no pixel.
            if (newRect.left != newRect.right && newRect.top != newRect.bottom) {
                selectedPixelRect = clampRect(
                    Rect(newRect.left, newRect.top, newRect.right, newRect.bottom),
                    bitmapWidth,
                    bitmapHeight
                )
            } else {
                selectedPixelRect = null
            }
        } else {
            // Without a recorded down point there is no anchor, so no selection is kept.
            selectedPixelRect = null
        }
    }

    /**
     * Example: down pixel (4,4), current pixel (7,2), first rect (1,1,5,5) → paste rect
     * (4,−1,8,3). Negative values are allowed; writeRectBitmap clamps them later.
     */
    private fun touchMoveSelector(touchPoint: PointF) {
        touchDownPointF?.let {
            val touchDownPixel = stageCanvasView.positionToPixelPosition(it)
            val touchCurPixel = stageCanvasView.positionToPixelPosition(touchPoint)

            val deltaMovePixel = Point(touchCurPixel.x - touchDownPixel.x, touchCurPixel.y - touchDownPixel.y)
            firstPastePixelRect?.let {
                val rect = pastePixelRect
                // Changes the existing pastePixelRect object in place.
                rect?.set(
                    it.left + deltaMovePixel.x,
                    it.top + deltaMovePixel.y,
                    it.right + deltaMovePixel.x,
                    it.bottom + deltaMovePixel.y
                )
            }
        }
    }


    /**
     * All four edges count as inside, unlike Rect.contains, which excludes right and bottom.
     */
    fun containInRect(pixelPoint: Point, rect: Rect?): Boolean {
        val px = pixelPoint.x
        val py = pixelPoint.y

        return if (rect != null) {
            rect.left <= px && rect.right >= px &&
                    rect.top <= py && rect.bottom >= py
        } else false
    }

    /**
     * Draw order: the selection outline, then the live bitmap region at the paste position, then
     * the dashed frame around it, then any pending paste buffer on top.
     */
    override fun onDraw(canvas: Canvas) {
        val selectedPositionRect = pixelRectToPositionRect(selectedPixelRect)
        val pastePositionRect = pixelRectToPositionRect(pastePixelRect)

        // The outline is red-tinted while a move or paste is active; otherwise it uses the blue
        // dashed style.
        val paintRect = pastePositionRect?.let { cutRectPaint } ?: focusRectPaint
        selectedPositionRect?.let {
            canvas.drawRect(it, paintRect)
        }
        val currentBitmap = toolController.selectedBitmap()
        if (currentBitmap != null) {
            // 픽셀 영역을 그리기 위해 pixel 좌표
            val sourceRect = selectedPixelRect
            // 표시할 포지션 영역를 그리기 위해 position 좌표
            val destinationRect = pastePositionRect
            // currentBitmap: 전체 bitmap
            // sourceRect: 잘라낼 Bitmap 픽셀 영역
            // destinationRect: 표시할 위치 영역
            if (sourceRect != null && destinationRect != null) {
                // Preview only: selectedPixelRect is scaled into the paste position, and the
                // bitmap itself stays unchanged until ACTION_UP.
                canvas.drawBitmap(currentBitmap, sourceRect, destinationRect, pasteBitmapPaint)
            }
        }
        pastePositionRect?.let {
            canvas.drawRect(it, focusRectPaint)
        }

        val pasteBitmap = pasteCopyBitmapData?.bitmap
        if (pasteBitmap != null && pastePositionRect != null) {
            // A null source rect draws the whole paste buffer stretched into the destination.
            canvas.drawBitmap(pasteBitmap, null, pastePositionRect, pasteBitmapPaint)
        }
    }

    /**
     * Screen position = stage top-left + pixel coordinate × stagePixelSize, with each side
     * truncated by toInt. Example: left-top x 100, size 12, pixel left 3 → 136.
     */
    fun pixelRectToPositionRect(pixelRect: Rect?): Rect? {
        val leftTopPosition = stageCanvasView.getLeftTopPosition()
        val stagePixelSize = stageCanvasView.getStagePixelSize()
        return if (pixelRect != null) {
            Rect(
                leftTopPosition.x.toInt() + (pixelRect.left * stagePixelSize).toInt(),
                leftTopPosition.y.toInt() + (pixelRect.top * stagePixelSize).toInt(),
                leftTopPosition.x.toInt() + (pixelRect.right * stagePixelSize).toInt(),
                leftTopPosition.y.toInt() + (pixelRect.bottom * stagePixelSize).toInt()
            )
        } else null
    }

    /**
     * `it` holds the rect captured before actionCopy sets selectedPixelRect to null, so the clear
     * still targets the copied area after the snapshot.
     */
    fun actionCut() {
        selectedPixelRect?.let {
            actionCopy()
            selectedBitmap()?.let { bitmap ->
                addHistory(bitmap)
                deletePixels(bitmap, it)
            }
        }
    }

    /**
     * CopyBitmapData copies the pixels at once, so later edits to the bitmap do not change the
     * clipboard.
     */
    fun actionCopy() {

        selectedPixelRect?.let {
            val selectedBitmap = selectedBitmap()
            if (selectedBitmap != null) {
                savedCopyBitmapData = CopyBitmapData(selectedBitmap, it)
            }
        }
        // The selection is cleared even when nothing was copied.
        selectedPixelRect = null
        invalidate()
    }

    /**
     * The copy is placed at its firstPastePixelRect, which starts at (0,0). It is committed by the
     * next drag and release.
     */
    fun actionPaste() {
        selectedPixelRect = null
        val savedCopyBitmapData = savedCopyBitmapData
        if (savedCopyBitmapData != null) {
            pasteCopyBitmapData = savedCopyBitmapData
            // Separate Rect copies, so dragging pastePixelRect leaves the origin and the
            // clipboard's rect untouched.
            pastePixelRect = savedCopyBitmapData.firstPastePixelRect.let {
                firstPastePixelRect = Rect(it)
                Rect(it)
            }
        }
        invalidate()
    }

    /**
     * Mirrors a region horizontally in place, row by row. Example: width 5 → halfWidth 2, swapping
     * columns 0↔4 and 1↔3, while column 2 stays.
     */
    fun flipBitmap(bitmap: Bitmap, x: Int, y: Int, width: Int, height: Int) {
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, x, y, width, height)

        // 반으로 나눈 너비
        val halfWidth = (width * 0.5f).toInt()

        // 각 행의 픽셀을 뒤집기
        for (row in 0 until height) {
            // 각 행에서 데이터 뒤집기
            for (col in 0 until halfWidth) {
                val leftIndex = row * width + col
                val rightIndex = row * width + (width - col - 1)

                // 픽셀 값 교환
                val temp = pixels[leftIndex]
                pixels[leftIndex] = pixels[rightIndex]
                pixels[rightIndex] = temp
            }
        }


        bitmap.setPixels(pixels, 0, width, x, y, width, height)
    }

    /**
     * Flips the pending paste buffer and/or the selected region. A history snapshot is taken only
     * for the selected bitmap.
     */
    fun actionFlip() {
        pasteCopyBitmapData?.let {
            val copyBitmap = it.bitmap
            if (copyBitmap != null) {
                flipBitmap(
                    copyBitmap,
                    0,
                    0,
                    copyBitmap.width,
                    copyBitmap.height
                )
            }
        }
        selectedPixelRect?.let {
            selectedBitmap()?.let { bitmap ->
                addHistory(bitmap)
                flipBitmap(
                    bitmap,
                    it.left,
                    it.top, it.width(), it.height()
                )
            }
        }

        invalidate() // 화면을 다시 그리기
    }

    /**
     * Snapshot of a selection: a new ARGB_8888 bitmap of the same size, drawn 1:1 from the source,
     * plus the raw pixel array. firstPastePixelRect is the same size at origin (0,0).
     */
    class CopyBitmapData(sourceBitmap: Bitmap, selectedPixelRect: Rect) {

        var firstPastePixelRect: Rect // 포지션을 표시할 픽셀 좌표
        var selectedPixelRect: Rect // 포지션을 표시할 픽셀 좌표
        var bitmap: Bitmap // 잘라 낸 이미지
        var pixels: IntArray?

        init {
            this.selectedPixelRect = selectedPixelRect
            val width = selectedPixelRect.width()
            val height = selectedPixelRect.height()
            firstPastePixelRect = Rect(0, 0, width, height)

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // 비트맵 만들기
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(sourceBitmap, selectedPixelRect, firstPastePixelRect, Paint())

            // Read with stride equal to the selection width, so the array holds the region row by
            // row with no gaps.
            val copiedPixels = IntArray(width * height)
            pixels = copiedPixels
            sourceBitmap.getPixels(
                copiedPixels, 0, selectedPixelRect.width(), selectedPixelRect.left, selectedPixelRect.top,
                selectedPixelRect.width(), selectedPixelRect.height()
            )
        }

    }

    /**
     * Drops the selection and any move in progress; the pending paste buffer and
     * firstPastePixelRect are kept.
     */
    override fun onCancelTouchDraw() {
        reset()
        invalidate()
    }

    /**
     * Leaves pasteCopyBitmapData and firstPastePixelRect unchanged; pastePixelRect set to null is
     * what ends move mode.
     */
    private fun reset() {
        selectedPixelRect = null
        pastePixelRect = null
    }

}
