/*
 * Exposes the device's media-stream volume and current media output routes to Flutter over a
 * method channel. Attaching to the engine fetches the AudioManager and registers this handler,
 * while detaching unregisters it and drops the manager. Each supported call reads the volume and,
 * on newer Android, the output device types, and returns them together as one map.
 */
package app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AudioOutputPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private var audioManager: AudioManager? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        audioManager = binding.applicationContext.getSystemService(
            Context.AUDIO_SERVICE,
        ) as AudioManager
        channel = MethodChannel(binding.binaryMessenger, "hateno_audio_output")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        audioManager = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "getMobileAudioOutput") {
            result.notImplemented()
            return
        }

        // The manager is null before attach and after detach, so a late call gets an error reply
        // instead of a crash.
        val audio = audioManager ?: run {
            result.error("audio_unavailable", "AudioManager is unavailable", null)
            return
        }

        val volumeIndex = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolumeIndex = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // The attributes-based device query exists only from API 33, so on older releases
        // outputRoutes is sent as null. The type codes are sorted so the same routes always give
        // the same list.
        val routeTypes: List<Int>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
            audio.getAudioDevicesForAttributes(audioAttributes)
                .map { it.type }
                .sorted()
        } else {
            null
        }

        result.success(
            mapOf(
                "stream" to "media",
                "volumeIndex" to volumeIndex,
                "maxVolumeIndex" to maxVolumeIndex,
                "volumePercent" to if (maxVolumeIndex > 0) {
                    // For example, index 7 of a maximum of 15 gives 7 * 100.0 / 15 ≈ 46.67. A
                    // maximum of 0 yields null rather than dividing by zero.
                    volumeIndex * 100.0 / maxVolumeIndex
                } else {
                    null
                },
                "outputRoutes" to routeTypes,
            ),
        )
    }
}
