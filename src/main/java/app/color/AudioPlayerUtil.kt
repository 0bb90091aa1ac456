package app.color

import android.media.MediaPlayer
import android.net.Uri
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Plays one audio message at a time. A clip is known by its key (the attachment it plays); starting
 * another clip stops the one playing.
 */
object AudioPlayerUtil {
    private var player: MediaPlayer? = null
    private var playingKey: String? = null

    /** The key of the clip playing now, or null. */
    @JvmStatic
    fun getPlayingKey(): String? = playingKey

    @JvmStatic
    fun isPlaying(key: String?): Boolean = key != null && key == playingKey && player?.isPlaying == true

    /**
     * Pauses the clip of [key] when it plays; otherwise plays [uri] under [key] from [progress]
     * (milliseconds; -1 or less starts at the beginning).
     */
    @JvmStatic
    fun togglePlayback(messageId: String?, key: String, uri: Uri, progress: Int) {
        if (isPlaying(key)) {
            pause()
            return
        }
        release()
        try {
            val context = MobilistenInitProvider.e() ?: return
            val mediaPlayer = MediaPlayer.create(context, uri) ?: return
            mediaPlayer.setOnCompletionListener { release() }
            if (progress > 0) mediaPlayer.seekTo(progress)
            mediaPlayer.start()
            player = mediaPlayer
            playingKey = key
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
