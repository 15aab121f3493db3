/*
 * Points the HTTP proxy at a port with nothing listening and sends a name and an id through item
 * 243's two inputs. It then expects a message dialog titled with string 243, whose lines joined by
 * spaces equal string 242, and NetworkTask status 6.
 */
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

/** With the score server down, item 243's submission ends in message 242. */
public class ScoreServerDownTest {
    @Test
    public void serverDownShows242() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // the proxy points at a port nothing listens on
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Emu.startToMenu();
        Emu.openScoreInput();
        Emu.typeText("А");
        Emu.key(-21);
        Emu.waitFor("the id input", 10000, () -> Emu.dialogOfType(14));
        Emu.typeText("1");
        Emu.key(-21);
        Emu.waitFor("the message", 30000, () -> Emu.dialogOfType(0) && Emu.get(Emu.get("GameCanvas", "dialog"), "lines") != null);

        Object dialog = Emu.get("GameCanvas", "dialog");
        assertEquals(Emu.call("GameUtil", "getString", 243), Emu.get(dialog, "title"));
        assertEquals(Emu.call("GameUtil", "getString", 242), String.join(" ", (String[]) Emu.get(dialog, "lines")));
        assertEquals(6, Emu.get("NetworkTask", "status"));
    }
}
