/*
 * Draws a daily bonus card that reads the missions flow from AuthViewModel and recomposes as it
 * changes. The streak picks the subtitle, and dailyAvailable both enables the button and picks its
 * label. A tap only calls claimDaily, and the card changes once the flow emits a new state.
 */
package com.zenravio.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun DailyMissionCard(auth: AuthViewModel) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, so the
    // card updates only while it is visible.
    val state = auth.missions.collectAsStateWithLifecycle().value
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF211832)),
        shape = RoundedCornerShape(18.dp)
    ) {
        Row(
            Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.LocalFireDepartment,
                contentDescription = null,
                tint = Color(0xFFFF9D4D),
                modifier = Modifier.size(34.dp)
            )
            // weight(1f) gives the text column the space left after the icon and button, which
            // pushes the button to the right edge.
            Column(Modifier.padding(horizontal = 12.dp).weight(1f)) {
                Text("Bonus diario", fontWeight = FontWeight.Bold)
                // A streak of zero or below shows the invitation text, while a streak of 3 gives
                // "Sequencia de 3 dias - ganhe +2 moedas".
                val subtitle = if (state.streak > 0) {
                    "Sequencia de ${state.streak} dias - ganhe +2 moedas"
                } else {
                    "Volte todos os dias e ganhe moedas"
                }
                Text(
                    subtitle,
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The button is disabled once the daily bonus is claimed, and the same flag switches
            // its label to the done text.
            Button(
                onClick = { auth.claimDaily() },
                enabled = state.dailyAvailable
            ) { Text(if (state.dailyAvailable) "Resgatar" else "Concluido") }
        }
    }
}
