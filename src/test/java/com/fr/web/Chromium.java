package com.fr.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Debian's headless Chromium, for the tests of the browser client: a page's DOM after its
 * scripts ran.
 */
public class Chromium {

    /**
     * Whether chromium is on the PATH (.ci/run installs it; a test assumes it).
     */
    public static boolean available() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "chromium").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The DOM of the page at the URL after its scripts ran (fifteen seconds of the page's time).
     */
    public static String dumpDom(String url) throws Exception {
        // Each run gets a fresh profile, so runs share no browser state.
        File profile = Files.createTempDirectory("chromium").toFile();
        try {
            // The page's scripts get 15 s of virtual time before the DOM is dumped. Stderr is
            // discarded so its pipe can't fill and block the process.
            Process p = new ProcessBuilder(Arrays.asList("chromium", "--headless", "--no-sandbox", "--disable-gpu",
                    "--disable-background-networking", "--disable-component-update", "--disable-sync", "--no-first-run",
                    "--user-data-dir=" + profile.getAbsolutePath(), "--virtual-time-budget=15000", "--dump-dom", url))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Stdout is read to its end before waitFor, so the process never blocks on a full
            // pipe.
            try (InputStream in = p.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            p.waitFor(60, TimeUnit.SECONDS);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Reverse order deletes a folder's files before the folder itself.
            Files.walk(profile.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
