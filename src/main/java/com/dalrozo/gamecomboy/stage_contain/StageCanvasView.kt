/*
 * Shows a bitmap as an enlarged pixel grid that can be zoomed with a pinch and panned with two
 * fingers, and maps screen points to image pixels and back. Assigning `bitmap` wraps it in a
 * `ViewObject`, sizes it to fit the camera area and places it in `displayGroup` along with a
 * checkerboard background. The group's position and scale, together with the target's own scale
 * and offset, give the left-top corner and the on-screen cell size that every conversion and
 * overlay uses. Each draw paints the group, then the optional callback, pixel lines, the outline
 * and the centre guide cross. Touch events feed the scale, scroll and multi-touch tap detectors.
 */
package com.dalrozo.gamecomboy.stage_contain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.dalrozo.editlibrary.display.ViewObject
import com.dalrozo.gamecomboy.detectors.MultiTouchTapDetector
import com.dalrozo.gamecomboy.utils.MatrixUtil

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

open class StageCanvasView : android.view.View {
    /**
     * Width and height of the current image in pixels, compared on each new image to decide
     * whether the view must be re-fitted and the background rebuilt.
     */
    var widthPixelCount: Int = 0
    var heightPixelCount: Int = 0

    /**
     * Size of the drawing area, set through `initCamera`; while either value is 0 a new image
     * keeps a pixel size of 1.
     */
    var cameraWidth: Int = 0
    var cameraHeight: Int = 0
    private var mGestureDetector: GestureDetector? = null
    private var mScaleDetector: ScaleGestureDetector? = null
    var paintPixelLine = Paint().apply {
        color = Color.GRAY
        style = Paint.Style.STROKE
        strokeWidth = 1f
    }

