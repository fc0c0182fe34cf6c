/*
 * Opens one part of a saved theme in a pixel editor. The intent names the theme row and the part
 * key. The part's frames go to a ToolController that works on the StageCanvasView, and the tool
 * buttons, colour swatch and frame strip drive that controller. Touches reach the tool first, and
 * two- or three-finger taps step back or forward through its history. On leaving, the controller's
 * frames replace the part's frames and SheetController saves the theme.
 */
package com.dalrozo.gamecomboy

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import com.azeesoft.lib.colorpicker.ColorPickerDialog
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.games.GameFactory
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData
import com.dalrozo.gamecomboy.sheet_datas.SheetController
import com.dalrozo.gamecomboy.stage_contain.StageCanvasView
import com.dalrozo.gamecomboy.tools.ToolController

/**
 * Pixel editor for the frames of one part of a theme. The frames are edited as copies and
 * written back into the theme when the screen is left.
 */
class DrawPartActivity : BaseActivity() {

    /**
     * Intent extra keys; the parts screen passes the theme row index and the part key under these
     * names.
     */
    companion object {
        const val KEY_GAME_IDX = "game_idx"
        const val KEY_SHEET = "sheet"
    }

    /**
     * Theme row index; -1 until onCreate reads the intent.
     */
    var gameIdx = -1
    var sheetKey: String? = null
    /**
     * Game key of the theme row, needed when saving on leaving.
     */
    var gameKey: String? = null
    /**
     * The theme's sheet data; the part's frames are read from it and written back into it.
     */
    var gameSheetData: GameSheetData? = null

    lateinit var stageCanvasView: StageCanvasView
    lateinit var toolController: ToolController

