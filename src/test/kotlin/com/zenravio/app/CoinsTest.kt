/*
 * Checks coin earning from ads and the daily bonus, both through the UI and by calling
 * AuthViewModel directly. The UI tests expect a new user to start with 10 coins. run() seeds a
 * fresh user document with timestamps backdated by ago(), runs one action, then returns the coins,
 * one chosen field and the view model's error, so each rule case is a single Triple comparison.
 */
package com.zenravio.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J16, J17 and the reward and daily bonus rules. */
@RunWith(RobolectricTestRunner::class)
class CoinsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() = TestSupport.setUp()
    @After fun tearDown() = TestSupport.tearDown()

    private fun seen(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A timestamp s seconds before now.
     */
    private fun ago(s: Long) = Timestamp(Timestamp.now().seconds - s, 0)

    @Test fun earnCoinsWithAd() {
        TestSupport.signUp()
        val s = TestSupport.launch()
        seen("Ola, Ana")
        rule.onNodeWithText("Conta").performClick()
        // Each watch expects two WebViews loading the ads.url property; closing the ad destroys
        // exactly one of them.
        fun watch() {
            rule.onNodeWithText("Ganhar 5 moedas", substring = true).performClick()
            rule.waitForIdle()
            val webs = activityWebViews(s)
            assertEquals(List(2) { System.getProperty("ads.url") }, webs.map { shadowOf(it).lastLoadedUrl })
            rule.onNodeWithText("Fechar anuncio", substring = true).performClick()
            rule.waitForIdle()
            assertEquals(1, webs.count { shadowOf(it).wasDestroyCalled() })
        }
        watch()
        // 10 starting coins plus 5.
        seen("Saldo: 15 moedas")
        watch()
        // A second ad right away falls inside the cooldown.
        seen("Aguarde 3 minutos para ganhar mais moedas")
    }

    @Test fun dailyBonus() {
        TestSupport.signUp()
        TestSupport.launch()
        seen("Bonus diario")
        rule.onNodeWithText("Volte todos os dias e ganhe moedas").assertExists()
        rule.onNodeWithText("Resgatar").performClick()
        seen("Sequencia de 1 dias - ganhe +2 moedas")
        rule.onNodeWithText("Concluido").assertExists()
        // 10 plus the 2-coin bonus.
        rule.onNodeWithText("12 moedas").assertExists()
    }

    /** Seeds a fresh profile, runs [act]: coins, [field], error. */
    private fun run(vm: AuthViewModel, field: String, seed: Map<String, Any>, act: () -> Unit): Triple<Long?, Long?, String?> {
        val ref = FirebaseFirestore.getInstance().collection("users").document(TestSupport.signUp())
        // The seed is written and then idled so it lands before the action reads it.
        ref.update(seed)
        TestSupport.idle()
        act()
        TestSupport.idle()
        val d = ref.get().result
        return Triple(d.getLong("coins"), d.getLong(field), vm.state.value.error)
    }

    @Test fun rewardCooldownAndWindow() {
        // One view model serves all cases, while run signs up a fresh user each time.
        val vm = AuthViewModel(getApplicationContext())
        fun reward(last: Long, start: Long, earned: Long) =
            run(vm, "dailyEarned", mapOf("lastRewardAt" to ago(last), "rewardWindowStart" to ago(start), "dailyEarned" to earned)) { vm.creditReward("r") }
        // 170 s is under the 3-minute (180 s) cooldown: no coins, and dailyEarned stays 0.
        assertEquals(Triple(10L, 0L, "Aguarde 3 minutos para ganhar mais moedas"), reward(170, 100, 0))
        // 190 s passes the cooldown; the window began 86,000 s ago, under one day (86,400), so 45
        // + 5 = 50 and coins 15.
        assertEquals(Triple(15L, 50L, null), reward(190, 86_000, 45))
        // Already 50 in the same window: refused at the limit.
        assertEquals(Triple(10L, 50L, "Limite de 50 moedas atingido nesta janela"), reward(190, 86_000, 50))
        // The window began 86,500 s ago, past one day, so it resets and the earned count restarts
        // at 5.
        assertEquals(Triple(15L, 5L, null), reward(190, 86_500, 50))
    }

    @Test fun dailyStreakAnd24Hours() {
        val vm = AuthViewModel(getApplicationContext())
        fun claim(last: Long, streak: Long) = run(vm, "streak", mapOf("lastCheckIn" to ago(last), "streak" to streak)) { vm.claimDaily() }
        // 86,000 s is under 24 hours: refused, and the streak stays 3.
        assertEquals(Triple(10L, 3L, "O bonus diario ja foi resgatado"), claim(86_000, 3))
        // 87,000 s is past 24 hours: the streak goes 3 → 4 and +2 coins.
        assertEquals(Triple(12L, 4L, null), claim(87_000, 3))
        // About two days later the streak restarts at 1, still with +2 coins.
        assertEquals(Triple(12L, 1L, null), claim(173_000, 3))
    }
}
