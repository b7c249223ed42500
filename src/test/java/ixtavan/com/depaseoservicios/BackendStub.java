package ixtavan.com.depaseoservicios;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ixtavan.com.depaseoservicios.utils.Ajax;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts stubs/Backend.java once, as the README does, on a free port, and reads what it prints. */
class BackendStub {
    private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private static int port;

    /** Points Ajax.src at the running stand-in, started on first use. */
    static void use() throws Exception {
        if (port == 0) {
            int p = freePort();
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Dfile.encoding=UTF-8", "stubs/Backend.java", "" + p).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            Thread reader = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = r.readLine()) != null; )
                        lines.add(line);
                } catch (IOException e) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            assertNotNull(next("listening"));
            port = p;
        }
        lines.clear();
        Ajax.src = "http://127.0.0.1:" + port + "/api/";
    }

    /** Points Ajax.src at a port where nothing listens. */
    static void down() throws IOException {
        Ajax.src = "http://127.0.0.1:" + freePort() + "/api/";
    }

    /** The next line the stand-in prints that starts with prefix, or null after 20 s. */
    static String next(String prefix) throws InterruptedException {
        for (String line; (line = lines.poll(20, TimeUnit.SECONDS)) != null; )
            if (line.startsWith(prefix))
                return line;
        return null;
    }

    /** Runs the main looper until done holds, for up to 20 s (a refused connection is retried). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
