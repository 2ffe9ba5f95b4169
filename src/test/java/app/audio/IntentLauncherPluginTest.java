/*
 * Tests launch over a package manager in which only MESSENGER has an activity for VIEW links with
 * the hateno scheme. The reply is true, and the intent leaves from the application with NEW_TASK
 * before an activity is attached, and from the activity without it afterwards. The reply is false
 * for a package with no handler and invalid_arguments for a missing or empty url or packageName.
 * After detaching it is not_attached.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentLauncherPluginTest {
    private static final String CHANNEL = "hateno_android_intent_launcher";
    private static final String URL = "hateno://room/42";
    private static final String MESSENGER = "com.example.messenger";
    private final Application application = RuntimeEnvironment.getApplication();
    private final IntentLauncherPlugin plugin = new IntentLauncherPlugin();
    private final Channels channels = new Channels().attach(plugin);

    @Before
    public void onlyTheMessengerHandlesTheLink() {
        // With activity checking on, an intent that resolves to nothing throws instead of being
        // recorded, which the false reply depends on.
        shadowOf(application).checkActivities(true);
        ComponentName handler = new ComponentName(MESSENGER, MESSENGER + ".LinkActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is required for an implicit VIEW intent to match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("hateno");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void launchesTheLinkInThePackageFromANewTaskOrTheActivity() {
        assertEquals(Boolean.TRUE, channels.call(CHANNEL, "launch", "url", URL, "packageName", MESSENGER).value);
        Intent fromApplication = shadowOf(application).getNextStartedActivity();
        // Starting an activity from the application context needs NEW_TASK, and the mask checks
        // only that bit.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApplication.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After this the plugin launches from the activity, so the intent is recorded on the
        // activity's shadow rather than the application's.
        plugin.onAttachedToActivity(() -> activity);
        assertEquals(Boolean.TRUE, channels.call(CHANNEL, "launch", "url", URL, "packageName", MESSENGER).value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(URL), started.getData());
        assertEquals(MESSENGER, started.getPackage());
        // A launch from an activity stays in the current task, so the NEW_TASK bit is expected to
        // be clear.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void answersFalseOrAnErrorWhenTheLinkCannotBeLaunched() {
        // The intent names this package, and it has no matching activity, so the reply is false
        // even though MESSENGER handles the scheme.
        assertEquals(Boolean.FALSE, channels.call(CHANNEL, "launch", "url", URL, "packageName", "com.example.web").value);
        // The four calls cover a missing url, an empty url, a missing packageName and an empty
        // packageName, in that order.
        assertEquals("invalid_arguments", channels.call(CHANNEL, "launch", "packageName", MESSENGER).code);
        assertEquals("invalid_arguments", channels.call(CHANNEL, "launch", "url", "", "packageName", MESSENGER).code);
        assertEquals("invalid_arguments", channels.call(CHANNEL, "launch", "url", URL).code);
        assertEquals("invalid_arguments", channels.call(CHANNEL, "launch", "url", URL, "packageName", "").code);

        // Once detached, the messenger has no handler, so the plugin is called directly to see its
        // not_attached error.
        plugin.onDetachedFromEngine(channels.binding);
        Channels.Reply reply = new Channels.Reply();
        plugin.onMethodCall(new MethodCall("launch", Map.of("url", URL, "packageName", MESSENGER)), reply);
        assertEquals("not_attached", reply.code);
    }
}
