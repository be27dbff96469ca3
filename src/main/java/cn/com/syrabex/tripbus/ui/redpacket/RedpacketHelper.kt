/*
 * Plays the shake feedback: a beep from a single ToneGenerator, created on first use at volume 80
 * on the music stream, and a vibration through the system vibrator.
 */
package cn.com.syrabex.tripbus.ui.redpacket

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator

/** 摇一摇的声音与震动 */
object RedpacketHelper {
    private val tone by lazy { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }

    @JvmStatic
    fun playShakeSound(context: Context) {
        // Each call plays a 300 ms beep on the shared generator.
        tone.startTone(ToneGenerator.TONE_PROP_BEEP2, 300)
    }

    @JvmStatic
    fun vibrate(context: Context, ms: Long) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(ms)
    }
}
