/*
 * Holds two tap handlers: a settings row that shows an option's title and dispatches taps, and a
 * dialog listing the actions for one timeline item. The dialog is set up through its own show()
 * overload, which stores the target, the delete permission and the callback before showing.
 * onCreateDialog then builds one or two entries from those values.
 */
package app.ui.clicks

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import actions.TimelineItemTarget
import com.coyoapp.wwinside.engage.android.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import settings.SettingsOption

class SettingsOptionViewHolder(view: TextView, val listener: Listener) : RecyclerView.ViewHolder(view) {
    fun interface Listener { fun onOptionSelected(option: SettingsOption) }

    fun bind(option: SettingsOption?) {
        (itemView as TextView).text = option?.let { itemView.context.getString(it.title) }
        itemView.setOnClickListener(ClickDispatcher(option, this))
    }
}

/** The actions of one timeline item: (un)subscribe, and delete where allowed. */
class TimelineItemActionsSheet : DialogFragment() {
    interface Callback {
        fun onToggleSubscription(target: TimelineItemTarget)
        fun onDelete(target: TimelineItemTarget)
    }

    /**
     * Set only by the show() overload below, and onCreateDialog reads them, so the dialog must be
     * shown through that overload.
     */
    private lateinit var target: TimelineItemTarget
    private lateinit var callback: Callback
    private var canDelete = false

    fun show(manager: FragmentManager, target: TimelineItemTarget, canDelete: Boolean, callback: Callback) {
        this.target = target
        this.canDelete = canDelete
        this.callback = callback
        show(manager, "timeline_item_actions")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = listOf(R.string.timeline_item_toggle_subscription, R.string.timeline_item_delete)
            .take(if (canDelete) 2 else 1).map { getString(it) }.toTypedArray()
        return MaterialAlertDialogBuilder(requireContext()).setItems(items) { _, which ->
            if (which == 0) callback.onToggleSubscription(target) else callback.onDelete(target)
        }.create()
    }
}
