/*
 * Tests collectSignals and readFileLimited. collectSignals must return the full set of signal
 * names in a fixed order, with Build values, parsed getprop output and a capped cpuinfo.
 * readFileLimited must return text trimmed, then cut to a length, and "" for a missing file.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentDetectorPluginTest {
    @Test
    public void collectsTheSignalsInOrder() {
        Channels.Reply reply = new Channels().attach(new EnvironmentDetectorPlugin())
            .call("hateno_environment_detector", "collectSignals");

        Map<?, ?> signals = (Map<?, ?>) reply.value;
        // The keys are compared as a list in insertion order, so the plugin's map must keep the
        // order in which it added them.
        assertEquals(Arrays.asList("brand", "manufacturer", "model", "product", "device", "board", "hardware",
            "fingerprint", "tags", "supportedAbis", "systemProperties", "allProperties", "dmiFields", "cpuInfo",
            "fileMarkers"), new ArrayList<>(signals.keySet()));
        assertEquals(Build.MODEL, signals.get("model"));
        assertEquals(Arrays.asList(Build.SUPPORTED_ABIS), signals.get("supportedAbis"));
        // src/test/bin/getprop prints both line forms, a repeated name and lines that are dropped.
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("ro.product.model", "Pixel 8");
        properties.put("persist.sys.locale", "en-US");
        assertEquals(properties, signals.get("allProperties"));
        // cpuInfo is expected to be capped at 4096 characters, whatever the sandbox's cpuinfo
        // holds.
        assertTrue(((String) signals.get("cpuInfo")).length() <= 4096);
    }

    @Test
    public void readsFilesTrimmedAndCapped() throws Exception {
        File file = File.createTempFile("dmi", null);
        file.deleteOnExit();
        Files.writeString(file.toPath(), "  QEMU Virtual \n");

        // "  QEMU Virtual \n" becomes "QEMU" with a limit of 4. The text is trimmed to "QEMU
        // Virtual" before the cut, otherwise the first four characters would be "  QE".
        assertEquals("QEMU", EnvironmentDetectorPlugin.readFileLimited(4, file.getPath()));
        // A limit longer than the text returns the whole trimmed text.
        assertEquals("QEMU Virtual", EnvironmentDetectorPlugin.readFileLimited(96, file.getPath()));
        // A missing file returns "" instead of throwing.
        assertEquals("", EnvironmentDetectorPlugin.readFileLimited(96, file.getPath() + ".missing"));
    }
}
