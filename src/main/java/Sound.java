import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Sound effects and music: one MMAPI player per slot, one slot playing at a time.
final class Sound {
	private static final String[] CONTENT_TYPES = { "audio/midi" };
	private static Player[] players = new Player[0];
	private static int loaded;
	private static int current = -1;
	private static boolean enabled;

	static final void init(int count) {
		players = new Player[count];
		loaded = 0;
	}

	// Fills the next slot from resource name; type indexes CONTENT_TYPES; loopCount as Player.setLoopCount (-1 = endless).
	static final void load(String name, int type, int loopCount) {
		int slot = loaded++;
		try {
			Player player = Manager.createPlayer(GameUtil.openResource(name), CONTENT_TYPES[type]);
			player.setLoopCount(loopCount);
			player.realize();
			players[slot] = player;
		} catch (Exception e) {
		}
	}

	// Stops what plays and starts slot index from its beginning, if sound is on.
	static final void play(int index) {
		if (!enabled)
			return;
		stop();
		Player player = players[index];
		if (player == null)
			return;
		current = index;
		try {
			player.setMediaTime(0L);
			player.start();
		} catch (Exception e) {
		}
	}

	static final void stop() {
		if (current < 0)
			return;
		try {
			players[current].stop();
		} catch (Exception e) {
		}
		current = -1;
	}

	static final void setEnabled(boolean on) {
		enabled = on;
	}
}
