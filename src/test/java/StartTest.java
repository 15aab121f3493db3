import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/** Logos, the sound question, loading, then the main menu in the order createMainMenu gives; loading's readers. */
public class StartTest {
    @Test
    public void startReachesTheMainMenu() throws Exception {
        // a movie file naming 130 labels (41, no font, no sequences, no backgrounds), in a folder of the MIDlet's classpath
        File dir = Files.createTempDirectory("movie").toFile();
        // Every int goes out little-endian through reverseBytes; the single bytes need no
        // swapping.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "labels.mov3")))) {
            for (int v : new int[] { 41, 0, 0 }) {
                out.writeInt(Integer.reverseBytes(v));
            }
            out.writeByte(0);
            out.writeInt(0);
            // The label count fits in one byte; each label is a length-1 name followed by its one
            // character 'a'.
            out.writeByte(130);
            for (int i = 0; i < 130; i++) {
                out.writeInt(Integer.reverseBytes(1));
                out.writeByte('a');
            }
        }
        Emu.startToMenu("--appclasspath", dir.getPath());
        Object menu = Emu.get("GameCanvas", "menu");
        // The item ids in createMainMenu's order; any change to that order must be made here too.
        assertArrayEquals(new int[] { 103, 105, 122, 243, 104, 108, 106, 109, 111 }, (int[]) Emu.get(menu, "values"));
        assertEquals(0, Emu.get(menu, "selected"));
        // Wait for each slide to end before the next key, so each selection check sees exactly one
        // move.
        Emu.waitFor("the menu at rest", 10000, () -> (Integer) Emu.get(menu, "animStart") < 0);
        // 6 moves to the next item and 4 moves back.
        Emu.key(54);
        Emu.waitFor("the next item", 10000, () -> (Integer) Emu.get(menu, "selected") == 1);
        Emu.waitFor("the menu at rest", 10000, () -> (Integer) Emu.get(menu, "animStart") < 0);
        Emu.key(52);
        Emu.waitFor("back to the first item", 10000, () -> (Integer) Emu.get(menu, "selected") == 0);

        // loading: a stream shorter than the buffer, 2 s in fixed point as ms, the movie's 130 labels
        assertEquals(2, Emu.call("GameUtil", "readFully", new byte[4], new ByteArrayInputStream(new byte[2])));
        // 10 fraction bits: 2048 / 1024 = 2 s = 2000 ms.
        assertEquals(2000, Emu.call("GameUtil", "fixedToMilli", 2048L));
        Emu.call("Animation", "open", "labels.mov3");
        assertEquals(130, ((String[]) Emu.get("Animation", "linkedFiles")).length);
    }
}