    /**
     * Checkerboard object that fills the target's bounds; it is rebuilt only when the pixel count
     * changes and is relinked to the new target otherwise.
     */
    var backgroundDisplay: LinkViewObject? = null
    var targetDisplay: ViewObject? = null
    private var paintGuideLine = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        strokeWidth = 4f
    }

    var paintOutLine = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    private var mtDetector = MultiTouchTapDetector()
    var isPixelLines = true
    var isGuideLines = true
    /**
     * Assigning null stores null but leaves the current target on stage and does not redraw.
     */
    var bitmap: Bitmap? = null
        set(value) {
            field = value
            if (value != null) {
                initPixelStage(value)
                invalidate()
            }
        }
    /**
     * Root of the scene: its x/y is the screen centre of the stage and its scale is the zoom,
     * which multiplies the target's offset and size.
     */
    var displayGroup = ViewGroup()
    /**
     * Grid path cached from the last `initGuideLines` run, in screen coordinates.
     */
    var pixelLinePath: Path? = null
    var guideLinePixelSize: Float = 0f
    var callbackTap: ((Int) -> Unit)? = null
        set(value) {
            // The detector is given a no-op lambda instead of null.
            mtDetector.callbackTap = value ?: {}
            field = value
        }
    var callbackOnDraw: ((Canvas) -> Unit)? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setPixelSize(f: Float) {
    }

    fun setStageScale(f: Float) {
    }

    fun setStagePixelSize(f: Float) {

    }

    /**
     * Rounds down, so a point up to one cell left of or above the image maps to -1, outside it.
     */
    open fun positionToPixelPosition(position: PointF): Point {
        return if (targetDisplay != null) {
            var leftTopPosition = getLeftTopPosition()
            val dX = position.x - leftTopPosition.x
            val dY = position.y - leftTopPosition.y

            // Example: left-top (0,0) and stage pixel size 25 turn the point (37,60) into pixel
            // (1,2).
            var pixelX = floor(dX / getStagePixelSize()).toInt()
            var pixelY = floor(dY / getStagePixelSize()).toInt()

            Point(pixelX, pixelY)
        } else {
            Point()
        }
    }

    /**
     * Gives the screen position of a cell's top-left corner, the reverse of
     * `positionToPixelPosition` for whole cells; it returns (0,0) when there is no target.
     */
    open fun pixelPositionToPosition(pixelPosition: Point): PointF {
        if (targetDisplay != null) {
            var leftTopPosition = getLeftTopPosition()
            return PointF(
                leftTopPosition.x + pixelPosition.x * getStagePixelSize(),
                leftTopPosition.y + pixelPosition.y * getStagePixelSize()
            )
        }
        return PointF(0f, 0f)
    }

    fun clamp(pixelPoint: Point): Boolean {
        return clamp(pixelPoint, bitmap)
    }

    fun clamp(pixelPoint: Point, bitmap: Bitmap?): Boolean {
        return clamp(pixelPoint, bitmap?.width ?: 0, bitmap?.height ?: 0)
    }

    fun clamp(pixelPoint: Point, width: Int, height: Int): Boolean {
        return clamp(pixelPoint.x, pixelPoint.y, width, height)
    }

    /**
     * Only tests bounds and never changes the point; true means 0 <= x < width and 0 <= y <
     * height, so a null bitmap (size 0x0) gives false for every point.
     */
    fun clamp(x: Int, y: Int, width: Int, height: Int): Boolean {
        if (x > -1 && y > -1 && x < width && y < height) {
            return true
        }
        return false
    }

    /**
     * The target's centre sits at the group origin plus its own offset scaled by the zoom; half of
     * the image's on-screen size is subtracted to reach the corner.
     */
    fun getLeftTopPosition(): PointF {
        var result = PointF()
        if (targetDisplay != null) {
            val distWidth = targetDisplay!!.getRealWidth() * getStagePixelSize() * 0.5f
            val distHeight = targetDisplay!!.getRealHeight() * getStagePixelSize() * 0.5f

            // Example: group at (200,200), zoom 1, target at (0,0), a 16x16 image at 25 screen
            // pixels per cell gives a half-size of 200 and a corner of (0,0).
            val leftTopCameraX = displayGroup.x + targetDisplay!!.x * displayGroup.scale - distWidth
            val leftTopCameraY = displayGroup.y + targetDisplay!!.y * displayGroup.scale - distHeight

            result.x = leftTopCameraX
            result.y = leftTopCameraY
        }
        return result
    }

    fun getPixelSize(): Float {
        return targetDisplay?.scale ?: 0f
    }

    fun getStageScale(): Float {
        return displayGroup.scale
    }

    /**
     * Screen pixels per image pixel: the fit scale stored on the target times the pinch zoom.
     */
    fun getStagePixelSize(): Float {
        return getPixelSize() * getStageScale()
    }

    private fun initialize() {
        mScaleDetector =
            ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector?): Boolean {
                    return if (detector != null) {
                        // Returns the result of the view's `onScale`, so the detector goes on
                        // updating the scale factor.
                        return onScale(detector.scaleFactor)
                    } else {
                        return false
                    }
                }
            })

        mGestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // Only a scroll with two or more pointers pans the stage; a single-finger
                    // scroll is passed to the base listener and reported as unhandled.
                    if (e2 != null && e2.pointerCount > 1) {
                        return onDrag(e1, e2, distanceX, distanceY);
                    } else {
                        super.onScroll(e1, e2, distanceX, distanceY)
                        return false;
                    }
                }
            })
    }

    private fun setPixelPaint(paint: Paint) {
    }

    init {
        initialize()
    }

    /**
     * Centres the group in the camera area; call it once the view size is known, because later
     * images are fitted against these values.
     */
    fun initCamera(cameraWidth: Int, cameraHeight: Int) {
        this.cameraWidth = cameraWidth
        this.cameraHeight = cameraHeight
        displayGroup.x = cameraWidth * 0.5f
        displayGroup.y = this.cameraHeight * 0.5f
        // The pixel counts match the stored ones here, so re-running the setup keeps the current
        // scale and position instead of re-fitting.
        targetDisplay?.let { initPixelStage(it) }
    }

    private fun initPixelStage(bitmap: Bitmap) {
        initPixelStage(ViewObject(bitmap))
    }

    /**
     * Installs a new target; the old counts and the old target are kept first because the branch
     * below depends on them.
     */
    private fun initPixelStage(targetDisplay: ViewObject) {
        val previousPixelCountWidth = widthPixelCount
        val previousPixelCountHeight = heightPixelCount
        val originalTargetDisplay = this.targetDisplay
        
        widthPixelCount = targetDisplay.getRealWidth()
        heightPixelCount = targetDisplay.getRealHeight()
        this.targetDisplay = targetDisplay
        // A paint with filtering and anti-aliasing off, so enlarged pixels keep hard edges.
        targetDisplay.paint = getPixelPaint()

        var pixelSize = 1f
        val isPixelCountChanged =
            (previousPixelCountWidth != widthPixelCount
                    || previousPixelCountHeight != heightPixelCount)
        // A new size means a new fit: the group is cleared and the background is added first, then
        // the target with its fitted scale.
        if (isPixelCountChanged) {
            if (cameraWidth > 0 && cameraHeight > 0) {
                pixelSize = measurePixelSize(widthPixelCount, heightPixelCount)
            }

            displayGroup.removeAllDisplay()
            initBackground(widthPixelCount, heightPixelCount)
            targetDisplay.scale = pixelSize
            displayGroup.addDisplay(targetDisplay)
        } else {
            // Same size: the old target is swapped out and its display data is copied onto the new
            // one, so zoom and pan survive an edit of the image.
            if (originalTargetDisplay != null) {
                displayGroup.removeDisplay(originalTargetDisplay)
                targetDisplay.setDisplayData(originalTargetDisplay)
            }
            backgroundDisplay?.linkDisplayObject = targetDisplay
            displayGroup.addDisplay(targetDisplay)
        }
    }

    var fitMeasureSizeScale = 1f

    /**
     * Largest scale that fits the whole image inside the camera; example: a 400x300 camera and a
     * 16x8 image give min(25, 37.5) = 25 when `fitMeasureSizeScale` is 1.
     */
    private fun measurePixelSize(widthPixelCount: Int, heightPixelCount: Int): Float {
        val scale = min(
            cameraWidth * fitMeasureSizeScale / (widthPixelCount),
            cameraHeight * fitMeasureSizeScale / (heightPixelCount)
        )

        return scale
    }

    private fun getPixelPaint(): Paint {
        val realPaint = Paint()
        realPaint.isAntiAlias = false
        realPaint.isFilterBitmap = false
        realPaint.isDither = true
        return realPaint
    }

    // 2x2 checkerboard tile, each cell being size x size
    fun createFixedTransparentBackground(size:Int): Bitmap {
        val c1 = pixelPositionToBackgroundColor(0, 0)
        val c2 = pixelPositionToBackgroundColor(1, 0)
        val targetSize = Point(size * 2, size * 2)

        val bitmap = Bitmap.createBitmap(targetSize.x, targetSize.y, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Fills the tile with the first colour, then paints the top-right and bottom-left quarters
        // with the second to form the checker.
        canvas.drawRect(Rect(0, 0, targetSize.x, targetSize.y),
            Paint().apply { color = c1 })
        canvas.drawRect(Rect(size, 0, targetSize.x, size),
            Paint().apply { color = c2 })
        canvas.drawRect(Rect(0, size, size, targetSize.y),
            Paint().apply { color = c2 })
        return bitmap
    }

    var backgroundPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * The 20x20 tile from size 10 is repeated by the shader, so its cells stay 10 screen pixels
     * whatever the zoom.
     */
    private fun initBackground(widthPixelCount: Int, heightPixelCount: Int) {
        backgroundPaint.shader = BitmapShader(
            createFixedTransparentBackground(10),
            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT
        )

        // Each draw fills the linked object's global bounds, as given by its matrix and real size,
        // with the checker shader, so transparent pixels show the pattern.
        val backgroundDisplay = object : LinkViewObject(null) {
            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)

                linkDisplayObject?.let {
                    canvas.drawRect(
                        MatrixUtil.matrixToRectangle(it.toGlobalMatrix(), it.getRealWidth(), it.getRealHeight()),
                        backgroundPaint
                    )
                    drawBackground(canvas)
                }
            }
        }

        backgroundDisplay.linkDisplayObject = targetDisplay
        backgroundDisplay.paint = getPixelPaint()
        this.backgroundDisplay = backgroundDisplay

        displayGroup.addDisplay(this.backgroundDisplay!!)
    }

    private fun drawBackground(canvas: Canvas) {

    }

    fun onScale(scaleFactor: Float): Boolean {
        // The zoom never drops below 1, the fitted size.
        displayGroup.scale = max(1f, displayGroup.scale * scaleFactor)
        return true
    }

    fun getCameraX():Float {
        return targetDisplay?.x ?: 0f
    }

    fun getCameraY():Float {
        return targetDisplay?.y ?: 0f
    }

    fun setCameraX(x: Float) {
        targetDisplay?.x = x
    }

    fun setCameraY(y: Float) {
        targetDisplay?.y = y
    }

    fun onDrag(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        // The target's offset is multiplied by the zoom when drawn, so the finger distance is
        // divided by it; at zoom 2 a 10-pixel drag moves the offset by 5 and the image by 10 on
        // screen.
        var scale = getStageScale()
        var x = getCameraX() - distanceX / scale
        var y = getCameraY() - distanceY / scale
        val centerX = cameraWidth * 0.5f
        val centerY = cameraHeight * 0.5f

        // The offset stays within half the camera size on each axis, which limits how far the
        // image centre can leave the area.
        setCameraX(max( min(x, centerX) , -centerX))
        setCameraY(max( min(y, centerY) , -centerY))

        return true
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            // Paint order sets the layering: scene, callback, pixel grid, outline, then guide
            // cross on top.
            displayGroup.onDraw(canvas)
            callbackOnDraw?.invoke(canvas)

            if (isPixelLines) {
                drawPixelLines(canvas)
            }
            drawOutLine(canvas)
            if (isGuideLines) {
                drawGuideLines(canvas)
            }
        }
        super.onDraw(canvas)
    }

    companion object {
        private const val MINIMUM_GUIDE = 10
    }

    /**
     * Picks the first colour when x + y is even and the second when it is odd, which gives
     * alternating cells.
     */
    fun pixelPositionToBackgroundColor(pixelX: Int, pixelY: Int): Int {
        val c = if ((pixelX + pixelY) % 2 == 0) {
            "#FAFAFA"
        } else {
            "#FEFEFE"
        }
        return Color.parseColor(c)
    }

    fun pixelPositionToRect(pixelPosition: Point): RectF {
        val position = pixelPositionToPosition(pixelPosition)
        return RectF(
            position.x, position.y,
            position.x + getStagePixelSize(),
            position.y + getStagePixelSize()
        )
    }

    /**
     * Right and bottom are used as cell boundaries, not as cells; Rect(1,1,3,3) maps to a square
     * two cells wide.
     */
    fun pixelRectToRect(pixelRect: Rect): RectF {
        val topLeftPixel = Point(pixelRect.left, pixelRect.top)
        val topLeftPosition = pixelPositionToPosition(topLeftPixel)
        val bottomRightPixel = Point(pixelRect.right, pixelRect.bottom)
        val bottomRightPosition = pixelPositionToPosition(bottomRightPixel)
        return RectF(
            topLeftPosition.x, topLeftPosition.y,
            bottomRightPosition.x, bottomRightPosition.y
        )
    }

    /**
     * Builds grid lines only for the inner cell borders that lie inside both the image and the
     * visible area; the outer edges come from the outline.
     */
    private fun initGuideLines() {
        val path = Path()

        // Pixel under the screen origin; when the image starts right of or below the origin this
        // is negative and its negation is the first column or row whose border is visible.
        val start = positionToPixelPosition(PointF(0f, 0f))

        val leftTopPosition = getLeftTopPosition()
        // Remainder of the corner by the cell size; Kotlin's `%` keeps the sign of the corner, so
        // borders line up on either side of the origin.
        val drawPosition = PointF(
            leftTopPosition.x % getStagePixelSize(),
            leftTopPosition.y % getStagePixelSize()
        )

        val pixelRangeStart = Point(
            max(-start.x, 0),
            max(-start.y, 0)
        )

        val pixelImageStart = Point(
            (leftTopPosition.x / getStagePixelSize()).toInt(),
            (leftTopPosition.y / getStagePixelSize()).toInt()
        )

        val pixelRangeDisplay = Point(
            (cameraWidth / getStagePixelSize()).toInt() + 1,
            (cameraHeight / getStagePixelSize()).toInt() + 1
        )

        // Example: cell size 20, corner x 30 and width 4 give a start of 2, an offset of 10 and an
        // end of min(display, 1 + 4) = 5, so lines fall at x 50, 70 and 90 inside the image span
        // 30 to 110.
        val pixelRangeEnd = Point(
            min(
                pixelRangeDisplay.x,
                (pixelImageStart.x + this.widthPixelCount)
            ),
            min(
                pixelRangeDisplay.y,
                (pixelImageStart.y + this.heightPixelCount)
            )
        )

        for (j in pixelRangeStart.x until pixelRangeEnd.x) {
            val x = getStagePixelSize() * j
            path.moveTo(x, getStagePixelSize() * pixelRangeStart.y)
            path.lineTo(x, getStagePixelSize() * pixelRangeEnd.y)
        }

        for (i in pixelRangeStart.y until pixelRangeEnd.y) {
            val y = getStagePixelSize() * i
            path.moveTo(getStagePixelSize() * pixelRangeStart.x, y)
            path.lineTo(getStagePixelSize() * pixelRangeEnd.x, y)
        }

        path.offset(drawPosition.x, drawPosition.y)
        pixelLinePath = path
        guideLinePixelSize = getStagePixelSize()
    }

    private fun drawPixelLines(canvas: Canvas) {
        // The grid is drawn only when zoomed in and each cell is wider than `MINIMUM_GUIDE` screen
        // pixels, and the path is rebuilt on every such draw.
        if (displayGroup.scale > 1 && MINIMUM_GUIDE < getStagePixelSize()) {
            initGuideLines()
            pixelLinePath?.let {
                canvas.drawPath(it, paintPixelLine)
            }
        }
    }

    private fun drawGuideLines(canvas: Canvas) {
        // Draws a cross through the image centre, using the bitmap size and the shared corner.
        bitmap?.let {
            val leftTopPosition = getLeftTopPosition()
            var distWidth = it.width * getStagePixelSize()
            var distHeight = it.height * getStagePixelSize()
            distWidth *= 0.5f
            distHeight *= 0.5f
            val path = Path()
            path.moveTo(leftTopPosition.x + distWidth, leftTopPosition.y)
            path.lineTo(leftTopPosition.x + distWidth, leftTopPosition.y + distHeight * 2f)
            path.moveTo(leftTopPosition.x, leftTopPosition.y + distHeight)
            path.lineTo(leftTopPosition.x + distWidth * 2f, leftTopPosition.y + distHeight)
            canvas.drawPath(path, paintGuideLine)
        }
    }

    private fun drawOutLine(canvas: Canvas) {
        // The rectangle starts at cell (0,0) and spans the full pixel counts, so it frames the
        // whole image.
        val rectOriginal = pixelPositionToRect(Point(0, 0))
        canvas.drawRect(
            RectF(
                rectOriginal.left,
                rectOriginal.top,
                rectOriginal.left + getStagePixelSize() * widthPixelCount,
                rectOriginal.top + getStagePixelSize() * heightPixelCount
            ),
            paintOutLine
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) performClick()

        // Every event is given to all three detectors, so pinch, two-finger pan and taps are
        // recognised from the same stream.
        if (mScaleDetector != null) {
            mScaleDetector?.onTouchEvent(event)
        }

        if (mGestureDetector != null) {
            mGestureDetector?.onTouchEvent(event)
        }

        mtDetector.onTouchEvent(event)

        super.onTouchEvent(event)

        invalidate()
        // Each event triggers a redraw, and returning true keeps the rest of the gesture coming to
        // this view.
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
