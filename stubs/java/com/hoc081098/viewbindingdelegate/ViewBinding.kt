// Stands in for com.hoc081098:viewbinding-delegate (not served): Fragment.viewBinding(bind), one binding per view.
package com.hoc081098.viewbindingdelegate

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <T : Any> Fragment.viewBinding(bind: (View) -> T) = object : ReadOnlyProperty<Fragment, T> {
    private var view: View? = null
    private lateinit var binding: T

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val current = thisRef.requireView()
        if (current !== view) {
            view = current
            binding = bind(current)
        }
        return binding
    }
}
