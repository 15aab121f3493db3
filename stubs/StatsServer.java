// Stand-in for the game's own score server (http://wap.stats-host.example/stats/getStatPlace.php, menu item 243),
// for runs on this machine only; it is not that server. It answers POST /stats/getStatPlace.php with the form
// GameCanvas sends (idChannel, name, id, Scores = the five heroine-group sums, needCreateTextReply, k = the game's
// CRC of everything before "&k="), keeps the submissions it has received in memory (the latest one per id) and
// replies "players,place1,place2,place3,place4,place5,placeTotal": this player's place in each group and by the
// total among the kept submissions. Run: java stubs/StatsServer.java PORT, then the game's JVM with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Each accepted submission is printed as "received <form>".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class StatsServer {
    private static final Map<String, int[]> table = new LinkedHashMap<>();
    private static final PrintStream log = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/stats/getStatPlace.php", StatsServer::handle);
        server.start();
        log.println("StatsServer listening on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = "POST".equals(ex.getRequestMethod()) ? place(form) : null;
        byte[] out = (reply == null ? "bad request" : reply).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply == null ? 400 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The reply for one submission, or null when it is malformed or its k does not match. */
    private static synchronized String place(String form) {
        int kAt = form.lastIndexOf("&k=");
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(pair.substring(0, eq), pair.substring(eq + 1)); // the game does not URL-encode
            }
        }
        String[] sums = f.getOrDefault("Scores", "").split(",");
        if (kAt < 0 || sums.length != 5 || f.get("id") == null || f.get("id").isEmpty()
                || !String.valueOf(crc(form.substring(0, kAt))).equals(f.get("k"))) {
            return null;
        }
        int[] mine = new int[6];
        try {
            for (int g = 0; g < 5; g++) {
                mine[g] = Integer.parseInt(sums[g]);
                mine[5] += mine[g];
            }
        } catch (NumberFormatException e) {
            return null;
        }
        table.put(f.get("id"), mine);
        log.println("received " + form);
        StringBuilder sb = new StringBuilder().append(table.size());
        for (int g = 0; g < 6; g++) {
            int place = 1;
            for (int[] other : table.values()) {
                if (other[g] > mine[g]) {
                    place++;
                }
            }
            sb.append(',').append(place);
        }
        return sb.toString();
    }

    /** NetworkTask.crc32: the CRC-32 register (start 0xFFFFFFFF) without the final XOR. */
    private static int crc(String s) {
        CRC32 crc = new CRC32();
        crc.update(s.getBytes(StandardCharsets.UTF_8));
        return (int) ~crc.getValue();
    }
}
