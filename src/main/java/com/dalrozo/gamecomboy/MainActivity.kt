/*
 * Shows a scrollable list of games, each row with a painted thumbnail plus theme and play buttons.
 * On every resume, updateView rebuilds the list from gameList: it looks up each key's saved index,
 * fetches that game's sheet from GameThumbFactory or makes a default one, and wraps it in a
 * thumbnail item. onCreate must install the adapter before onResume runs updateView, which it does
 * because the lifecycle calls onCreate first.
 */
package com.dalrozo.gamecomboy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.dalrozo.gamecomboy.components.PainterView
import com.dalrozo.gamecomboy.databinding.ActivityMainBinding
import com.dalrozo.gamecomboy.games.GameManager
import com.dalrozo.gamecomboy.games.GameScene
import com.dalrozo.gamecomboy.games.GameThumbBuilder
import com.dalrozo.gamecomboy.games.GameThumbFactory
import com.dalrozo.gamecomboy.sheet_datas.SheetController

class MainActivity : BaseActivity() {
    lateinit var binding: ActivityMainBinding

    lateinit var adapter: ThumbAdapter<GameScene>

    /**
     * Row order follows this array, and the theme button indexes it by row position, so items must
     * be added in this same order.
     */
    var gameList: Array<String> = GameManager.gameList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        adapter = object : ThumbAdapter<GameScene>(this) {
            override fun getView(position: Int, v: View?, parent: ViewGroup): View {

                var convertView = v

                // Inflates only when no recycled row view is supplied; recycled rows get fresh
                // listeners and thumbnail below.
                if (convertView == null) {
                    convertView = this@MainActivity.layoutInflater.inflate(R.layout.adapter_game, parent, false)
                }
                val item = getItem(position)

                loadThumb(item, convertView.findViewById<PainterView>(R.id.pvGame))

                convertView.findViewById<ImageView>(R.id.ivTheme)?.let {
                    it.setOnClickListener {
                        val intent = Intent(context, ThemeActivity::class.java)
                        intent.putExtra(ThemeActivity.KEY_GAME, gameList[position])
                        startActivity(intent)
                    }
                }

                convertView.findViewById<ImageView>(R.id.ivPlay)?.let {
                    it.setOnClickListener {
                        val intent = Intent(context, DinoActivity::class.java)
                        // If getItem returns null, the extra is null.
                        intent.putExtra(BaseGamePlayActivity.KEY_GAME, item?.getGameKey())
                        startActivity(intent)
                    }
                }

                return convertView
            }
        }

        binding.lvGames.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }

    fun updateView() {
        // Clearing first keeps repeated resumes from appending duplicate rows.
        adapter.clear()

        for (gameKey in gameList) {
            val gameIdx: Int = SheetController.getGameIdxInShared(this@MainActivity, gameKey)
            var gameSheet = GameThumbFactory.instance.getObject(this@MainActivity, gameIdx)
            // With no sheet for this index, the row falls back to default sheet data for the key.
            if (gameSheet == null) {
                gameSheet = SheetController.createDefaultGameSheetData(this@MainActivity, gameKey, 2)
            }

            var item = GameThumbBuilder(this@MainActivity, gameKey)
                .gameSheet(gameSheet)
                .build()

            adapter.add(item)
        }
    }
}
