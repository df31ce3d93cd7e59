package com.zenravio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start command (build/start.sh): stand-ins up, MainActivity launched, its screen printed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        TestSupport.setUp()
        // matches() must cover the whole key, so only tmdb.baseUrl, channels.baseUrl,
        // subscriptions.baseUrl and ads.url are printed.
        System.getProperties().filterKeys { it.toString().matches(Regex("(tmdb|channels|subscriptions)\\.baseUrl|ads\\.url")) }
            .forEach { (k, v) -> println("stand-in $k = $v") }
        val scenario = TestSupport.launch()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Top 5 em alta").fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        println("== screen")
        // The unmerged tree keeps each text on its own node instead of folding children into their
        // clickable parent.
        rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
                n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [$it]") }
                n.children.forEach(::walk)
            }
            walk(root)
        }
        // Drawing a view into a bitmap gives real pixels only in native graphics mode, so the
        // screenshot is skipped otherwise.
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory; mkdirs creates target/screenshots
            // when it is missing.
            val file = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            println("screenshot: $file")
        }
    }
}
