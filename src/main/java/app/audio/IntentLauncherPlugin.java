package app.audio;

import S2.g_2;

import X1.k;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import t2.m_2;
import t2.n_2;
import t2.o_2;
import t2.p_2;

/** Opens explicit deep links in specific Android packages. */
public final class IntentLauncherPlugin implements p2.c_2, q2.a_2, n_2 {
    public Context context;
    public Activity activity;
    public p_2 channel;

    @Override
    public void onAttachedToEngine(p2.b_2 flutterPluginBinding) {
        g_2.e(flutterPluginBinding, "flutterPluginBinding");
        context = flutterPluginBinding.a;
        channel = new p_2(flutterPluginBinding.b, "hateno_android_intent_launcher");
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
    public void onAttachedToActivity(q2.b_2 binding) {
        g_2.e(binding, "binding");
        activity = (Activity) ((q3.c_2) binding).a;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared so that a launch never uses an activity that is being recreated.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(q2.b_2 binding) {
        g_2.e(binding, "binding");
        activity = (Activity) ((q3.c_2) binding).a;
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onMethodCall(m_2 call, o_2 result) {
        g_2.e(call, "call");
        if (!g_2.a(call.a, "launch")) {
            ((k) result).notImplemented();
            return;
        }

        String url = (String) call.a("url");
        String packageName = (String) call.a("packageName");
        // Empty strings are rejected the same way as missing arguments.
        if (url == null || url.length() == 0 || packageName == null || packageName.length() == 0) {
            ((k) result).error("invalid_arguments", "Both `url` and `packageName` are required.", null);
            return;
        }
        // Prefer the attached Activity. Fall back to the engine context, which covers the gaps
        // where the activity is nulled during configuration changes or after detaching.
        Context activeContext = activity;
        if (activeContext == null) activeContext = context;
        if (activeContext == null) {
            ((k) result).error("not_attached", "HatenoAndroidIntentLauncherPlugin is not attached to an engine.", null);
            return;
        }

        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // Resolution is limited to this one package. If it has no handler for the URL,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage(packageName);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context, or startActivity throws.
        if (!(activeContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // A missing handler is reported as success(false), not as an error. Only other failures
        // become launch_failed, whose message may be null.
        try {
            activeContext.startActivity(intent);
            ((k) result).success(Boolean.TRUE);
        } catch (ActivityNotFoundException e) {
            ((k) result).success(Boolean.FALSE);
        } catch (Throwable e) {
            ((k) result).error("launch_failed", e.getMessage(), null);
        }
    }
}
