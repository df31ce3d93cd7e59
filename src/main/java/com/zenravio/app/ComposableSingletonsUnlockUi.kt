/*
 * Keeps ready-made composable lambdas for an unlock prompt's title, icon and button contents in
 * one singleton, so callers pass stable instances instead of new lambdas each recomposition.
 * Lambdas with a RowScope receiver fit Row-based slots such as button content.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsUnlockUi {
    @JvmField
    val notNowButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Agora nao")
    }

    @JvmField
    val unlockIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.LockOpen, 
            contentDescription = null
        )
    }

    @JvmField
    val unlockTitle: @Composable () -> Unit = {
        Text(text = "Liberar reproducao")
    }

    /**
     * The icon and text sit side by side in the row, and the leading spaces in the text act as the
     * gap after the icon.
     */
    @JvmField
    val watchAdButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayCircle, 
            contentDescription = null
        )
        Text(text = "  Assistir anuncio - liberar agora")
    }

    @JvmField
    val goProButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.WorkspacePremium, 
            contentDescription = null
        )
        Text(text = "  Conhecer o Pro sem anuncios")
    }

    /**
     * Draws nothing, for slots that require a composable when nothing should appear.
     */
    @JvmField
    val emptyContent: @Composable () -> Unit = {
    }
}
