package app.color

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Plays one audio message at a time. A clip is known by its key (the attachment it plays); starting
 * another clip stops the one playing. While a clip plays, its position goes to
 * [PlaybackProgressRegistry] (and the row listening there) a few times a second.
 */
object AudioPlayerUtil {
    private var player: MediaPlayer? = null
    private var playingKey: String? = null
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private const val TICK_MILLIS = 200L

    // the position of the clip playing, passed on until it stops
    private val tick = object : Runnable {
        override fun run() {
            val key = playingKey ?: return
            val playing = player?.takeIf { it.isPlaying } ?: return
            val position = playing.currentPosition
            PlaybackProgressRegistry.setProgress(key, position)
            PlaybackProgressRegistry.getListener(key)?.onProgress(position, false)
            handler.postDelayed(this, TICK_MILLIS)
        }
    }

    /** The key of the clip playing now, or null. */
    @JvmStatic
    fun getPlayingKey(): String? = playingKey

    @JvmStatic
    fun isPlaying(key: String?): Boolean = key != null && key == playingKey && player?.isPlaying == true

    /**
     * Pauses the clip of [key] when it plays and no position is given (-1 or less); otherwise plays [uri]
     * under [key] from [progress] (milliseconds; -1 or less starts at the beginning), a drag restarting it there.
     */
    @JvmStatic
    fun togglePlayback(messageId: String?, key: String, uri: Uri, progress: Int) {
        if (isPlaying(key) && progress < 0) {
            pause()
            return
        }
        release()
        try {
            val context = MobilistenInitProvider.e() ?: return
            val mediaPlayer = MediaPlayer.create(context, uri) ?: return
            // At the end the clip is back at its start, and its row shows it stopped.
            mediaPlayer.setOnCompletionListener {
                release()
                PlaybackProgressRegistry.setProgress(key, -1)
                PlaybackProgressRegistry.getListener(key)?.onProgress(-1, true)
            }
            if (progress > 0) mediaPlayer.seekTo(progress)
            mediaPlayer.start()
            player = mediaPlayer
            playingKey = key
            handler.removeCallbacks(tick)
            handler.post(tick)
        } catch (e: Exception) {
            LiveChatUtil.log("AudioPlayerUtil | $messageId | ${e.message}")
            release()
        }
    }

    /** Pauses the clip playing, if any; it stays loaded. */
    @JvmStatic
    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    /** Stops and frees the player. */
    @JvmStatic
    fun release() {
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                LiveChatUtil.log(e)
            }
            it.release()
        }
        player = null
        playingKey = null
    }
}
