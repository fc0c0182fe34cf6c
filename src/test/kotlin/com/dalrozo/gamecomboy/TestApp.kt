package com.dalrozo.gamecomboy

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteOpenHelper
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.display.FrameClip
import com.dalrozo.gamecomboy.display.NumberView
import com.dalrozo.gamecomboy.games.GameFactory
import com.dalrozo.gamecomboy.games.GameThumbFactory
import com.dalrozo.gamecomboy.sheet_datas.SheetController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * The app keeps its database helper and sheet caches for the life of the process; Robolectric
 * gives each test a new application in the same process, so each test starts them anew.
 */
fun resetApp() {
    val dbMap = DB::class.java.getDeclaredField("dbMap").apply { isAccessible = true }
    (dbMap.get(null) as HashMap<*, *>).values.forEach { (it as SQLiteOpenHelper).close() }
    dbMap.set(null, HashMap<String, Any>())
    for (name in listOf("gameSheetMap", "defaultGameSheetMap")) {
        SheetController::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, HashMap<String, Any>())
    }
    GameFactory.instance = GameFactory()
    GameThumbFactory.instance = GameFactory.instance
}

fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, Any>): ActivityController<T> {
    val intent = Intent(RuntimeEnvironment.getApplication(), type)
    extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value.toString()) }
    return Robolectric.buildActivity(type, intent).setup()
}

/** The digits a NumberView shows. */
fun NumberView.shown() = displayGroup.viewGroupList.joinToString("") { (it as FrameClip).frame.toString() }
