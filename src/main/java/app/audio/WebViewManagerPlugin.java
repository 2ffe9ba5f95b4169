/*
 * Answers one method-channel call, getWebViewVersion, with the versionName of the current WebView
 * package, or null when it cannot be found. The application context saved on engine attach is used
 * only on the pre-API 26 path and is cleared on detach.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import androidx.webkit.WebViewCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Returns the version of the active Android WebView package. */
public final class WebViewManagerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Read only on releases before API 26.
     */
    public Context context;
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "hateno_android_webview_manager");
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
        if (!Intrinsics.areEqual(call.method, "getWebViewVersion")) {
            result.notImplemented();
            return;
        }

        // Stays null if no package is reported, the context is missing or any step throws, so the
        // caller always gets success and never an error.
        String version = null;
        try {
            // WebView.getCurrentWebViewPackage exists only from API 26. Older releases take the
            // WebViewCompat path, which needs the engine context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo info = WebView.getCurrentWebViewPackage();
                if (info != null) version = info.versionName;
            } else {
                Context c = context;
                if (c != null) {
                    PackageInfo info = WebViewCompat.getCurrentWebViewPackage(c);
                    if (info != null) version = info.versionName;
                }
            }
        } catch (Throwable ignored) {
        }
        result.success(version);
    }
}
