package com.dalrozo.gamecomboy.games

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.dalrozo.gamecomboy.sheet_datas.GameSheetData
import com.dalrozo.gamecomboy.sheet_datas.SheetController
import com.dalrozo.gamecomboy.utils.FileUtil

import org.json.JSONObject

open class GameSceneBuilder(
    var context: Context,
    var gameKey: String
) {

    private var gameSheetData: GameSheetData? = null

    /**
     * Returns null when the key has no scene. Without a sheet set here, the scene loads its own
     * default sheet on first use.
     */
    fun build(): GameScene?{
        return getGameKeyToScene(gameKey)?.also { gameScene ->
            gameSheetData?.also {
                gameScene.applyGameSheetData(it)
            }
        }
    }

    /**
     * Subclasses override this to pick which scene factory the key goes to.
     */
    open fun getGameKeyToScene(gameKey: String): GameScene? {
        return GameManager.createGameScene(context, gameKey)
    }

    /**
     * Each gameSheet call replaces the previous one, so the last call wins.
     */
    fun gameSheet(gameSheetData : GameSheetData): GameSceneBuilder{
        this.gameSheetData = gameSheetData
        return this
    }

    /**
     * 해당 게임의 기본 시트 데이터를 설정합니다.
     */
    fun defaultGameSheet(sampleSize : Int = 1): GameSceneBuilder{
        val getOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        }
        // When no sheet image is found, the builder keeps whatever sheet was set before.
        SheetController.getSheetImage(context, gameKey, getOptions)?.also {  gameSheetBitmap->
            gameSheet(gameSheetBitmap, getSheetJson(sampleSize))
        }
        return this
    }

    /**
     * Index를 이용하여, 저장된 시트를 로드합니다.
     *
     * @param gameIdx 저장된 시트의 인덱스
     * @param sampleSize 이미지를 샘플링하여 리사이즈합니다.
     */
    fun gameSheet(gameIdx: Int, sampleSize: Int = 1): GameSceneBuilder {
        gameSheetData = SheetController.createGameSheetData(
            context,
            gameIdx,
            sampleSize
        )
        return this
    }

    /**
     * 이미지 이름을 입력받아서 GameSheetData를 생성합니다.
     * @param imageName 이미지 이름
     * @param sampleSize 이미지를 샘플링하여 리사이즈합니다.
     */
    fun gameSheet(imageName: String, sampleSize: Int = 1): GameSceneBuilder {
        gameSheetData = SheetController.createGameSheetData(context, imageName, SheetController.getSheetJson(context, gameKey), sampleSize)
        return this
    }

    /**
     * 받아들인 이미지, 및 Json 데이터를 통해 GameSheetData를 생성합니다.
     */
    fun gameSheet(gameBitmap: Bitmap, gameJson: JSONObject): GameSceneBuilder {
        gameSheetData = SheetController.createGameSheetData(gameBitmap, gameJson)
        return this
    }

    /**
     * 게임 Json 데이터를 가져옵니다.
     * @param sampleSize 1보다 크면 해당 비율로 리사이즈된 Json 데이터를 반환합니다.
     */
    private fun getSheetJson(sampleSize: Int=1): JSONObject {
        val gameJson = SheetController.getSheetJson(context, gameKey)
        // A sampleSize of 1 or less returns the JSON unchanged.
        if (sampleSize > 1){
            return SheetController.resizeGameSheetJson(gameJson, sampleSize)
        }
        return gameJson
    }

    /**
     * 파일 이름으로 이미지를 로드합니다.
     */
    private fun loadGameBitmap(context: Context, bitmapName: String?, sampleSize: Int = 1): Bitmap?{
        // Returns null for a null name or a failed decode. openFileInput reads app-private files.
        bitmapName?.also { name->
            val stream = context.openFileInput(name)
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
            }
            val bitmap = FileUtil.inputStreamToBitmap(stream, options)
            bitmap?.also { return it }
        }
        return null
    }

}
