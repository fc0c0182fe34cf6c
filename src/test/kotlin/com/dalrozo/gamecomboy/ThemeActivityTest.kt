/*
 * Drives ThemeActivity, the theme list of one game, against the app database and shared
 * preferences. The first visit creates a theme, the plus button adds one, the book button selects
 * one, the delete button asks first through an AlertDialog, and the part button opens
 * PartActivity. Rows are built by calling the list adapter's getView directly, so each check reads
 * a freshly built row. Dialogs are answered by clicking their buttons and then idling the main
 * looper so the work they post runs before the asserts.
 */
package com.dalrozo.gamecomboy

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.games.GameFactory
import com.dalrozo.gamecomboy.sheet_datas.SheetController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ThemeActivityTest {
    /**
     * Resets the database and sheet caches, so each test starts with no themes and the first
     * visit's theme is the only row.
     */
    @Before
    fun setUp() = resetApp()

    @Test
    fun firstVisitMakesAThemeThenAddSelectAndDeleteWithItsDialog() {
        val activity = start(ThemeActivity::class.java, "game" to "dino").get()
        val db = DB.getGameDB(activity)
        // The first visit creates exactly one theme for the game, saves its image in filesDir and
        // stores its idx as the game's selection.
        val first = db.select().single()
        assertEquals("dino", first.game_key)
        assertTrue(File(activity.filesDir, first.image_name!!).exists())
        assertEquals(first.idx, SheetController.getGameIdxInShared(activity, "dino"))

        activity.findViewById<ImageView>(R.id.ivPlus).performClick()
        // After plus, the new theme is the single row whose idx differs from the first theme's
        // idx.
        val second = db.select().single { it.idx != first.idx }
        assertEquals(2, activity.themeList().adapter.count)
        // The book button selects the theme and colours that row's book icon black. The factory
        // object for the idx is the same object currentGameSheet returns for the game.
        activity.row(second.idx!!).findViewById<ImageView>(R.id.ivBook).performClick()
        assertEquals(second.idx, SheetController.getGameIdxInShared(activity, "dino"))
        assertEquals(Color.BLACK, (activity.row(second.idx!!).findViewById<ImageView>(R.id.ivBook).drawable as ColorDrawable).color)
        assertSame(GameFactory.instance.getObject(activity, second.idx!!), SheetController.currentGameSheet(activity, "dino"))

        activity.row(first.idx!!).findViewById<ImageView>(R.id.ivDelete).performClick()
        // Delete only opens the dialog. The negative button leaves both rows in the table.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.dialog_delete), message.text.toString())
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, db.select().size)
        activity.row(first.idx!!).findViewById<ImageView>(R.id.ivDelete).performClick()
        // Confirming removes the database row and the image file, and the list drops to one entry.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(second.idx), db.select().map { it.idx })
        assertFalse(File(activity.filesDir, first.image_name!!).exists())
        assertEquals(1, activity.themeList().adapter.count)

        activity.row(second.idx!!).findViewById<ImageView>(R.id.ivPart).performClick()
        // Part starts PartActivity with the game key and the theme idx as extras. The default of
        // -1 would fail the check if idx were missing.
        val part = shadowOf(activity).nextStartedActivity
        assertEquals(PartActivity::class.java.name, part.component!!.className)
        assertEquals("dino", part.getStringExtra("game"))
        assertEquals(second.idx, part.getIntExtra("game_idx", -1))
        activity.findViewById<ImageView>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deletingTheSelectedThemeSelectsTheOneLeftWhichCannotBeDeleted() {
        val activity = start(ThemeActivity::class.java, "game" to "tzfe").get()
        val first = DB.getGameDB(activity).select().single().idx!!
        // With one theme left, its delete button is hidden. It shows again once a second theme
        // exists.
        assertEquals(View.GONE, activity.row(first).findViewById<ImageView>(R.id.ivDelete).visibility)
        activity.findViewById<ImageView>(R.id.ivPlus).performClick()
        val second = DB.getGameDB(activity).select().single { it.idx != first }.idx!!
        assertEquals(View.VISIBLE, activity.row(first).findViewById<ImageView>(R.id.ivDelete).visibility)
        activity.row(second).findViewById<ImageView>(R.id.ivBook).performClick()

        // The selected theme is deleted here. The selection falls back to the remaining theme,
        // which alone hides both delete and split.
        activity.row(second).findViewById<ImageView>(R.id.ivDelete).performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(first, SheetController.getGameIdxInShared(activity, "tzfe"))
        assertEquals(View.GONE, activity.row(first).findViewById<ImageView>(R.id.ivDelete).visibility)
        assertEquals(View.GONE, activity.row(first).findViewById<ImageView>(R.id.ivSplit).visibility)
    }

    @Test
    fun aGameListsOnlyItsOwnThemes() {
        // The tzfe themes from the first screen must not appear in the u_car list, which holds
        // just the one u_car theme its own first visit made.
        start(ThemeActivity::class.java, "game" to "tzfe").get().findViewById<ImageView>(R.id.ivPlus).performClick()
        val activity = start(ThemeActivity::class.java, "game" to "u_car").get()
        val list = activity.themeList()
        assertEquals(1, list.adapter.count)
        assertEquals("u_car", DB.getGameDB(activity).findThemeColumns(list.adapter.getItem(0) as Int)!!.game_key)
    }

    private fun clickDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Runs the work the dialog click posted, so the database and list have changed before the
        // next assert.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ThemeActivity.themeList() = findViewById<ListView>(R.id.lvTheme)

    /** The list row of a theme, as the list builds it. */
    private fun ThemeActivity.row(idx: Int): View {
        val list = themeList()
        // The adapter's items are theme idx values. single fails the test if no row, or more than
        // one, has this idx.
        val position = (0 until list.adapter.count).single { list.adapter.getItem(it) == idx }
        // Passing null as the recycled view makes the adapter build a new row with its current
        // state.
        return list.adapter.getView(position, null, list)
    }
}
