/*
 * Handles one method-channel call, launch, which opens a URL with ACTION_VIEW limited to a named
 * package and reports whether an activity accepted it. Engine attachment supplies the application
 * context and channel, while the activity callbacks set or clear the current activity, which is
 * preferred as the launching context when present. A false result means no matching activity was
 * found; other failures come back as launch_failed errors.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Opens explicit deep links in specific Android packages. */
public final class IntentLauncherPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Application context from the engine binding; used only when no activity is attached, and
     * cleared on engine detach.
     */
    public Context context;
    /**
     * Held from activity attach to detach; during a configuration change it is null until
     * reattached.
     */
    public Activity activity;
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "hateno_android_intent_launcher");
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
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        if (!Intrinsics.areEqual(call.method, "launch")) {
            result.notImplemented();
            return;
        }

        String url = call.argument("url");
        String packageName = call.argument("packageName");
        // Both arguments must be non-empty strings; a null or empty one fails with
        // invalid_arguments before any context is checked.
        if (url == null || url.length() == 0 || packageName == null || packageName.length() == 0) {
            result.error("invalid_arguments", "Both `url` and `packageName` are required.", null);
            return;
        }
        // The activity is preferred; with neither it nor the application context set, the call
        // fails with not_attached.
        Context activeContext = activity;
        if (activeContext == null) activeContext = context;
        if (activeContext == null) {
            result.error("not_attached", "HatenoAndroidIntentLauncherPlugin is not attached to an engine.", null);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limits resolution to that one package, so if it has no activity for this URL,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage(packageName);
        // Starting an activity from a non-activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(activeContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            activeContext.startActivity(intent);
            result.success(Boolean.TRUE);
        } catch (ActivityNotFoundException e) {
            result.success(Boolean.FALSE);
        } catch (Throwable e) {
            result.error("launch_failed", e.getMessage(), null);
        }
    }
}
