/*
 * Builds and stores game sheets, each a bitmap paired with a JSON format. Default sheets are read
 * from assets in a folder named by the game key. Saved sheets are PNG files in app-private
 * storage, listed as rows in the game database. A shared-preferences file maps each game key to
 * its chosen row index and each row index to its last save time. getGameSheetData looks first in
 * an in-memory cache, then at the chosen row, and last at a cached default built from assets.
 */
package com.dalrozo.gamecomboy.sheet_datas

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.dalrozo.gamecomboy.databases.BaseDBHelper
import com.dalrozo.gamecomboy.databases.DB
import com.dalrozo.gamecomboy.games.GameFactory
import com.dalrozo.gamecomboy.games.GameThumbFactory
import com.dalrozo.gamecomboy.utils.FileUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import org.json.JSONObject

class SheetController {
	companion object
	{
		// Sheets built from saved rows, keyed by game key; removeGameSheetDataInShared clears a
		// key's entry so the next lookup reloads it.
		private var gameSheetMap = HashMap<String, GameSheetData>()
		// Asset defaults, keyed by game key; nothing here removes entries, so each default is
		// built once per process.
		private var defaultGameSheetMap = HashMap<String, GameSheetData>()

		fun getSheetImage(context: Context, gameKey: String, options: BitmapFactory.Options? = null): Bitmap?
		{
			// The file is looked up in the asset listing first, so a missing image gives null.
			if(checkFile(context, gameKey, "image.png")) {
				val inputStream = context.assets.open("$gameKey/image.png")
				return FileUtil.inputStreamToBitmap(inputStream, options)
			}
			return null
		}

		fun getSheetJson(context: Context, gameKey: String): JSONObject
		{
			if(checkFile(context, gameKey, "format.json")) {
				val inputStream = context.assets.open("$gameKey/format.json")
				return JSONObject(FileUtil.inputStreamToString(inputStream))
			}
			// With no format.json, callers get an empty object.
			return JSONObject()
		}

		private fun checkFile(context: Context, dir: String, fileName: String): Boolean
		{
			// assets.list may give null; comparing with true turns that into false.
			return context.assets.list(dir)?.contains(fileName) == true
		}

		fun saveSheet(context: Context, sheetData: GameSheetData, gameKey: String, gameIdx: Int = -1)
		{
			// The bitmap is written and the row updated first; then the old thumbnail and sheet
			// for this index are dropped and the new sheetData is stored under it.
			saveSheet(context, sheetData.toBitmap(), gameKey, gameIdx)
			removeSheetInFactory(gameIdx)
			GameFactory.instance.putObject(gameIdx, sheetData)
		}

		private fun removeSheetInFactory(gameIdx: Int)
		{
			GameThumbFactory.instance.removeObject(gameIdx)
			GameFactory.instance.removeObject(gameIdx)
		}

		fun saveSheet(context: Context, bitmap: Bitmap, gameKey: String, gameIdx: Int = -1)
		{
			val gameDB = DB.getGameDB(context)
			// An existing row keeps its image name, so its file is overwritten; a new row gets a
			// random UUID name ending in ".png".
			var saveName = gameDB.findThemeColumns(gameIdx)?.image_name ?: "${UUID.randomUUID()}.png"
			saveSheetBitmap(context, saveName, bitmap)
			val values = ContentValues()
			values.put("game_key", gameKey)
			values.put("image_name", saveName)
			values.put("update_date_str", BaseDBHelper.calendarToString(Calendar.getInstance()))
			gameDB.write(values, gameIdx)
			// The save time is stored under the row index as a string key; getSavedSheetTime reads
			// it back.
			getSharedPreferences(context).edit().putLong(gameIdx.toString(), System.currentTimeMillis()).apply()
		}


		private fun getSharedPreferences(context: Context): SharedPreferences {
			// One preferences file, named after this companion's class, holds both the game-key
			// selections and the save times.
			return context.getSharedPreferences(this::class.java.name , Context.MODE_PRIVATE)
		}

		fun getSavedSheetTime(context: Context, gameIdx: Int): String
		{
			val timeMillis = getSharedPreferences(context).getLong(gameIdx.toString(), 0L)
			val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
			val calendar = Calendar.getInstance()
			calendar.timeInMillis = timeMillis
			var timeStr = sdf.format(calendar.time)
			// 0 is the default for an index never saved, so an empty string is returned in place
			// of the formatted epoch time.
			if(timeMillis == 0L)
			{
				timeStr = ""
			}
			return timeStr
		}

		private fun saveSheetBitmap(context: Context, name: String, bitmap: Bitmap)
		{
			context.openFileOutput(name, Context.MODE_PRIVATE).use {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
			}
		}

		fun resizeGameSheetJson(gameSheetJson: JSONObject, inSampleSize: Int): JSONObject
		{
			if(gameSheetJson.has("info")) {
				val info = gameSheetJson.getJSONObject("info")
				// The scale is divided by the sample size so it matches the smaller bitmap: 1.5
				// with inSampleSize 2 becomes 0.75. The object is changed in place. If "info" has
				// no sheet_scale, getDouble throws.
				info.put("sheet_scale",  info.getDouble("sheet_scale") / inSampleSize)
				gameSheetJson.put("info", info)
			}
			return gameSheetJson
		}

		private fun createGameSheetDataInShared(context: Context, gameKey: String): GameSheetData?
		{
			val gameIdx = getGameIdxInShared(context, gameKey)
			DB.getGameDB(context).findThemeColumns(gameIdx)?.let {
				// A row with a null idx is looked up again as -1.
				return createGameSheetData(context, it.idx ?: -1)
			}
			return null
		}

		fun currentGameSheet(context: Context, gameKey: String): GameSheetData
		{
			val gameIdx = getGameIdxInShared(context, gameKey)
			// When the factory has nothing for the index, a half-size default is built; it is not
			// put in defaultGameSheetMap.
			return GameFactory.instance.getObject(context, gameIdx)?:createDefaultGameSheetData(context, gameKey, 2)
		}

		fun getGameIdxInShared(context: Context, gameKey: String): Int
		{
			return getSharedPreferences(context).getInt(gameKey, -1)
		}

		fun saveGameSheetDataInShared(context: Context, gameKey: String, gameIdx: Int)
		{
			// Dropping the cached sheet first makes the next getGameSheetData rebuild from the new
			// index.
			removeGameSheetDataInShared(context, gameKey)
			getSharedPreferences(context).edit().putInt(gameKey, gameIdx).apply()
		}

		fun removeGameSheetDataInShared(context: Context, gameKey: String)
		{
			gameSheetMap.remove(gameKey)
			getSharedPreferences(context).edit().remove(gameKey).apply()
		}

		fun getGameSheetData(context: Context, gameKey: String): GameSheetData?
		{
			// Only non-null sheets are cached, so a present key always holds a usable sheet.
			val gameSheetData = if(gameSheetMap.containsKey(gameKey))
			{
				gameSheetMap[gameKey]
			}
			else
			{
				val gameSheetDataInShared = createGameSheetDataInShared(context, gameKey)
				if (gameSheetDataInShared != null) {
					gameSheetMap[gameKey] = gameSheetDataInShared
					gameSheetDataInShared
				}
				else
				{
					null
				}
			}

			if (gameSheetData != null) {
				return gameSheetData
			}

			// Defaults built here are full size (sample size 1).
			val defaultGameSheetData = defaultGameSheetMap[gameKey] ?: createDefaultGameSheetData(context, gameKey)
			defaultGameSheetMap[gameKey] = defaultGameSheetData
			return defaultGameSheetData
		}

		fun createDefaultGameSheetData(context: Context, gameKey: String, sampleSize: Int = 1): GameSheetData
		{
			val options = BitmapFactory.Options()
			options.inSampleSize = sampleSize
			var sheetImage = getSheetImage(context, gameKey, options)
			var sheetJson = getSheetJson(context, gameKey)

			if(sampleSize > 1)
			{
				sheetJson = resizeGameSheetJson(sheetJson, sampleSize)
			}

			return GameSheetData(sheetImage, sheetJson)
		}

		fun createGameSheetData(context: Context, gameIdx: Int, sampleSize: Int = 1): GameSheetData?
		{
			DB.getGameDB(context).findThemeColumns(gameIdx)?.let {
				val imageName = it.image_name
				val gameKey = it.game_key
				if(imageName != null && gameKey != null) {
					return createGameSheetData(context, imageName, gameKey, sampleSize)
				}
			}
			return null
		}

		fun createGameSheetData(context: Context, gameBitmapPath: String, gameKey: String, sampleSize: Int = 1): GameSheetData?
		{
			return createGameSheetData(context, gameBitmapPath, getSheetJson(context, gameKey), sampleSize)
		}

		fun createGameSheetData(context: Context, gameBitmapPath: String, gameJson: JSONObject, sampleSize: Int = 1): GameSheetData?
		{
			// openFileInput throws if the named file is missing; a bitmap that fails to decode
			// makes this return null.
			context.openFileInput(gameBitmapPath).let {
				val options = BitmapFactory.Options()
				options.inSampleSize = sampleSize
				val gameSheetBitmap = FileUtil.inputStreamToBitmap(it, options)
				if(gameSheetBitmap != null) {
					return createGameSheetData(gameSheetBitmap, resizeGameSheetJson(gameJson, sampleSize))
				}
			}
			return null
		}

		fun createGameSheetData(gameBitmap: Bitmap, gameJson: JSONObject): GameSheetData
		{
			return GameSheetData(gameBitmap, gameJson)
		}
	}
}
