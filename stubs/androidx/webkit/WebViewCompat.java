// Stand-in for androidx.webkit's WebViewCompat, which no registry here serves.
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

public final class WebViewCompat {
    private WebViewCompat() {
    }

    /** The PackageInfo of the WebView package in use, or null when there is none. */
    public static PackageInfo getCurrentWebViewPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return WebView.getCurrentWebViewPackage();
        try {
            // Before API 26 only the hidden WebViewFactory knows the package that WebView loaded.
            Object info = Class.forName("android.webkit.WebViewFactory")
                .getMethod("getLoadedPackageInfo").invoke(null);
            return (PackageInfo) info;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
