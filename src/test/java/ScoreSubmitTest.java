/*
 * Starts StatsServer as a child JVM on a free port and mirrors its output into log. It seeds one
 * other player directly, then fills the level scores with 0..19 and submits name and id through
 * item 243 via the proxy settings. It checks the logged form, including its k checksum, and the
 * places shown in the reply. A second round against an in-process HttpServer that replies without
 * a length checks that the reply is still parsed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

/** Menu item 243 through its dialogs and the two inputs posts to the stand-in server and shows the places. */
public class ScoreSubmitTest {
    private Process server;
    /**
     * Appended by the reader thread while the test thread searches it, hence a copy-on-write list.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void submissionReachesTheServerAndShowsThePlaces() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Launches the java binary of the running JDK on a source file, with the port as its
        // argument; stderr is merged so its messages reach log too.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/StatsServer.java", "" + port).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null;) {
                    log.add(line);
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Waits up to 60 s for the child's startup line, so the requests below are not sent before
        // it listens.
        Emu.waitFor("the stand-in server", 60000, () -> log.stream().anyMatch(l -> l.startsWith("StatsServer listening")));
        Emu.startToMenu();

        // another player is already in the table; sums 40,30,37,50,10
        String other = "idChannel=72&name=ЯНА&id=7&Scores=40,30,37,50,10&needCreateTextReply=0";
        // Proxy.NO_PROXY sends this seeding request straight to the server, whatever proxy
        // properties are set.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/stats/getStatPlace.php").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((other + "&k=" + Emu.call("NetworkTask", "crc32", other)).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        // this player's level scores 0..19 give the group sums 34,38,37,38,43 (levelTable[n][2] = 136..140)
        int[] scores = (int[]) Emu.get("GameCanvas", "scores");
        for (int n = 0; n < 20; n++) {
            scores[n] = n;
        }
        // Set only after the seeding; the game's request then goes to the proxy address, which is
        // the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);

        Emu.openScoreInput();
        Emu.typeText("ВИКТ");
        Emu.key(-21);
        Emu.waitFor("the id input", 10000, () -> Emu.dialogOfType(14));
        Emu.typeText("42");
        Emu.key(-21);
        Emu.waitFor("the reply message", 30000, () -> Emu.dialogOfType(0) && Emu.get(Emu.get("GameCanvas", "dialog"), "lines") != null);

        String sent = "idChannel=72&name=ВИКТ&id=42&Scores=34,38,37,38,43&needCreateTextReply=0";
        CRC32 crc = new CRC32(); // k is the CRC-32 register of the form's bytes, without the final XOR
        crc.update(sent.getBytes(StandardCharsets.UTF_8));
        // ~ undoes the final XOR in the low 32 bits, and the int cast makes the number signed as
        // the server logs it. For example, a getValue of 0xFFFFFFFF gives 0.
        assertTrue(log.toString(), log.contains("received " + sent + "&k=" + (int) ~crc.getValue()));
        Object dialog = Emu.get("GameCanvas", "dialog");
        assertEquals(Emu.call("GameUtil", "getString", 243), Emu.get(dialog, "title"));
        // places among the two: groups 2,1,1,2,1 and total 1
        assertArrayEquals(places("2", "1", "1", "2", "1", "1"), (String[]) Emu.get(dialog, "lines"));

        // a server that answers without a length (chunked): the reply is still read and shown
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/stats/getStatPlace.php", ex -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write("3,3,2,1,3,2,3".getBytes(StandardCharsets.UTF_8));
            }
        });
        chunked.start();
        // Only the port changes, so the game's next request reaches the chunked server.
        System.setProperty("http.proxyPort", "" + chunked.getAddress().getPort());
        Emu.key(53);
        Emu.waitForMenu();
        Emu.openScoreInput();
        // Nothing is typed in either input this time; the inputs are confirmed with whatever they
        // already hold.
        Emu.key(-21);
        Emu.waitFor("the id input", 10000, () -> Emu.dialogOfType(14));
        Emu.key(-21);
        Emu.waitFor("the reply message", 30000, () -> Emu.dialogOfType(0) && Emu.get(Emu.get("GameCanvas", "dialog"), "lines") != null);
        chunked.stop(0);
        assertArrayEquals(places("3", "2", "1", "3", "2", "3"), (String[]) Emu.get(Emu.get("GameCanvas", "dialog"), "lines"));
    }

    /** Message 250's lines with the places put in for its $ marks. */
    static String[] places(String... p) {
        String places = (String) Emu.call("GameUtil", "getString", 250);
        for (String place : p) {
            // The $ is escaped because replaceFirst takes a regex, and each value fills the next
            // remaining mark in order. For example, "$ and $" with "2","1" becomes "2 and 1".
            places = places.replaceFirst("\\$", place);
        }
        return places.split("\n");
    }
}
