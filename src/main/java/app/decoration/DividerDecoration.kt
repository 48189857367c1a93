/*
 * Draws a divider between the items of a vertical RecyclerView list.
 */
package app.decoration

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

class DividerDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
