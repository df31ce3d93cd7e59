/*
 * Tests the library tab ("Minha Lista") end to end: each test signs up a fresh user, writes that
 * user's Firestore documents, launches MainActivity and then waits for texts and clicks them. The
 * first test checks the continue-watching cards. The film card is opened, and the series card's
 * player loads a URL built from an admin PLAYER 1 template. The second checks how favorites and
 * history are grouped into sections, removal from history, and what the TV tab then shows. All
 * lookups match text by substring and wait up to 10 seconds.
 */
package com.zenravio.app

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J24 (progress ids "type_id": saved in CatalogTest, removed here) and J25. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2400dp")
class LibraryTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.setUp()
    /**
     * Closes the activity that launch() recorded last, so its listeners cannot react to the next
     * test's writes.
     */
    @After fun tearDown() = TestSupport.tearDown()

    /**
     * Counts every node whose text contains t, so "Sua lista" also counts "Sua lista ainda esta
     * vazia".
     */
    private fun n(t: String) = rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().size
    private fun seen(t: String) = rule.waitUntil(10_000) { n(t) > 0 }
    private fun gone(t: String) = rule.waitUntil(10_000) { n(t) == 0 }
    private fun click(t: String) { seen(t); rule.onNodeWithText(t).performClick() }
    /**
     * onNode needs exactly one match, so the matcher is narrowed to nodes inside the card whose
     * text holds title.
     */
    private fun inCard(m: SemanticsMatcher, title: String) = rule.onNode(m and hasAnyAncestor(hasText(title))).performClick()
    private fun user() = FirebaseFirestore.getInstance().collection("users").document(TestSupport.signUp())

    @Test fun continueWatchingResumesAndDeletes() {
        val u = user()
        // A premium flag with no expiresAt counts as premium, as PlayGateTest's premium test
        // shows.
        u.collection("subscription").document("current").set(mapOf("premium" to true))
        val w = u.collection("watchProgress")
        w.document("serie_2004").set(mapOf("tmdbId" to 2004, "type" to "serie", "season" to 2, "episode" to 1, "episodeName" to "Tempestade"))
        w.document("filme_1005").set(mapOf("tmdbId" to 1005, "type" to "filme", "title" to "Horizonte"))
        // An admin's PLAYER 1 template applies here too, before the catalog tab was ever opened.
        val p1 = FirebaseFirestore.getInstance().collection("player_providers").document("player1")
        p1.set(mapOf("template" to "t/{id}/{season}/{episode}"))
        try {
            val s = TestSupport.launch()
            click("Minha Lista")
            seen("Continuar filme")
            inCard(hasClickAction(), "Horizonte")
            gone("Continuar filme")
            click("T2:E1 Tempestade")
            gone("Minha Lista")
            // Template "t/{id}/{season}/{episode}" with tmdbId 2004, season 2 and episode 1 gives
            // "t/2004/2/1"; the list also proves there is exactly one WebView.
            assertEquals(listOf("t/2004/2/1"), activityWebViews(s).map { shadowOf(it).lastLoadedUrl })
        } finally { p1.delete() }
    }

    @Test fun libraryGroupsAndRecommendations() {
        val u = user()
        TestSupport.launch()
        click("Minha Lista")
        seen("Sua lista ainda esta vazia")
        fun add(c: String, id: String, type: String, title: String, list: String? = null) =
            u.collection(c).document(id).set(mapOf("type" to type, "title" to title, "url" to "v$id", "listName" to list))
        add("favorites", "filme_1", "filme", "Filme A")
        add("favorites", "later_filme_2", "filme", "Filme B", "Assistir depois")
        add("favorites", "anime_3", "anime", "Anime C")
        add("favorites", "canal_4", "canal", "Canal D")
        add("history", "filme_5", "filme", "Visto E")
        seen("Visto E")
        // Nine texts appear once each, and "Sua lista" zero times because the empty message is
        // gone once items exist; "Filme B" carries listName "Assistir depois", so it sits under
        // that section.
        assertEquals(List(9) { 1 } + 0, listOf("Assistir depois", "Filmes favoritos", "Series, animes e doramas", "Canais favoritos",
            "Assistidos recentemente", "Filme A", "Filme B", "Anime C", "Canal D", "Sua lista").map(::n))
        inCard(hasContentDescription("Remover"), "Visto E")
        gone("Visto E")
        // "Agora nao" dismisses the prompt that opening the channel shows before the test leaves
        // for the TV tab.
        click("Canal D"); click("Agora nao")
        click("TV")
        seen("Recomendados para voce")
        // Canal D stays visible on the TV tab while the removed history entry Visto E does not
        // come back.
        assertEquals(listOf(1, 0), listOf("Canal D", "Visto E").map(::n))
    }
}
