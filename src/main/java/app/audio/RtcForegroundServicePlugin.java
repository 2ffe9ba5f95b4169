/*
 * Exposes start and stop calls on a method channel that start or stop one foreground service
 * class, using the application context saved when the plugin attaches to the engine. Every call
 * checks that context first, so calls after engine detach fail with not_attached. start passes
 * title and text to the service as intent extras along with a start action, and stop sends a plain
 * intent for the same class. Exceptions from the platform become start_failed or stop_failed
 * errors.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lxll.hateno.HatenoRtcForegroundService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Starts and stops the RTC foreground service. */
public final class RtcForegroundServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set on engine attach and cleared on detach; onMethodCall treats null as not attached.
     */
    public Context context;
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "hateno_rtc_foreground_service");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel channel = this.channel;
        if (channel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
        }
        channel.setMethodCallHandler(null);
        context = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Context activeContext = context;
        if (activeContext == null) {
            result.error("not_attached", "HatenoRtcForegroundServicePlugin is not attached to an engine.", null);
            return;
        }

        if (Intrinsics.areEqual(call.method, "start")) {
            // title and text are not checked, so either may be null and is then put as a null
            // extra.
            String title = call.argument("title");
            String text = call.argument("text");
            try {
                Intent intent = new Intent(activeContext, HatenoRtcForegroundService.class);
                intent.setAction("com.lxll.hateno.action.RTC_FOREGROUND_START");
                intent.putExtra("extra_title", title);
                intent.putExtra("extra_text", text);
                // API 26 and later take the startForegroundService path, because plain
                // startService is restricted there for apps in the background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activeContext.startForegroundService(intent);
                } else {
                    activeContext.startService(intent);
                }
                result.success(null);
            } catch (Throwable e) {
                result.error("start_failed", e.getMessage(), null);
            }
            return;
        }

        if (Intrinsics.areEqual(call.method, "stop")) {
            try {
                // Stops the service by its component alone; the action and extras used by start
                // are not needed.
                activeContext.stopService(new Intent(activeContext, HatenoRtcForegroundService.class));
                result.success(null);
            } catch (Throwable e) {
                result.error("stop_failed", e.getMessage(), null);
            }
            return;
        }

        // Reached after the context check, so an unattached plugin reports not_attached even for
        // unknown methods.
        result.notImplemented();
    }
}
