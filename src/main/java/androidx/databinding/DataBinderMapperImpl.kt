/*
 * Registers one mapper that turns the root view of either of the app's two bound layouts into its
 * binding, while every other lookup answers empty.
 */
package androidx.databinding

import android.view.View
import com.dalrozo.gamecomboy.R
import com.dalrozo.gamecomboy.databinding.ActivityMainBinding
import com.dalrozo.gamecomboy.databinding.ActivityThemeBinding

/**
 * The mapper DataBindingUtil creates: it maps the app's bound layouts to their bindings.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        // Added in init, so the merged mapper holds this one from construction on.
        addMapper(object : DataBinderMapper() {
            override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
                // An unknown layout id gives null, so another mapper may answer.
                return when (layoutId) {
                    R.layout.activity_main -> ActivityMainBinding(view)
                    R.layout.activity_theme -> ActivityThemeBinding(view)
                    else -> null
                }
            }

            // Layouts bound from several root views are not mapped, so this is always null.
            override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

            // No tag maps to a layout; every tag gives 0.
            override fun getLayoutId(tag: String?) = 0

            override fun convertBrIdToString(localId: Int): String? = null
        })
    }
}
