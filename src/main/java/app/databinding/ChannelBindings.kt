/*
 * Holds the channel screen's message list, input field, send button and link preview.
 */
package app.databinding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coyoapp.wwinside.engage.android.R

class FragmentChannelBinding(val messageList: RecyclerView, val messageInput: EditText, val sendButton: View, val linkPreview: TextView) {
  companion object {
    /**
     * Looks up each of the four views by its id under the given root view.
     */
    fun bind(view: View) = FragmentChannelBinding(
      view.findViewById(R.id.messageList), view.findViewById(R.id.messageInput), view.findViewById(R.id.sendButton), view.findViewById(R.id.linkPreview)
    )
  }
}
