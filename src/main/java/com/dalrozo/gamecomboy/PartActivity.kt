/*
 * Shows a game's editable color palettes and image parts as lists, above a live animated
 * thumbnail. On each resume, and after each saved color, updateView reloads the sheet data by
 * index through GameFactory, applies it to the scene and rebuilds both lists from scratch. Picking
 * a color writes into the frame's color array, pushes that array to the scene and saves the
 * scene's sheet data through SheetController. Tapping a part opens DrawPartActivity with the game
 * index and sheet key. The thumbnail ticks only between onResume and onPause.
 */
package com.dalrozo.gamecomboy

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.azeesoft.lib.colorpicker.ColorPickerDialog
import com.dalrozo.gamecomboy.components.GameThumbnailView
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.databases.GameDBHelper
import com.dalrozo.gamecomboy.games.GameFactory
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.GameThumbBuilder
import com.dalrozo.gamecomboy.sheet_datas.FrameType
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData
import com.dalrozo.gamecomboy.sheet_datas.SheetController

class PartActivity : BaseActivity() {

    companion object {
        const val KEY_GAME = "game"
        const val KEY_GAME_IDX = "game_idx"
    }

    var gameSheetData: GameSheetData? = null
    var gameKey: String? = null

    var gameIdx = -1

    var gameScene: GameScene? = null

