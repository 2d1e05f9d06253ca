import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener {
	private String[] trackPaths = new String[] { "audio/snd_opening", "audio/snd_puzzle", "audio/snd_timeout",
			"audio/snd_spin", "audio/snd_correct", "audio/snd_wrong", "audio/snd_vowels", "audio/snd_bankrupt",
			"audio/win_music" };

	public static boolean enabled = true;

	/**
	 * Each entry is the byte length of the file at the same index of trackPaths. The buffer for
	 * that track is allocated at exactly this size.
	 */
	private int[] trackSizes = new int[] { 1181, 876, 147, 1041, 220, 248, 464, 1150, 987 };
	private byte[][] trackData = new byte[9][];

	private Player player;
	private int currentTrack = -1;

	/**
	 * Loads all MIDI track data from JAR resources into byte arrays. Also creates
	 * the initial player for track 0 (opening music) ready for playback.
	 */
	public final void loadTracks() {
		for (int index = 0; index < 9; ++index) {
			try {
				this.trackData[index] = new byte[this.trackSizes[index]];
				// The leading "/" makes the path absolute, so the class used for the lookup does
				// not change which resource is found. A track that fails to load keeps its
				// zero-filled buffer.
				InputStream stream = System.out.getClass()
						.getResourceAsStream(new StringBuffer().append("/").append(this.trackPaths[index])
								.append(".mid").toString());
				new DataInputStream(stream).readFully(this.trackData[index]);
				stream.close();
			} catch (Throwable e) {
			}
		}

		try {
			this.player = Manager.createPlayer(new ByteArrayInputStream(this.trackData[0]), "audio/midi");
			this.player.addPlayerListener(this);
			this.player.realize();
			this.player.prefetch();
			this.currentTrack = 0;
		} catch (Exception e) {
		}

	}

	/**
	 * Stops and closes the current MIDI player, releasing its native resources. Does
	 * nothing if the player is already null.
	 */
	public final void release() {
		if (this.player != null) {
			try {
				this.player.stop();
			} catch (Throwable e) {
			}

			try {
				this.player.close();
			} catch (Throwable e) {
			}

			this.player = null;
		}

	}

	/**
	 * Stops the current track and rewinds it to the beginning. Only acts if the
	 * player exists and is in the started state.
	 */
	public final void rewind() {
		if (this.player != null && this.player.getState() == Player.STARTED) {
			try {
				this.player.stop();
				this.player.setMediaTime(0L);
			} catch (Throwable e) {
			}
		}

	}

	/**
	 * Plays the specified track if sound is enabled. A different loaded track is
	 * released first and a new player is created. If the same track is already
	 * playing, it is stopped and rewound, except track 4, for which this waits
	 * until it has finished.
	 * 
	 * @param trackId The track index {@code (0-8)} to play.
	 */
	public final void play(byte trackId) {
		if (trackId > -1 && trackId < 9) {
			if (!enabled) {
				return;
			}

			if (this.currentTrack != trackId && this.currentTrack != -1 && this.player != null) {
				this.release();
			} else if (this.currentTrack == trackId && this.player != null && this.player.getState() == Player.STARTED) {
				// For track 4 the call blocks, polling every 30 ms until the playing copy stops.
				// The same player is then started again below.
				if (trackId == 4)
					while (this.player.getState() == Player.STARTED)
						try {
							Thread.sleep(30L);
						} catch (InterruptedException e) {
						}
				else {
					try {
						this.player.stop();
						this.player.setMediaTime(0L);
					} catch (Throwable e) {
					}
				}
			}

			// Player is null here after release(), or if an earlier creation failed. If creation
			// fails again, the start below throws into the catch.
			if (this.player == null) {
				try {
					this.player = Manager.createPlayer(new ByteArrayInputStream(this.trackData[trackId]), "audio/midi");
					this.player.addPlayerListener(this);
					this.player.realize();
					this.player.prefetch();
				} catch (Exception e) {
				}
			}

			try {
				this.player.start();
				if (trackId == 3) {
					Wheel.drawState = 1;
				}

				// Updated only after start succeeds, so a failed start keeps the previous id.
				this.currentTrack = trackId;
			} catch (Exception e) {
			}
		}

	}

	/**
	 * From the PlayerListener interface. Handles {@code endOfMedia} events:
	 * clears a flag on the game canvas and rewinds the playback to the
	 * beginning.
	 * 
	 */
	public final void playerUpdate(Player source, String event, Object data) {
		// Rewinding at the end lets a later start of the same player play from the beginning.
		if (event.equals(END_OF_MEDIA)) {
			GameCanvas.openingMusicOn = false;
			if (this.player != null) {
				try {
					this.player.setMediaTime(0L);
				} catch (Throwable e) {
				}
			}
		}

	}
}
