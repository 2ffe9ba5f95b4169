/*
 * Tests start and stop through the plugin together with the real HatenoRtcForegroundService.
 * Robolectric only records startService and stopService, so startedService acts as Android by
 * building and starting the service from the recorded intent. The tests check the notification's
 * content, the stop request and the not_attached reply, which comes before any method is looked
 * at.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lxll.hateno.HatenoRtcForegroundService;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RtcForegroundServicePluginTest {
    private static final String CHANNEL = "hateno_rtc_foreground_service";
    private final Application application = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = application.getSystemService(NotificationManager.class);
    private final RtcForegroundServicePlugin plugin = new RtcForegroundServicePlugin();
    private final Channels channels = new Channels().attach(plugin);

    @Test
    public void startRunsTheServiceInTheForegroundWithTitleAndText() {
        // The title and text arguments reach the notification through the intent's extras, which
        // the service reads.
        assertEquals("success", channels.call(CHANNEL, "start", "title", "Call with Ann", "text", "Connected").kind);

        // The started service's shadow keeps the notification passed to startForeground.
        Notification notification = shadowOf(startedService().get()).getLastForegroundNotification();
        assertEquals("Call with Ann", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Connected", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // setOngoing(true) in the service shows up as FLAG_ONGOING_EVENT.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // startForeground also posts the notification, and it is expected to be the only one.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void stopEndsTheServiceAndItsNotificationEvenWhenNotRunning() {
        channels.call(CHANNEL, "start", "title", "Call", "text", "Connected");
        ServiceController<HatenoRtcForegroundService> service = startedService();

        assertEquals("success", channels.call(CHANNEL, "stop").kind);
        // stop is expected to call stopService with an intent that names the service class.
        Intent stopped = shadowOf(application).getNextStoppedService();
        assertEquals(HatenoRtcForegroundService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric does not destroy the service when it records the stop, so the test destroys
        // it, which removes the foreground notification.
        service.destroy();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // A second stop, when no service runs, still succeeds.
        assertEquals("success", channels.call(CHANNEL, "stop").kind);
    }

    @Test
    public void answersNotAttachedBeforeLookingAtTheMethod() {
        plugin.onDetachedFromEngine(channels.binding);
        Channels.Reply reply = new Channels.Reply();
        // An unknown method with null arguments still gets not_attached, so the attachment check
        // runs before method dispatch.
        plugin.onMethodCall(new MethodCall("unknown", null), reply);
        assertEquals("not_attached", reply.code);
    }

    /** Android's part: the service created and started with the intent that the plugin started. */
    private ServiceController<HatenoRtcForegroundService> startedService() {
        // Consumes the start record, which must carry the service's start action. Without that
        // action the service would post no notification.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals("com.lxll.hateno.action.RTC_FOREGROUND_START", started.getAction());
        // The service is created and then given onStartCommand with flags 0 and startId 1 and the
        // plugin's own intent.
        return Robolectric.buildService(HatenoRtcForegroundService.class, started).create().startCommand(0, 1);
    }
}
