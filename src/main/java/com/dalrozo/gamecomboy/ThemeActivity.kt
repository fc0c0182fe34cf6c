/*
 * Lists the saved themes of one game and lets the user add, select, delete or open them. The game
 * key comes from saved state or the launching intent, and initGameTheme makes sure at least one
 * theme row exists and a selected theme index is stored through SheetController. updateView
 * reloads the theme indices from the database into the adapter and redraws the top thumbnail with
 * the selected theme. The row buttons change the database or the stored selection and then call
 * updateView again. One GameScene is reused for every thumbnail, with its sheet data swapped in
 * before each draw.
 */
package com.dalrozo.gamecomboy

import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.databinding.DataBindingUtil

import com.dalrozo.gamecomboy.components.GameThumbnailView
import com.dalrozo.gamecomboy.components.PainterView
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.databases.GameDBHelper
import com.dalrozo.gamecomboy.databases.columns.GameColumns
import com.dalrozo.gamecomboy.databinding.ActivityThemeBinding
import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.GameThumbBuilder
import com.dalrozo.gamecomboy.games.GameThumbFactory
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData
import com.dalrozo.gamecomboy.sheet_datas.SheetController

import java.io.Serializable

class ThemeActivity : BaseActivity() {

    companion object {
        /**
         * Used both as the intent extra name and as the saved-state key.
         */
        const val KEY_GAME = "game"
    }

    private var binder: ActivityThemeBinding? = null

    private var gameKey: String? = null

    private var gameScene: GameScene? = null

    private lateinit var gameThumbnailView: GameThumbnailView

    /**
     * Holds theme idx values, not whole rows; each row's data is fetched again when it is bound.
     */
    private lateinit var adapter: ThumbAdapter<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binder = DataBindingUtil.setContentView(this, R.layout.activity_theme)

        // Saved state wins over the intent, so the key survives recreation.
        gameKey = savedInstanceState?.getString(KEY_GAME) ?: intent.getStringExtra(KEY_GAME)
        // With no key, gameScene stays null and no thumbnail draws anything.
        gameKey?.let { initGameTheme(it) }

        gameThumbnailView = findViewById(R.id.gameThumbnailView)

        binder?.ivBack?.setOnClickListener {
            onBackPressed()
        }

        binder?.ivPlus?.setOnClickListener {
            addNewTheme()
            updateView()
        }

        adapter = object : ThumbAdapter<Int>(this) {
            // Reuses a recycled row when one is given and inflates a new one otherwise.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.adapter_theme, parent, false)
                }

