/*
 * Builds the launcher activity under Robolectric, renders its view tree as text and checks that
 * the serverUrl view appears in it.
 */
package app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import auth.AuthActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The start: the launcher activity opens on the stand-in server; prints what the first screen shows. */
class StartTest : AppTest() {
    /**
     * Gives one line per view, indented two spaces per level: the class name, then " #" and the
     * id's entry name when the id is positive, then a TextView's quoted text and hint.
     */
    private fun tree(v: View, indent: String = ""): String =
        indent + v.javaClass.simpleName + (if (v.id > 0) " #" + v.resources.getResourceEntryName(v.id) else "") +
            ((v as? TextView)?.let { " \"${it.text}${it.hint?.let { h -> "\" hint \"$h" } ?: ""}\"" } ?: "") + "\n" +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).joinToString("") { tree(g.getChildAt(it), "$indent  ") } } ?: "")

    @Test fun launcherShowsServerUrlScreen() {
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        val screen = tree(activity.findViewById(android.R.id.content))
        println(screen)
        assertTrue(screen, screen.contains("serverUrl"))
    }
}
