package app.audio;

import A1.w_2;

import S2.g_2;

import X1.k;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import t2.m_2;
import t2.n_2;
import t2.o_2;
import t2.p_2;

/** Returns the version of the active Android WebView package. */
public final class WebViewManagerPlugin implements p2.c_2, n_2 {
    public Context context;
    public p_2 channel;

    @Override
    public void onAttachedToEngine(p2.b_2 flutterPluginBinding) {
        g_2.e(flutterPluginBinding, "flutterPluginBinding");
        context = flutterPluginBinding.a;
        channel = new p_2(flutterPluginBinding.b, "hateno_android_webview_manager");
        channel.b(this);
    }

    @Override
    public void onDetachedFromEngine(p2.b_2 binding) {
        g_2.e(binding, "binding");
        p_2 channel = this.channel;
        if (channel == null) {
            g_2.g("channel");
            throw null;
        }
        channel.b(null);
        context = null;
    }

    @Override
    public void onMethodCall(m_2 call, o_2 result) {
        g_2.e(call, "call");
        if (!g_2.a(call.a, "getWebViewVersion")) {
            ((k) result).notImplemented();
            return;
        }

        // Stays null when the package info is absent, no context is attached, or any call throws.
        // The caller always gets success, possibly with null.
        String version = null;
        try {
            // WebView.getCurrentWebViewPackage exists only from API 26. Older releases take the
            // w_2.c path, which needs the engine context.
            if (Build.VERSION.SDK_INT >= 26) {
                PackageInfo info = WebView.getCurrentWebViewPackage();
                if (info != null) version = info.versionName;
            } else {
                Context c = context;
                if (c != null) {
                    PackageInfo info = w_2.c(c);
                    if (info != null) version = info.versionName;
                }
            }
        } catch (Throwable ignored) {
        }
        ((k) result).success(version);
    }
}
