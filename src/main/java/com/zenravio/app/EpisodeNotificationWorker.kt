/*
 * Background worker whose doWork does nothing and always returns success, so WorkManager never
 * retries it.
 */
package com.zenravio.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class EpisodeNotificationWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = Result.success()
}
