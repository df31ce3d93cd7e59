/*
 * Shows a modal dialog with three ways to unlock a title: spending coins, watching an ad, or
 * subscribing. The caller owns all state and actions. The dialog only reads coins, cost and hours
 * and reports the user's choice through the four callbacks, so closing the dialog after a choice
 * is left to the caller.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UnlockDialog(
    title: String,
    coins: Int,
    cost: Int,
    hours: Int,
    dismiss: () -> Unit,
    useCoins: () -> Unit,
    watchAd: () -> Unit,
    goPro: () -> Unit
) {
    AlertDialog(
        onDismissRequest = dismiss,
        // The unlock options live in the dialog body, so no confirm button is shown
        confirmButton = {},
        dismissButton = { TextButton(onClick = dismiss) { Text("Agora nao") } },
        icon = { Icon(Icons.Default.ShoppingCart, null) },
        title = { Text("Desbloquear conteudo") },
        text = {
            Column {
                Text(title, fontWeight = FontWeight.Bold, maxLines = 2)
                Text("Escolha como deseja continuar:", color = Color.Gray, modifier = Modifier.padding(top = 8.dp, bottom = 18.dp))
                // Enabled only when the balance covers the cost; for example, coins 30 with cost
                // 50 greys it out, while coins 50 with cost 50 allows it. Spending the coins is
                // left to useCoins.
                Button(onClick = useCoins, modifier = Modifier.fillMaxWidth(), enabled = coins >= cost) {
                    Icon(Icons.Default.MonetizationOn, null)
                    Text("  Usar $cost moedas - libera por $hours horas")
                }
                // The ad option has no balance check, so it stays clickable even with zero coins.
                OutlinedButton(onClick = watchAd, modifier = Modifier.fillMaxWidth().padding(top = 9.dp)) {
                    Icon(Icons.Default.PlayCircle, null)
                    Text("  Assistir um anuncio curto")
                }
                TextButton(onClick = goPro, modifier = Modifier.fillMaxWidth()) {
                    Text("Assinar SuperFlix VIP")
                }
                // Shows the same coins value used in the enabled check above, so the shown balance
                // and the button state always agree.
                Text("Seu saldo: $coins moedas", color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(top = 5.dp))
            }
        }
    )
}
