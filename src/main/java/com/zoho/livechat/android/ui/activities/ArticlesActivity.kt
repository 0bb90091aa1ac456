/*
 * Shows one article, chosen by the "article_id" extra. onCreate binds the three text views, then a
 * coroutine tied to the activity's lifecycle fetches the article through ArticleFlowUseCase. On
 * success the status line is hidden and the title and HTML content are filled in; otherwise the
 * status line shows the failure text.
 */
package com.zoho.livechat.android.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import app.ui.LiveChatActivity
import articles.repository.ArticlesRepository
import articles.usecase.ArticleFlowUseCase
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQArticle
import kotlinx.coroutines.launch

/**
 * The article screen, opened with the "article_id" extra (a message card's article): it shows the
 * article's title and content as the use case fetches it, or that it could not be loaded.
 */
class ArticlesActivity : LiveChatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.article_activity)
        setTitle(R.string.article_screen_title)
        val titleView = findViewById<TextView>(R.id.article_screen_title)
        val contentView = findViewById<TextView>(R.id.article_screen_content)
        val statusView = findViewById<TextView>(R.id.article_screen_status)

        // A missing extra leaves this null, and it is passed on unchanged.
        val articleId = intent.getStringExtra("article_id")
        val articles = ArticleFlowUseCase(ArticlesRepository.getInstance())
        lifecycleScope.launch {
            // A failed result, or a value that is not a SalesIQArticle, both become null and take
            // the failure branch.
            val article = articles.fetchArticle(articleId, false).getValueOrNull() as? SalesIQArticle
            if (article == null) {
                statusView.setText(R.string.article_load_failed)
                return@launch
            }
            statusView.visibility = View.GONE
            title = article.title
            titleView.text = article.title
            // Null content renders as empty text. Compact mode separates block elements with
            // single line breaks.
            contentView.text = HtmlCompat.fromHtml(article.content.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
    }
}