                // A missing item falls back to index 0.
                val gameIdx = getItem(position) ?: 0
                applyThemeAdapter(view, gameIdx)
                return view
            }
        }

        binder?.lvTheme?.adapter = adapter

    }

    private fun initGameTheme(gameKey: String) {
        // If no sheet image can be had for the key, addNewTheme finishes the activity instead of
        // adding a row.
        if (selectTheme().isEmpty()) {
            addNewTheme()
        }
        // -1 means no theme is selected yet, so the first row's idx becomes the selection.
        if (getGameThemeIdxInShared(gameKey) == -1) {
            selectTheme().firstOrNull()?.idx?.let {
                saveGameThemeIdx(gameKey, it)
            }
        }

        gameScene = GameThumbBuilder(this, gameKey).build()
    }

    private fun getThumbGameSheetData(gameIdx: Int): GameSheetData? {
        return GameThumbFactory.instance
                .getObject(this, gameIdx)
    }

    private fun getGameThemeIdxInShared(gameKey: String): Int {
        return SheetController.getGameIdxInShared(this, gameKey)
    }

    private fun saveGameThemeIdx(gameKey: String, gameThemeIdx: Int) {
        SheetController.saveGameSheetDataInShared(this, gameKey, gameThemeIdx)
    }

    private fun selectTheme(where: String? = null): ArrayList<GameColumns> {
        // By default, rows are filtered by the current game key, which is escaped as an SQL string
        // literal.
        return getGameThemeDB().select(where ?: "game_key=${DatabaseUtils.sqlEscapeString(gameKey.toString())}")
    }

    private fun addNewTheme() {
        // Without a key or a sheet image, the activity closes and nothing is saved; the return
        // leaves addNewTheme from inside the let.
        val gameKey = gameKey ?: let {
            finish()
            return
        }
        val themeBm = SheetController.getSheetImage(this, gameKey) ?: let {
            finish()
            return
        }
        SheetController.saveSheet(this, themeBm, gameKey)
    }

    override fun onResume() {
        super.onResume()

        // Reloading on each resume shows changes made in other screens, such as PartActivity.
        updateView()
    }

    private fun updateView() {
        // Clearing first keeps rows from being duplicated on repeated calls.
        adapter.clear()
        gameKey?.let {
            selectTheme().forEach { columns -> columns.idx?.let { idx -> adapter.add(idx) } }
        }

        // The selected index is read again on each draw, so the thumbnail follows the latest
        // selection.
        gameThumbnailView.callbackDraw = {
            gameScene?.let { gs ->
                gs.applyGameSheetData(getThumbGameSheetData(getGameThemeIdxInShared(gameKey ?: "")))
                drawGameScene(gs, it)
            }
        }
        gameThumbnailView.updateView()
    }

    /**
     * Each draw resets the stage, fits it to the drawer's size and runs a zero-step update before
     * drawing, so the result depends only on the current sheet data and drawer size.
     */
    fun drawGameScene(gameScene: GameScene?, drawer: IDrawer) {
        gameScene?.also {
            it.initStage()
            it.insideScreen(drawer.getWidth(), drawer.getHeight())
            it.onUpdate(0)
            it.onDraw(drawer)
        }
    }

    private fun applyThemeAdapter(view: View, gameIdx: Int) {
        val llContain = view.findViewById<LinearLayout>(R.id.llContain)
        val pvGame = llContain.findViewById<PainterView>(R.id.pvGame)
        val ivBook = view.findViewById<ImageView>(R.id.ivBook)

        // Read once per row bind and compared with this row's idx to mark the selected theme.
        val gameShared = getGameThemeIdxInShared(gameKey ?: "")

        pvGame.callbackDraw = { drawer ->
            gameScene?.also {
                // If no sheet data is found for this idx, the scene keeps whatever sheet data it
                // last had.
                val gameSheetData = getThumbGameSheetData(gameIdx)
                gameSheetData?.also { gsd ->
                    it.applyGameSheetData(gsd)
                }

                drawGameScene(it, drawer)
            }
        }
        pvGame.updateView()

        val ivDelete = view.findViewById<ImageView>(R.id.ivDelete)

        val ivSplit = view.findViewById<ImageView>(R.id.ivSplit)

        // Delete and split are hidden while only one theme exists, so the last theme can't be
        // removed from this list.
        val themeSize = selectTheme().size
        val viewState = if (themeSize > 1) View.VISIBLE else View.GONE
        ivDelete.visibility = viewState
        ivSplit.visibility = viewState

        ivDelete.setOnClickListener {
            ThemeActivityDeleteClickListener(this, gameIdx).onClick(it)
        }

        // The selected theme is marked with a black book
        val themeColor = if (gameIdx == gameShared) Color.BLACK else 0
        // A color of 0 is fully transparent, so unselected rows show no book color.
        val colorDrawable = ColorDrawable(themeColor)
        ivBook.setImageDrawable(colorDrawable)

        // Storing the new selection and reloading moves the black marker to this row.
        ivBook.setOnClickListener {
            gameKey?.also {key ->
                SheetController.saveGameSheetDataInShared(this, key, gameIdx)
                updateView()
            }
        }

        view.findViewById<ImageView>(R.id.ivPart).setOnClickListener {
            // Opens PartActivity for this theme's key and idx; nothing happens if the row is no
            // longer in the database.
            getGameThemeDB().findThemeColumns(gameIdx)?.also {themeColumns ->
                val intent = Intent(this, PartActivity::class.java)
                intent.putExtra(PartActivity.KEY_GAME, themeColumns.game_key)
                intent.putExtra(PartActivity.KEY_GAME_IDX, themeColumns.idx as Serializable?)
                startActivity(intent)
            }
        }

    }

    /**
     * Deletes the theme's image file from app storage, then its row. If that theme was the
     * selected one, the first remaining theme becomes selected.
     */
    internal fun deleteGameTheme(gameIdx: Int) {
        val gameDB = getGameThemeDB()
        gameDB.findThemeColumns(gameIdx)?.also {
            it.image_name?.also {imageName ->
                deleteFile(imageName)
            }

        }
        gameDB.delete("idx=$gameIdx")

        val gameShared = getGameThemeIdxInShared(gameKey ?: "")
        // For example, if themes 3 and 5 exist and 3 is selected, deleting 3 stores 5 as the
        // selection.
        if (gameIdx == gameShared) {
            selectTheme().firstOrNull()?.also {
                SheetController.saveGameSheetDataInShared(this, gameKey?:"", it.idx?:0)
            }
        }
        updateView()
    }

    private fun getGameThemeDB(): GameDBHelper {
        return DB.getGameDB(this)
    }

    /**
     * Lets onCreate restore the key after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        gameKey?.let { outState.putString(KEY_GAME, it) }
    }
}
