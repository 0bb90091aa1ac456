/*
 * Keeps articles and categories in two SQLite tables behind one open helper. Every public method
 * is @Synchronized on the instance, so reads and writes from different threads run one at a time.
 * A method that changes rows increments changeCount, whose read-only view lets observers know when
 * to reload. Private cursor and ContentValues helpers map each column to an entity field and back,
 * with SQL NULL read as null and booleans stored as integers.
 */
package articles.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleCategoryEntity
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The stored articles and categories (SQLite). Every write bumps [changes], which the observed
 * flows follow.
 */
internal class ArticlesLocalDataSource(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Starts at 0 and only counts up. Collectors of a StateFlow see the latest value, so several
     * quick bumps may reach them as one change.
     */
    private val changeCount = MutableStateFlow(0L)
    /**
     * Only a read-only view is exposed, so changeCount can be bumped only from inside this class.
     */
    val changes: StateFlow<Long> get() = changeCount

    /**
     * Runs only when the database file is first created. In both tables id is the primary key,
     * which is what CONFLICT_REPLACE matches on.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $ARTICLES (id TEXT PRIMARY KEY, category_id TEXT, category_name TEXT, title TEXT, " +
                "titles TEXT, type TEXT, enabled INTEGER, channels TEXT, creator TEXT, modifier TEXT, department_id TEXT, " +
                "language TEXT, created_time INTEGER, modified_time INTEGER, public_url TEXT, published_title TEXT, " +
                "stats TEXT, content TEXT, rated_type TEXT, read_time INTEGER)"
        )
        // The sort_order column is what categories() orders by.
        db.execSQL(
            "CREATE TABLE $CATEGORIES (id TEXT PRIMARY KEY, name TEXT, articles_count INTEGER, " +
                "articles_modified_time INTEGER, children_count INTEGER, department_id TEXT, enabled INTEGER, " +
                "sort_order INTEGER, parent_category_id TEXT, language TEXT)"
        )
    }

    /**
     * Runs only when DATABASE_VERSION rises above the stored version. It leaves existing tables as
     * they are, so columns added to onCreate appear only in newly created databases.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Returns every row in SQLite's own order, as no ORDER BY is given. The sequence ends at the
     * first failed moveToNext, and use closes the cursor.
     */
    @Synchronized
    fun articles(): List<ArticleEntity> =
        readableDatabase.query(ARTICLES, null, null, null, null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toArticle() else null }.toList()
        }

    /**
     * id is the primary key, so at most one row can match.
     */
    @Synchronized
    fun article(id: String): ArticleEntity? =
        readableDatabase.query(ARTICLES, null, "id = ?", arrayOf(id), null, null, null).use { cursor ->
            if (cursor.moveToFirst()) cursor.toArticle() else null
        }

    /**
     * Stores the articles; what only this device knows (rating, read time) is kept, and so is the
     * content when the new copy comes without it (lists leave it out).
     */
    @Synchronized
    fun upsertArticles(entities: List<ArticleEntity>) {
        // The stored row is read through article() before each replace. The nested @Synchronized
        // call is allowed because the same thread already holds the lock.
        val db = writableDatabase
        // The whole batch commits together; if any insert throws, none of it is kept.
        db.beginTransaction()
        try {
            entities.forEach { entity ->
                val stored = article(entity.id)
                // A null in the new copy keeps the stored value; a non-null value overrides it.
                // Example: stored content "A" with readTime 5, new copy with null content, null
                // readTime and ratedType "liked" gives content "A", readTime 5, ratedType "liked".
                // A null can therefore never clear these three fields.
                val merged = entity.copy(
                    content = entity.content ?: stored?.content,
                    ratedType = entity.ratedType ?: stored?.ratedType,
                    readTime = entity.readTime ?: stored?.readTime
                )
                // REPLACE deletes any row with the same id and inserts the merged one.
                db.insertWithOnConflict(ARTICLES, null, merged.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            // If setTransactionSuccessful was never reached, ending the transaction rolls it back.
            db.endTransaction()
        }
        // Runs only after a commit, since an exception leaves the method first. It also runs for
        // an empty list.
        changeCount.value++
    }

    @Synchronized
    fun markRead(id: String, time: Long) {
        val values = ContentValues().apply { put("read_time", time) }
        // An unknown id updates no rows, so observers are not bumped.
        if (writableDatabase.update(ARTICLES, values, "id = ?", arrayOf(id)) > 0) changeCount.value++
    }

    @Synchronized
    fun deleteArticles(ids: Collection<String>): Int {
        // Each id is deleted on its own, without a transaction. A repeated id counts once, because
        // its second delete finds no row. An empty collection returns 0 and does not bump.
        val deleted = ids.sumOf { writableDatabase.delete(ARTICLES, "id = ?", arrayOf(it)) }
        if (deleted > 0) changeCount.value++
        return deleted
    }

    @Synchronized
    fun categories(): List<ArticleCategoryEntity> =
        readableDatabase.query(CATEGORIES, null, null, null, null, null, "sort_order").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toCategory() else null }.toList()
        }

    @Synchronized
    fun upsertCategories(entities: List<ArticleCategoryEntity>) {
        // Each insert commits on its own, and the count is bumped even when the list is empty.
        entities.forEach { writableDatabase.insertWithOnConflict(CATEGORIES, null, it.toValues(), SQLiteDatabase.CONFLICT_REPLACE) }
        changeCount.value++
    }

    /**
     * getColumnIndexOrThrow throws when the column is missing, so these helpers depend on the
     * column names in onCreate.
     */
    private fun Cursor.text(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }
    private fun Cursor.long(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
    /**
     * Narrows with toInt, so a stored value beyond Int range wraps around.
     */
    private fun Cursor.int(column: String): Int? = long(column)?.toInt()

    /**
     * enabled is true for any nonzero integer and null when the column is NULL. id is read with
     * !!, so a row whose id is NULL throws here.
     */
    private fun Cursor.toArticle() = ArticleEntity(
        id = text("id")!!,
        categoryId = text("category_id"),
        categoryName = text("category_name"),
        title = text("title"),
        titles = text("titles"),
        type = text("type"),
        enabled = long("enabled")?.let { it != 0L },
        channels = text("channels"),
        creator = text("creator"),
        modifier = text("modifier"),
        departmentId = text("department_id"),
        language = text("language"),
        createdTime = long("created_time"),
        modifiedTime = long("modified_time"),
        publicUrl = text("public_url"),
        publishedTitle = text("published_title"),
        stats = text("stats"),
        content = text("content"),
        ratedType = text("rated_type"),
        readTime = long("read_time")
    )

    /**
     * Keys must match the column names in onCreate. ContentValues stores a Boolean as 1 or 0 and a
     * null as NULL.
     */
    private fun ArticleEntity.toValues() = ContentValues().apply {
        put("id", id)
        put("category_id", categoryId)
        put("category_name", categoryName)
        put("title", title)
        put("titles", titles)
        put("type", type)
        put("enabled", enabled)
        put("channels", channels)
        put("creator", creator)
        put("modifier", modifier)
        put("department_id", departmentId)
        put("language", language)
        put("created_time", createdTime)
        put("modified_time", modifiedTime)
        put("public_url", publicUrl)
        put("published_title", publishedTitle)
        put("stats", stats)
        put("content", content)
        put("rated_type", ratedType)
        put("read_time", readTime)
    }

    /**
     * The entity's order field is read from the sort_order column.
     */
    private fun Cursor.toCategory() = ArticleCategoryEntity(
        id = text("id")!!,
        name = text("name"),
        articlesCount = int("articles_count"),
        articlesModifiedTime = long("articles_modified_time"),
        childrenCount = int("children_count"),
        departmentId = text("department_id"),
        enabled = long("enabled")?.let { it != 0L },
        order = int("sort_order"),
        parentCategoryId = text("parent_category_id"),
        language = text("language")
    )

    private fun ArticleCategoryEntity.toValues() = ContentValues().apply {
        put("id", id)
        put("name", name)
        put("articles_count", articlesCount)
        put("articles_modified_time", articlesModifiedTime)
        put("children_count", childrenCount)
        put("department_id", departmentId)
        put("enabled", enabled)
        put("sort_order", order)
        put("parent_category_id", parentCategoryId)
        put("language", language)
    }

    /**
     * DATABASE_VERSION is what SQLiteOpenHelper compares against the stored version to decide
     * whether onUpgrade runs.
     */
    companion object {
        private const val DATABASE_NAME = "siq_articles.db"
        private const val DATABASE_VERSION = 1
        private const val ARTICLES = "articles"
        private const val CATEGORIES = "article_categories"
    }
}
