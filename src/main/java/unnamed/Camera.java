package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player (despite its name): one MIDI resource, looped `loops` times (-1 forever).
 * Every failure is swallowed, so a missing file or sound device leaves the game silent.
 */
public class Camera {
	Player player;

	/**
	 * loops -1 repeats forever, as in Player.setLoopCount.
	 */
	public Camera(String path, int loops) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
			player.setLoopCount(loops);
		} catch (Throwable e) {
			System.out.println("no music " + path);
			player = null;
		}
	}

	public void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Throwable e) {
			// A failed start closes the player, so later play() calls do nothing.
			release();
		}
	}

	/** Stops the music and closes the player. */
	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable e) {
		}
		// stop always closes the player; this Camera cannot play again afterwards.
		release();
	}

	/** Closes the player. */
	public void release() {
		try {
			if (player != null) {
				player.close();
			}
		} catch (Throwable e) {
		}
		player = null;
	}
}
