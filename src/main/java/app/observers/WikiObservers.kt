/*
 * Holds two small bridges from LiveData and clicks to views: one writes each value into a
 * TextView, the other passes an article tap to the holder's wiki listener.
 */
package app.observers

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.wiki.WikiArticleAdapter
import com.coyoapp.messenger.android.io.persistence.data.WikiArticle

class TextObserver(private val textView: TextView) : Observer<String?> {
    override fun onChanged(value: String?) {
        textView.text = value
    }
}

class ArticleClickListener(private val holder: WikiArticleAdapter.ArticleViewHolder, private val article: WikiArticle) :
    View.OnClickListener {
    override fun onClick(v: View?) = holder.onClickWiki.onArticleSelected(article)
}
