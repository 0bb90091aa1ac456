package app.color

import android.app.Activity
import android.media.MediaRecorder
import android.os.Build
import android.view.View

/**
 * Records a voice note into a file, with the screen's recording bar as its indicator. Call in
 * order: [setOutputFile], [prepare], [start]; then [stop] and [release].
 */
class MessageHelper private constructor(private val recorder: MediaRecorder, private val indicator: RecordingIndicator) {

    fun setOutputFile(path: String) = recorder.setOutputFile(path)

    fun prepare() = recorder.prepare()

    fun start() = recorder.start()

    fun setActive(active: Boolean) = indicator.setActive(active)

    fun stop() {
        indicator.setActive(false)
        recorder.stop()
    }

    fun release() = recorder.release()

    companion object {
        /** A recorder of the microphone's audio (AAC in MPEG-4), shown on [view]. */
        @JvmStatic
        fun create(view: View, activity: Activity?): MessageHelper {
            @Suppress("DEPRECATION")
            val recorder = if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(activity) else MediaRecorder()
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            return MessageHelper(recorder, RecordingIndicator(view))
        }
    }
}
