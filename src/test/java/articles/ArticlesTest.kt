/*
 * Exercises the article use cases over ArticlesRepository against a ChatServer seeded with
 * articles a1, a2 and a3 in categories c1 and c2. The tests cover fetching and observing, paging
 * from the device, refreshing one article, lookup by id and slug, search, sections by locale,
 * locale refresh, and sync with deletion. Use cases return an untyped Result, so the article and
 * articles helpers cast its value. The companion builds the server's JSON and is also used by
 * ArticlesActivityTest.
 */
package articles

import app.repository.SettingsRepository
import app.result.Result
import articles.repository.ArticlesRepository
import articles.usecase.ArticleFetchUseCase
import articles.usecase.ArticleFlowUseCase
import articles.usecase.ArticleLocaleUseCase
import articles.usecase.ArticleLookupUseCase
import articles.usecase.ArticleSearchUseCase
import articles.usecase.ArticleSectionUseCase
import articles.usecase.ArticleStreamsUseCase
import articles.usecase.ArticleSyncUseCase
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.models.SalesIQArticle
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ChatServer
import start.Host

@RunWith(RobolectricTestRunner::class)
class ArticlesTest {
    private val server = ChatServer("articles-secret")
    private lateinit var repository: ArticlesRepository

    @Before
    fun start() {
        Host.start(server)
        // Only a1 is given a view count, 5. The modified times 3, 2 and 1 differ for each article.
        server.articles().putArticle(article("a1", "Paying online", "c1", 3, "<p>Pay with a card.</p>", viewed = 5))
        server.articles().putArticle(article("a2", "Refunds", "c1", 2, "<p>Ask within 30 days.</p>"))
        server.articles().putArticle(article("a3", "Shipping", "c2", 1, "<p>Two days.</p>"))
        repository = ArticlesRepository.getInstance()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun fetchesAndObservesArticles() = runBlocking {
        val fetched = articles(ArticleFetchUseCase(repository).fetchAll())
        // Fetched in the order a1, a2, a3. The creator comes from the builder and is Ann for every
        // article.
        assertEquals(listOf("a1", "a2", "a3"), fetched.map { it.id })
        assertEquals(5, fetched[0].viewCount)
        assertEquals("Ann", fetched[0].creatorName)

        val observed = ArticleFlowUseCase(repository).observeAll().first()
        assertEquals(listOf("Paying online", "Refunds", "Shipping"), observed.map { it.title })
        // Items in the observed list carry no content.
        assertNull(observed[0].content)
        // The relative image_url "/images/ann.png" is joined to baseUrl. For example, a baseUrl
        // ending in a slash gives baseUrl + "images/ann.png".
        assertEquals(SettingsRepository.getInstance().baseUrl + "images/ann.png", observed[0].creator?.imageUrl)
    }

    @Test
    fun loadsAPageFromTheDeviceOnceItHoldsItWhole() = runBlocking {
        val flow = ArticleFlowUseCase(repository)
        // The arguments are offset then count: offset 0 with count 2 gives a1 and a2, and offset 2
        // gives the remaining a3.
        assertEquals(listOf("a1", "a2"), articles(flow.loadPage(null, "en", null, 0, 2)).map { it.id })
        assertEquals(listOf("a3"), articles(flow.loadPage(null, "en", null, 2, 2)).map { it.id })

        // The server changes a1's title. loadPage still returns the stored title, and only
        // fetchPage with true brings the new one.
        server.articles().putArticle(article("a1", "Paying by card", "c1", 3, "<p>Pay with a card.</p>"))
        assertEquals("Paying online", articles(flow.loadPage(null, "en", null, 0, 2))[0].title)
        assertEquals("Paying by card", articles(flow.fetchPage(null, "en", null, 0, 2, true))[0].title)
    }

    @Test
    fun fetchesAndRefreshesOneArticle() = runBlocking {
        val flow = ArticleFlowUseCase(repository)
        // Fetching a1 also puts it in the viewed stream, checked next.
        assertEquals("<p>Pay with a card.</p>", article(flow.fetchArticle("a1", false)).content)
        assertEquals(listOf("a1"), ArticleStreamsUseCase(repository).observeViewed().first().map { it.id })

        // The modified time goes from 3 to 4. fetchArticle with false keeps the stored content,
        // while refreshArticle with true updates what observeArticle emits.
        server.articles().putArticle(article("a1", "Paying online", "c1", 4, "<p>Pay by card or transfer.</p>"))
        assertEquals("<p>Pay with a card.</p>", article(flow.fetchArticle("a1", false)).content)
        flow.refreshArticle("a1", true)
        assertEquals("<p>Pay by card or transfer.</p>", flow.observeArticle("a1").first()?.content)
    }

    @Test
    fun looksArticlesUpByIdAndBySlug() = runBlocking {
        val lookup = ArticleLookupUseCase(repository)
        assertEquals("Refunds", article(lookup.findArticle("a2")).title)
        // The builder makes the slug by lowercasing the title and turning spaces into hyphens, so
        // "Paying online" becomes paying-online.
        assertEquals("a1", article(lookup.findArticleBySlug("paying-online")).id)

        val missing = lookup.findArticle("a9")
        assertFalse(missing.isSuccess)
        // An unknown id fails with code 1019.
        assertEquals(1019, missing.getFailure()?.code)
    }

    @Test
    fun searchFindsMatchesOrNothing() = runBlocking {
        val search = ArticleSearchUseCase(repository)
        assertEquals(listOf("a2"), articles(search.search("en", "refund", null)).map { it.id })
        // No match gives an empty list, not a failure.
        assertEquals(emptyList<SalesIQArticle>(), articles(search.search("en", "parcel tracking", null)))
    }

    @Test
    fun fetchesASectionNamedInTheLocale() = runBlocking {
        // s1 is top level. c1 and c2 sit under s1 with order 2 and 1. c3 sits under s2, so it is
        // outside the section.
        server.articles().putCategory(category("s1", null, 1, "Buying", "Achats"))
        server.articles().putCategory(category("c1", "s1", 2, "Payments", "Paiements"))
        server.articles().putCategory(category("c2", "s1", 1, "Delivery", "Livraison"))
        server.articles().putCategory(category("c3", "s2", 1, "Other", "Autre"))

        val sections = ArticleSectionUseCase(repository)
        @Suppress("UNCHECKED_CAST")
        val categories = sections.fetchSection("s1", "fr", true).getValueOrNull() as List<SalesIQResource.Category>
        // s1's children come sorted by order, c2 (1) before c1 (2), and are named in French.
        assertEquals(listOf("Livraison", "Paiements"), categories.map { it.name })
        // Stored in French, the section asked for in English is fetched again.
        @Suppress("UNCHECKED_CAST")
        val english = sections.fetchSection("s1", "en", false).getValueOrNull() as List<SalesIQResource.Category>
        assertEquals(listOf("Delivery", "Payments"), english.map { it.name })
        // An unknown section also fails with 1019.
        assertEquals(1019, sections.fetchSection("s9", "fr", true).getFailure()?.code)
    }

    @Test
    fun getsAndRefreshesTheLocale() = runBlocking {
        // a1 is put again with language fr, while refresh with "en" still returns the English
        // title.
        server.articles().putArticle(article("a1", "Payer en ligne", "c1", 3, "<p>Payez par carte.</p>", language = "fr"))
        val locale = ArticleLocaleUseCase(repository)
        assertEquals("Paying online", article(locale.refresh("a1", "en", true)).title)
        // Before a fr refresh, the device has nothing for a1 in French.
        assertNull(locale.getArticle("a1", "fr", null).first())

        assertEquals("Payer en ligne", article(locale.refresh("a1", "fr", true)).title)
        assertEquals("<p>Payez par carte.</p>", locale.getArticle("a1", "fr", null).first()?.content)
        // A locale with no version of the article fails with 18009.
        assertEquals(18009, locale.refresh("a1", "de", true).getFailure()?.code)
    }

    @Test
    fun syncsAndDeletesArticles() = runBlocking {
        val sync = ArticleSyncUseCase(repository)
        val flow = ArticleFlowUseCase(repository)
        sync.syncArticles()
        assertEquals(3, flow.observeAll().first().size)

        server.articles().removeArticle("a3")
        // Syncing only c2, where a3 lived, drops a3 locally once it is gone from the server.
        sync.syncArticles(sectionId = "c2")
        assertEquals(listOf("a1", "a2"), flow.observeAll().first().map { it.id })

        // deleteArticle answers true and removes a1 from the observed list.
        assertEquals(true, sync.deleteArticle("a1").getValueOrNull())
        assertEquals(listOf("a2"), flow.observeAll().first().map { it.id })
    }

    private fun article(result: Result) = result.getValueOrNull() as SalesIQArticle

    @Suppress("UNCHECKED_CAST")
    private fun articles(result: Result) = result.getValueOrNull() as List<SalesIQArticle>

    companion object {
        // Builds one article as the server serves it. The category name equals its id, modified
        // becomes modified_time, and the slug comes from the title. Values go into the JSON text
        // as they are, so they must contain no quotes or backslashes.
        fun article(id: String, title: String, categoryId: String, modified: Long, content: String, viewed: Int = 0, language: String = "en"): JsonObject =
            JsonParser.parseString(
                """{"id":"$id","title":"$title","category":{"id":"$categoryId","name":"$categoryId"},"enabled":true,
                "slug":"${title.lowercase().replace(' ', '-')}","department_id":"d1","language":{"id":"$language","code":"$language"},
                "creator":{"id":"u1","name":"Ann","image_url":"/images/ann.png"},"modifier":{"id":"u2","name":"Bob"},
                "created_time":1,"modified_time":$modified,"stats":{"viewed":$viewed,"liked":0,"disliked":0},"content":"$content"}"""
            ).asJsonObject

        // A null parent becomes JSON null, otherwise a quoted id. Names are given in en and fr
        // under the keys "1" and "2".
        fun category(id: String, parent: String?, order: Int, en: String, fr: String): JsonObject =
            JsonParser.parseString(
                """{"id":"$id","parent_category_id":${parent?.let { "\"$it\"" }},"order":$order,"enabled":true,
                "name_translations":{"1":{"language_code":"en","name":"$en"},"2":{"language_code":"fr","name":"$fr"}}}"""
            ).asJsonObject
    }
}
