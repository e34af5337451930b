/*
 * Builds tasks that are already completed, with a result or an exception.
 */
package app.bridge

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

fun ok(result: Any?): Task<Any?> = Tasks.forResult(result)

fun failed(e: Exception): Task<Any?> = Tasks.forException(e)