    /**
     * Each tool's button, so selecting a tool can mark exactly one of them selected.
     */
    private val toolButtons = HashMap<ToolController.ToolType, ImageView>()
    /**
     * Frame thumbnails in frame order; an index here is also an index into the controller's bitmap
     * list.
     */
    private val frameViews = ArrayList<ImageView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_part)

        gameIdx = intent.getIntExtra(KEY_GAME_IDX, -1)
        sheetKey = intent.getStringExtra(KEY_SHEET)
        gameSheetData = GameFactory.instance.getObject(this, gameIdx)
        gameKey = DB.getGameDB(this).findThemeColumns(gameIdx)?.game_key
        // Without the theme or the part there is nothing to edit.
        val frames = sheetKey?.let { gameSheetData?.getSheetData(it) }
        // finish does not stop onCreate, so the return is needed to skip setup that depends on the
        // frames.
        if (frames == null || gameKey == null) {
            finish()
            return
        }

        stageCanvasView = findViewById(R.id.stageCanvasView)
        toolController = ToolController(stageCanvasView)
        // The controller gets the frames before anything calls selectedBitmap.
        toolController.initFrameBitmap(frames)

        // The stage is fitted to the view once it has a size.
        stageCanvasView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once, so the camera is set up only on the first layout and later
                // layouts do not reset it.
                stageCanvasView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                stageCanvasView.initCamera(stageCanvasView.width, stageCanvasView.height)
                // Shows the controller's current frame only now, once the camera fits the view.
                selectFrame(toolController.frameIndex)
            }
        })
        // The tool sees every touch first; returning false lets the stage's own detectors zoom,
        // pan and count taps.
        stageCanvasView.setOnTouchListener { _, event ->
            toolController.onTouchEvent(event)
            false
        }
        stageCanvasView.callbackOnDraw = { toolController.onDraw(it) }
        // A two-finger tap undoes and a three-finger tap redoes; any other count does nothing.
        stageCanvasView.callbackTap = { pointerCount ->
            when (pointerCount) {
                2 -> toolController.prevHistory()
                3 -> toolController.nextHistory()
            }
        }

        // Each of these wires or reads the controller, so they run after it exists.
        initTools()
        initColor()
        initFrames()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    private fun initTools() {
        toolButtons[ToolController.ToolType.PEN] = findViewById(R.id.ivPen)
        toolButtons[ToolController.ToolType.REMOVER] = findViewById(R.id.ivEraser)
        toolButtons[ToolController.ToolType.FILL] = findViewById(R.id.ivFill)
        toolButtons[ToolController.ToolType.PICKER] = findViewById(R.id.ivPicker)
        toolButtons[ToolController.ToolType.SELECTOR] = findViewById(R.id.ivSelector)
        toolButtons.forEach { (toolType, button) ->
            button.setOnClickListener { selectTool(toolType) }
        }
        // Marks the controller's starting tool as the selected button.
        selectTool(toolController.toolType)

        findViewById<ImageView>(R.id.ivCut).setOnClickListener { toolController.actionCut() }
        findViewById<ImageView>(R.id.ivCopy).setOnClickListener { toolController.actionCopy() }
        findViewById<ImageView>(R.id.ivPaste).setOnClickListener { toolController.actionPaste() }
        findViewById<ImageView>(R.id.ivFlip).setOnClickListener { toolController.actionFlip() }
    }

    private fun selectTool(toolType: ToolController.ToolType) {
        toolController.toolType = toolType
        toolButtons.forEach { (type, button) -> button.isSelected = type == toolType }
    }

    private fun initColor() {
        val ivColor = findViewById<ImageView>(R.id.ivColor)
        // The callback is hooked up before the colour is first set, so the swatch follows that
        // assignment and every later one.
        toolController.callbackUpdateColor = { color ->
            ivColor.setImageDrawable(ColorDrawable(color))
        }
        toolController.selectedColor = Color.BLACK
        ivColor.setOnClickListener {
            val dialog = ColorPickerDialog.createColorPickerDialog(this, R.style.AppTheme)
            dialog.setNegativeActionText(getString(R.string.cancel))
            dialog.setPositiveActionText(getString(R.string.ok))
            // The dialog opens on the current colour; cancelling leaves selectedColor unchanged.
            dialog.setInitialColor(toolController.selectedColor)
            dialog.setOnColorPickedListener { color, _ ->
                toolController.selectedColor = color
            }
            dialog.show()
        }
    }

    /**
     * A part of several frames shows them to choose from.
     */
    private fun initFrames() {
        val llFrames = findViewById<LinearLayout>(R.id.llFrames)
        // With no list, or a list of one frame, no strip is built and frameViews stays empty, so
        // selectFrame marks nothing.
        val bitmapList = toolController.bitmapList ?: return
        if (bitmapList.size < 2) return
        bitmapList.forEachIndexed { index, bitmap ->
            val frameView = layoutInflater.inflate(R.layout.image_part, llFrames, false) as ImageView
            frameView.setBackgroundResource(R.drawable.frame_choice)
            // Filtering and antialiasing are off, so each scaled-up pixel stays a sharp block.
            frameView.setImageDrawable(BitmapDrawable(resources, bitmap).apply {
                setAntiAlias(false)
                setFilterBitmap(false)
            })
            frameView.setOnClickListener { selectFrame(index) }
            frameViews.add(frameView)
            llFrames.addView(frameView)
        }
    }

    /**
     * The stage is given the controller's own bitmap, so edits made on the stage land in that
     * frame.
     */
    private fun selectFrame(index: Int) {
        toolController.frameIndex = index
        stageCanvasView.bitmap = toolController.selectedBitmap()
        frameViews.forEachIndexed { i, view -> view.isSelected = i == index }
    }

    /**
     * Writes the edited frames into the part and saves the theme, so the parts list, the
     * thumbnails and the game show them.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Fields are copied to locals so the null checks below can smart-cast.
        val sheetData = gameSheetData
        val key = sheetKey
        val frames = toolController.bitmapList
        val frameImageData = key?.let { sheetData?.getFrameImageData(it) }
        // If any of these is missing, nothing is saved, but the screen still closes.
        if (sheetData != null && frames != null && frameImageData != null) {
            // The part gets a new list that holds the controller's bitmaps.
            frameImageData.sheets = ArrayList(frames)
            // gameKey is non-null whenever onCreate got past its early finish and set up the
            // editor.
            SheetController.saveSheet(this, sheetData, gameKey!!, gameIdx)
        }
        super.onBackPressed()
    }
}