    lateinit var gameThumbnailView: GameThumbnailView
    lateinit var llPartContainer: LinearLayout
    lateinit var llColorListViewContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part)

        llPartContainer = findViewById(R.id.llPartContainer)
        llColorListViewContainer = findViewById(R.id.llColorListViewContainer)

        llPartContainer.removeAllViews()

        // A saved bundle wins over the intent; getString yields null when the key is absent, so
        // the intent is still consulted.
        gameKey = savedInstanceState?.getString(KEY_GAME) ?: intent.getStringExtra(KEY_GAME)
        // getInt never returns null, so with any saved bundle present the intent is ignored and a
        // missing entry gives -1.
        gameIdx = savedInstanceState?.getInt(KEY_GAME_IDX, -1) ?: intent.getIntExtra(KEY_GAME_IDX, -1)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        gameThumbnailView = findViewById(R.id.gameThumbnailView)

        // The scene is built only for a non-negative index and a non-null key; otherwise the
        // thumbnail receives a null scene.
        if (gameIdx > -1) {
            gameKey?.let {
                gameScene = GameThumbBuilder(this@PartActivity, it).build()
            }

        }

        gameThumbnailView.gameScene = gameScene
    }

    override fun onPause() {
        super.onPause()
        gameThumbnailView.stopTick()
    }

    private fun getGameThemeDB(): GameDBHelper {
        return DB.getGameDB(this)
    }

    private fun initGameTheme(gameIdx: Int) {
        val gameSheetData = GameFactory.instance.getObject(this, gameIdx)
        // When the factory returns null, the lists keep whatever they showed before.
        gameSheetData?.let {
            initGameSheetData(it)
        }
    }

    private fun initGameSheetData(gameSheetData: GameSheetData) {

        this.gameSheetData = gameSheetData

        gameScene?.applyGameSheetData(gameSheetData)

        initColors(gameSheetData)
        initParts(gameSheetData)
    }

    private fun initColors(gameSheetData: GameSheetData) {
        llColorListViewContainer.removeAllViews()

        // One row per color key; keys for which getFrameColorData returns null get no row.
        gameSheetData.colorDataMap.keys.forEach { key ->
            gameSheetData.getFrameColorData(key)?.let { frameColorData ->
                val view = layoutInflater.inflate(R.layout.adapter_color_list, llColorListViewContainer, false)
                val llColorContainer = view.findViewById<LinearLayout>(R.id.llColorContainer)
                llColorContainer.removeAllViews()

                frameColorData.sheets.withIndex().forEach {

                    // The click handler keeps this list and the index, so a picked color is
                    // written back into the sheet's own array.
                    val colors = frameColorData.sheets
                    val index = it.index

                    val ivColor: ImageView =
                        layoutInflater.inflate(R.layout.adapter_color_rect, llColorContainer, false) as ImageView

                    ivColor.setImageDrawable(ColorDrawable(it.value))
                    ivColor.setOnClickListener {
                        val dialog = ColorPickerDialog.createColorPickerDialog(this@PartActivity, R.style.AppTheme)
                        (dialog.findViewById<EditText>(R.id.hexVal).parent as? View)?.also {
                            it.isFocusable = true
                            it.isFocusableInTouchMode = true
                        }
                        dialog.setNegativeActionText(getString(R.string.cancel))
                        dialog.setPositiveActionText(getString(R.string.ok))
                        // A stored zero opens the picker at white instead.
                        dialog.setInitialColor(colors[index].takeIf { color -> color != 0 } ?: Color.WHITE)
                        dialog.setOnColorPickedListener { color, _ ->
                            colors[index] = color
                            // The whole array for this key is handed to the scene, not only the
                            // changed entry.
                            gameScene?.changeColorInSheetData(key, colors)
                            ivColor.setImageDrawable(ColorDrawable(color))
                            // Saving calls updateView, which rebuilds every row, so this swatch is
                            // replaced right afterwards.
                            saveBitmap()
                        }

                        dialog.show()
                    }
                    llColorContainer.addView(ivColor)
                }

                llColorListViewContainer.addView(view)
            }

        }

    }

    /**
     * Saves only when both the key and the scene exist; the reload that follows reads the data
     * back through GameFactory.
     */
    internal fun saveBitmap() {
        gameKey?.also {
            gameScene?.also { gameScene ->
                SheetController.saveSheet(this@PartActivity, gameScene.getGameSheetData(), it, gameIdx)
                updateView()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateView()
        gameThumbnailView.startTick()
    }

    private fun updateView() {
        initGameTheme(gameIdx)
        gameThumbnailView.invalidate()
    }

    private fun initParts(gameSheetData: GameSheetData) {
        llPartContainer.removeAllViews()
        gameSheetData.imageDataMap.keys.forEach { key ->
            gameSheetData.imageDataMap[key]?.let { frameData ->
                if (frameData.canEdit == false)
                    return@forEach

                // Only IMAGE and ANIMATE frames are listed; other frame types are skipped.
                if (frameData.type == FrameType.IMAGE || frameData.type == FrameType.ANIMATE) {
                    val sheets = frameData.sheets

                    // The compact layout is used when 60% of the screen width exceeds part_image
                    // times the frame count: at 1080 px width that limit is 648, so with 200 px
                    // parts 3 frames (600) fit and 4 frames (800) use the full layout.
                    val partView = layoutInflater.inflate(
                        if (resources.displayMetrics.widthPixels.toFloat() * 0.6f > resources.getDimension(R.dimen.part_image) * sheets.size)
                            R.layout.adapter_part
                        else R.layout.adapter_part_full, llPartContainer, false
                    )

                    // The safe call covers a layout without ivGif; the marker shows only for
                    // animated frames.
                    partView.findViewById<ImageView>(R.id.ivGif)?.also { ivGif ->
                        ivGif.visibility = if (frameData.type == FrameType.ANIMATE) View.VISIBLE else View.GONE
                    }

                    partView.setOnClickListener {
                        // The sheet key tells DrawPartActivity which frame set to open.
                        val intent = Intent(this@PartActivity, DrawPartActivity::class.java)
                        intent.putExtra(DrawPartActivity.KEY_GAME_IDX, gameIdx)
                        intent.putExtra(DrawPartActivity.KEY_SHEET, key)
                        startActivity(intent)
                    }

                    applyPartImage(partView, sheets)

                    llPartContainer.addView(partView)
                }
            }
        }
    }

    private fun applyPartImage(view: View, sheets: ArrayList<Bitmap>) {
        val llFrameImage = view.findViewById<LinearLayout>(R.id.llFrameImage)
        llFrameImage.removeAllViews()
        sheets.withIndex().forEach { bitmapIndex ->

            val partImageView = layoutInflater.inflate(R.layout.image_part, llFrameImage, false) as ImageView

            val drawable = BitmapDrawable(resources, bitmapIndex.value)
            // Turning off anti-aliasing and filtering keeps scaled pixel art sharp instead of
            // blurred.
            drawable.setAntiAlias(false)
            drawable.setFilterBitmap(false)
            partImageView.setImageDrawable(drawable)
            llFrameImage.addView(partImageView)
            // A separator goes only between frames: with 3 frames, one after index 0 and one after
            // index 1; attachToRoot true adds it directly.
            if (sheets.size > bitmapIndex.index + 1)
                layoutInflater.inflate(R.layout.image_part_split, llFrameImage, true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        gameKey?.also {
            outState.putString(KEY_GAME, it)
        }

        // -1 is not stored, since restoring reads -1 as the default anyway.
        if (gameIdx != -1) {
            outState.putInt(KEY_GAME_IDX, gameIdx)
        }
    }
}
