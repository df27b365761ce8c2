/*
 * Checks the sound and vibration options during play, then clears every level with the key strings
 * in SOLUTIONS, on the 128x160 MIDlet wrapped in CountingJack. The tests run in name order on one
 * canvas: a turns sound and vibration off, b turns them back on, c plays levels 2 to 18, and d
 * destroys the MIDlet.
 */
package sandeep.jumpingjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static sandeep.jumpingjack.Phone.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Sound, vibration and clearing every stage on the 128x160 MIDlet, one step after another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest {
	/** The 128x160 MIDlet with its vibra calls counted: the emulator's vibration does nothing. */
	public static class CountingJack extends JumpingJack160 {
		/**
		 * This count is static, so it covers every vibra call in the run; the tests compare it
		 * before and after a step.
		 */
		static int vibras;

		public void vibra(int time) {
			vibras++;
			super.vibra(time);
		}
	}

	// keys that clear levels 0 to 18, Jack starting each level facing down
	static final String[] SOLUTIONS = {"RRR", "RFRDD", "DLLUUU", "UULLFUUDF", "RRDFDUFRFUU",
		"UULFDFUURRLFUU", "RFUUFULFDDFLF", "UULLRFDDRRUUFRFUU", "LLRFDFRRDFLFFLRFUF",
		"RRRUUFLFDDRRDDLFRRLF", "UUULLDDRFRUFDDFRRUURR", "FRFLLUFLFDFUUFRFLLUURRLF",
		"LLRFUFDDUFLLDFUULFUULLUURFDD", "DDLLUUFRFDFFRFUFRFLLDDLLL", "UFRRUUDFFUULFUUDFLFUFRRFUFLLL",
		"FRRUULLFDDLFUFUDFRRUUFRRFLLRF", "DUFURRFLLRFDDLLRFUURRDFDLLLLF",
		"FRFUFLLUUDFRRFDDRFUFLLDDLFDDRFDDRRLF", "RRLFDFLFUUULLDFDRRLFUFDDUFURRRRFDF"};

	static Phone phone;
	static JackCanvas canvas;

	@BeforeClass
	public static void start() {
		phone = new Phone("sandeep.jumpingjack.StageTest$CountingJack", 128, 160);
		canvas = phone.canvas;
	}

	static void awaitMusic() {
		await("the map music", () -> JackCanvas.players[0].getState() == Player.STARTED);
	}

	void awaitPlay() {
		phone.press(FIRE);
		await("play", () -> JackCanvas.getScreen(canvas) == 10);
		assertNotEquals("music stopped by the intro", Player.STARTED, JackCanvas.players[0].getState());
	}

	@Test
	public void a_soundZeroAndVibrationOffKeepSilentAndStill() {
		phone.press(FIRE);
		awaitMusic();
		phone.press(BACK);
		// This opens OPTIONS and then SOUND, which starts on volume 3; three UPs and fire set the
		// volume to 0, and that stops the map music.
		phone.press("DFF");
		phone.press("UUUF");
		assertEquals(0, JackCanvas.getVolume(canvas));
		assertNotEquals(Player.STARTED, JackCanvas.players[0].getState());
		// The SWITCH menu opens on ON; DOWN and fire turn vibration off.
		phone.press("DFDF");
		phone.press(BACK);
		phone.press("UF");
		sleep(300);
		assertNotEquals(Player.STARTED, JackCanvas.players[0].getState());
		awaitPlay();
		// Jack already faces down, so DOWN hops him off his block at (2, 0) and he falls;
		// vibrate() returns early because vibration is off.
		phone.press(DOWN);
		phone.press("RRR");
		assertEquals(2, JackCanvas.getScreen(canvas));
		assertEquals(0, CountingJack.vibras);
		assertNotEquals(Player.STARTED, JackCanvas.players[1].getState());
	}

	@Test
	public void b_soundAndVibrationOnPlayAndShake() {
		phone.press(BACK);
		phone.press("DFF");
		// From volume 0, three DOWNs set the volume to 3; the next string turns vibration back on.
		phone.press("DDDF");
		phone.press("DFUF");
		phone.press(BACK);
		phone.press("UF");
		awaitMusic();
		awaitPlay();
		// On level 1 this hop from (1, 2) lands on the empty cell (1, 3), so the fall makes the
		// first vibra call.
		phone.press(DOWN);
		assertEquals(1, CountingJack.vibras);
		phone.press(SOLUTIONS[1]);
		assertEquals(Player.STARTED, JackCanvas.players[1].getState());
	}

	@Test
	public void c_clearingAStageFliesTheDragonsThenOpensTheNextUpToTheLast() {
		for (int level = 2; level < 19; level++) {
			assertEquals(level, JackCanvas.getLevel(canvas));
			int vibras = CountingJack.vibras;
			awaitPlay();
			phone.press(SOLUTIONS[level]);
			// stage 5 has four levels, 15 to 18
			if (level < 15 ? level % 3 < 2 : level < 18) {
				assertEquals(2, JackCanvas.getScreen(canvas));
				continue;
			}
			// Any other level ends its stage: screen 1 shows first, with one more vibra call than
			// before the level.
			assertEquals(1, JackCanvas.getScreen(canvas));
			assertEquals(vibras + 1, CountingJack.vibras);
			await("the map", () -> JackCanvas.getScreen(canvas) == 2);
			// For example, clearing level 5 gives stage 2 and level 6; clearing 18 leaves stage 5
			// with the choice back on 15, its first level.
			assertEquals(Math.min(level / 3 + 1, 5), JackCanvas.getStage(canvas));
			assertEquals(Math.min(level + 1, 15), JackCanvas.getLevel(canvas));
		}
		assertEquals(4, JackCanvas.getDragonX(canvas).length);
		// From 15, three RIGHTs reach 18, and the fourth RIGHT keeps the choice there.
		phone.press("RRRR");
		assertEquals(18, JackCanvas.getLevel(canvas));
		assertEquals(5, JackCanvas.getStage(canvas));
	}

	@Test
	public void d_destroyingTheMidletStopsTheFramesAndClosesThePlayers() throws Exception {
		phone.press(BACK);
		MIDletBridge.getMIDletAccess(phone.midlet).destroyApp(true);
		// A frame count still at 0 after 300 ms is read as the frame timer having stopped.
		JackCanvas.setTicks(canvas, 0);
		sleep(300);
		assertEquals("frames stopped", 0, JackCanvas.getTicks(canvas));
		assertEquals(Player.CLOSED, JackCanvas.players[0].getState());
		assertEquals(Player.CLOSED, JackCanvas.players[1].getState());
	}
}
