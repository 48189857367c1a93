package language

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.clicks.ClickDispatcher
import com.coyoapp.messenger.android.io.model.receive.LanguagesResponse

fun interface LanguageClickListener { fun onLanguageClicked(language: LanguagesResponse) }

class LanguageViewHolder(view: TextView, val listener: LanguageClickListener) : RecyclerView.ViewHolder(view) {
    fun bind(language: LanguagesResponse) {
        (itemView as TextView).text = language.name
        itemView.setOnClickListener(ClickDispatcher(this, language))
    }
}
