package app.audio;

import S2.g_2;

import X1.k;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lxll.hateno.HatenoRtcForegroundService;

import t2.m_2;
import t2.n_2;
import t2.o_2;
import t2.p_2;

/** Starts and stops the RTC foreground service. */
public final class RtcForegroundServicePlugin implements p2.c_2, n_2 {
    public Context context;
    public p_2 channel;

    @Override
    public void onAttachedToEngine(p2.b_2 flutterPluginBinding) {
        g_2.e(flutterPluginBinding, "flutterPluginBinding");
        context = flutterPluginBinding.a;
        channel = new p_2(flutterPluginBinding.b, "hateno_rtc_foreground_service");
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
        // Checked before dispatch, so a detached plugin answers not_attached even for unknown
        // method names.
        Context activeContext = context;
        if (activeContext == null) {
            ((k) result).error("not_attached", "HatenoRtcForegroundServicePlugin is not attached to an engine.", null);
            return;
        }

        if (g_2.a(call.a, "start")) {
            String title = (String) call.a("title");
            String text = (String) call.a("text");
            // Start errors, such as a rejected service start, surface as start_failed. Their
            // message may be null.
            try {
                Intent intent = new Intent(activeContext, HatenoRtcForegroundService.class);
                intent.setAction("com.lxll.hateno.action.RTC_FOREGROUND_START");
                // Missing title or text are passed on as null extras. No validation happens here.
                intent.putExtra("extra_title", title);
                intent.putExtra("extra_text", text);
                // API 26 and later take the B1.e_2.s path, because plain startService is
                // restricted there for apps in the background.
                if (Build.VERSION.SDK_INT >= 26) {
                    B1.e_2.s(activeContext, intent);
                } else {
                    activeContext.startService(intent);
                }
                ((k) result).success(null);
            } catch (Throwable e) {
                ((k) result).error("start_failed", e.getMessage(), null);
            }
            return;
        }

        if (g_2.a(call.a, "stop")) {
            try {
                // stopService's boolean is ignored, so stopping a service that is not running
                // still reports success.
                activeContext.stopService(new Intent(activeContext, HatenoRtcForegroundService.class));
                ((k) result).success(null);
            } catch (Throwable e) {
                ((k) result).error("stop_failed", e.getMessage(), null);
            }
            return;
        }

        ((k) result).notImplemented();
    }
}
