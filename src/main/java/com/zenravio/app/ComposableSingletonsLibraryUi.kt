/*
 * Holds one shared composable lambda that draws an 18dp delete-outline icon with an accessibility
 * description. It is created once with the object, so every caller reuses the same instance.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsLibraryUi {
    /**
     * JvmField exposes the lambda as a plain static field with no getter.
     */
    @JvmField
    val removeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.DeleteOutline, 
            contentDescription = "Remover", 
            modifier = Modifier.size(18.dp)
        )
    }
}
