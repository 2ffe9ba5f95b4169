/*
 * Checks that getWebViewVersion succeeds with null while the sandbox has no current WebView
 * package, and returns the package's versionName once the shadow reports one.
 */
package app.audio;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerPluginTest {
    @Test
    public void answersTheCurrentWebViewVersionOrNull() {
        Channels channels = new Channels().attach(new WebViewManagerPlugin());
        // This call runs before any package is set, so it sees the sandbox's default of none.
        Channels.Reply none = channels.call("hateno_android_webview_manager", "getWebViewVersion");
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "131.0.6778.200";
        // From here on WebView.getCurrentWebViewPackage returns this PackageInfo, and only its
        // versionName is expected in the reply.
        ShadowWebView.setCurrentWebViewPackage(webView);

        Channels.Reply current = channels.call("hateno_android_webview_manager", "getWebViewVersion");

        assertEquals("success", none.kind);
        // Having no WebView is a null success, not an error.
        assertEquals(null, none.value);
        assertEquals("131.0.6778.200", current.value);
    }
}
