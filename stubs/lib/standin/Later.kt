// Shared by the stand-ins in stubs/: a real play-services Task that completes on the main thread
// after the call that made it has returned, as the services' own tasks do.
package standin

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

internal fun <T> completeLater(work: () -> T): Task<T> {
    val source = TaskCompletionSource<T>()
    Handler(Looper.getMainLooper()).post {
        try {
            source.setResult(work())
        } catch (e: Exception) {
            source.setException(e)
        }
    }
    return source.task
}
