package com.zenravio.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.Timestamp
import com.zenravio.stubs.StandIns
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The WebViews the activity shows, in view-tree order. */
internal fun activityWebViews(s: ActivityScenario<MainActivity>): List<WebView> {
    fun all(v: View): List<WebView> = if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } }.orEmpty()
    var r = emptyList<WebView>()
    s.onActivity { r = all(it.window.decorView) }
    return r
}

/** Shared steps of the tests: the stand-in servers, the main looper, and signed-in users. */
object TestSupport {
    private val started by lazy { StandIns.startAll() }
    private var last: ActivityScenario<MainActivity>? = null

    /** Starts the stand-in servers once and signs out whoever a previous test left signed in. */
    fun setUp() {
        started
        // Lifecycle keeps the first Application in a static factory, and each Robolectric test has
        // its own: without this, ViewModels would use an earlier test's files.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        FirebaseAuth.getInstance().signOut()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("condition not met in $timeoutMs ms")
    }

    /** Creates an account with its profile (as registration writes it) and leaves it signed in. */
    fun signUp(name: String = "Ana", coins: Long = 10): String = runBlocking {
        val email = "u${UUID.randomUUID().toString().take(8)}@teste.com"
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "senha1234").await().user!!.uid
        FirebaseFirestore.getInstance().collection("users").document(uid).set(
            mapOf("name" to name, "email" to email, "coins" to coins, "dailyEarned" to 0L, "streak" to 0L,
                "lastCheckIn" to Timestamp(0, 0), "rewardWindowStart" to Timestamp.now(), "lastRewardAt" to Timestamp(0, 0))
        ).await()
        idle()
        uid
    }

    /** Closes the activity the test launched last, so nothing of it runs into the next test. */
    fun tearDown() {
        last?.close()
        idle()
        last = null
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { last = it }
}
