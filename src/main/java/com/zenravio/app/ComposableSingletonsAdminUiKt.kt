/*
 * Holds fixed admin-screen composable lambdas as fields of one object, so each lambda is created
 * once and the same instance is reused wherever it is passed. The receiver type shows where each
 * one fits: LazyItemScope for a list item, RowScope for button content, and no receiver for icon
 * and label slots. They hold no state and only draw fixed text or an icon.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** Shared composable lambdas used by the admin UI. */
internal object ComposableSingletonsAdminUiKt {
  /**
   * The bold headline comes first, and the gray line under it sets the subtitle apart.
   */
  internal val lambdaHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text("Painel Admin", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)
    Text("Controle players, catalogo, usuarios e Pro sem sair do app.", color = Color.Gray)
  }

  /**
   * A null content description leaves this icon without a label for accessibility services.
   */
  internal val lambdaAdminIcon: @Composable () -> Unit = {
    Icon(Icons.Default.AdminPanelSettings, null)
  }

  /**
   * The RowScope receiver matches the content slot of Material 3 buttons, so this and the other
   * RowScope lambdas can be passed straight in as button content.
   */
  internal val lambdaAtualizarButtonText: @Composable RowScope.() -> Unit = {
    Text("Atualizar")
  }

  /**
   * With no receiver, this fits a plain slot such as a text field's label.
   */
  internal val lambdaPlayer1UrlLabel: @Composable () -> Unit = { Text("URL do PLAYER 1") }

  internal val lambdaSalvarButtonText: @Composable RowScope.() -> Unit = { Text("Salvar") }

  internal val lambdaLimparButtonText: @Composable RowScope.() -> Unit = {
    Text("Limpar")
  }

  internal val lambdaCancelarButtonText: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
  }

  internal val lambdaRemoverButtonText: @Composable RowScope.() -> Unit = {
    Text("Remover")
  }

  internal val lambdaUidLabel: @Composable () -> Unit = { Text("UID do usuário") }

  internal val lambdaDiasProLabel: @Composable () -> Unit = { Text("Dias de Pro") }

  internal val lambdaLiberarProButtonText: @Composable RowScope.() -> Unit = {
    Text("Liberar Pro")
  }

  internal val lambdaRemoverProButtonText: @Composable RowScope.() -> Unit = {
    Text("Remover Pro")
  }

  internal val lambdaMarcarResolvidoButtonText: @Composable RowScope.() -> Unit = {
    Text("Marcar como resolvido")
  }
}
