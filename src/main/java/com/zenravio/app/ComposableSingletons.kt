/*
 * Holds fixed composable lambdas for a catalog screen as values inside nested singleton objects,
 * so every caller gets the same lambda instance. Each value is stateless content: play and player
 * button labels, rating and genre filter labels, and list items for a season header, a loading
 * spinner and an empty-episodes message. Nothing here keeps state or needs calls in any order.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    object CatalogUiKt {
        /**
         * The RowScope receiver matches a button's content slot, and the leading space in the
         * label keeps the text apart from the icon.
         */
        internal val assistirButtonContent: @Composable (RowScope.() -> Unit) = {
            Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null)
            Text(" Assistir")
        }

        /**
         * The icon is fixed at 18 dp and tinted white instead of taking the theme color, and
         * unlike the play icons it has a content description, so screen readers can announce it.
         */
        internal val removeProgressIconContent: @Composable (() -> Unit) = {
            Icon(imageVector = Icons.Default.DeleteOutline, contentDescription = "Remover progresso", modifier = Modifier.size(18.dp), tint = Color.White)
        }

        internal val anyRatingText: @Composable (() -> Unit) = {
            Text("Qualquer nota")
        }

        internal val rating7PlusText: @Composable (() -> Unit) = {
            Text("Nota 7+")
        }

        internal val rating8PlusText: @Composable (() -> Unit) = {
            Text("Nota 8+")
        }

        internal val allGenresText: @Composable (() -> Unit) = {
            Text("Todos os generos")
        }

        /**
         * Only player 1 carries an icon, while players 2 to 4 show text alone.
         */
        internal val player1ButtonContent: @Composable (RowScope.() -> Unit) = {
            Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null)
            Text(" PLAYER 1")
        }

        internal val player2ButtonContent: @Composable (RowScope.() -> Unit) = {
            Text("PLAYER 2")
        }

        internal val player3ButtonContent: @Composable (RowScope.() -> Unit) = {
            Text("PLAYER 3")
        }

        internal val player4ButtonContent: @Composable (RowScope.() -> Unit) = {
            Text("PLAYER 4")
        }

        /**
         * The LazyItemScope receiver fits a lazy list item block, and the top padding is larger
         * than the bottom padding to set the header apart from the rows above it.
         */
        internal val seasonTitleContent: @Composable (LazyItemScope.() -> Unit) = {
            Text(text = "Temporadas e episodios", modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 26.dp, bottom = 8.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }

        /**
         * The fixed 160 dp height keeps the row from collapsing to the spinner's size while it
         * centers the spinner.
         */
        internal val loadingBoxContent: @Composable (LazyItemScope.() -> Unit) = {
            Box(modifier = Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        }

        internal val emptyEpisodesContent: @Composable (LazyItemScope.() -> Unit) = {
            Text("Nenhum episodio encontrado para esta temporada.", modifier = Modifier.padding(20.dp), color = Color.Gray)
        }

        /**
         * The white, headline-sized text stays readable only on a dark background.
         */
        internal val dashText: @Composable (() -> Unit) = {
            Text("-", color = Color.White, style = MaterialTheme.typography.headlineMedium)
        }
    }
}
