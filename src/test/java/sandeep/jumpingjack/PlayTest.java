/*
 * Plays the 128x128 MIDlet from the stage map into level 0 and on through levels 1 and 2, checking
 * the screen, the level, the blocks left and Jack's cell and facing. The tests run in name order
 * on one canvas, so each test starts on the board the previous one left.
 */
package sandeep.jumpingjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sandeep.jumpingjack.Phone.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The stage map, the level intro and play on the 128x128 MIDlet, one step after another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static Phone phone;
	static JackCanvas canvas;

	@BeforeClass
	public static void start() {
		phone = new Phone("sandeep.rz2.jumpingjack.JumpingJack128", 128, 128);
		canvas = phone.canvas;
	}

	void level(int level) {
		assertEquals(level, JackCanvas.getLevel(canvas));
	}

	// Jack stands on the cell (board 8, 24 on this screen; his sprite half a cell up) facing that way
	void jackAt(int col, int row, int facing) {
		Sprite jack = JackCanvas.getPlayer(canvas);
		// (128 - 7 x 16) / 2 = 8 and (128 - 5 x 16) / 2 = 24 are the board's left edge and top
		// edge.
		assertEquals(8 + col * 16, jack.getX());
		assertEquals(24 + row * 16 - 8, jack.getY());
		assertEquals(facing, jack.getFrame());
	}

	@Test
	public void a_startOpensTheMapWhereTheChoiceStaysInTheReachedStage() {
		assertEquals(128, JackCanvas.screenHeight);
		phone.press(FIRE);
		assertEquals(2, JackCanvas.getScreen(canvas));
		// Stage 0 holds levels 0 to 2, so further RIGHTs and a DOWN leave the choice on 2.
		phone.press(RIGHT);
		level(1);
		phone.press(RIGHT);
		phone.press(RIGHT);
		level(2);
		phone.press(DOWN);
		level(2);
		// The map sprite is 14 pixels wide, so an x of 22 puts its middle at 29.
		await("map Jack on level 2", () -> JackCanvas.getMapPlayer(canvas).getX() == 29 - 7);
		phone.press(UP);
		level(0);
		phone.press(LEFT);
		level(0);
		phone.press(BACK);
		assertEquals(4, JackCanvas.getScreen(canvas));
		phone.press(FIRE);
		assertEquals(2, JackCanvas.getScreen(canvas));
	}

	@Test
	public void b_theIntroCrumblesTheEmptyCellsThenPlayStarts() {
		phone.press(FIRE);
		assertEquals(8, JackCanvas.getScreen(canvas));
		await("play", () -> JackCanvas.getScreen(canvas) == 10);
		for (int c = 0; c < JackCanvas.getColumns(); c++)
			for (int r = 0; r < JackCanvas.getRows(); r++)
				assertEquals(JackCanvas.getBlockLayer(canvas).getCell(c, r) != 0, JackCanvas.getBlockSprites(canvas)[c][r].isVisible());
		// Level 0 has three blocks in row 0, and Jack starts on the leftmost of them, facing down.
		assertEquals(3, phone.blocksLeft());
		jackAt(2, 0, 2);
	}

	@Test
	public void c_aDirectionJackDoesNotFaceTurnsHimWithoutMoving() {
		phone.press(RIGHT);
		jackAt(2, 0, 1);
		assertEquals(3, phone.blocksLeft());
	}

	@Test
	public void d_aHopLandsOnTheNextBlockAndTheLeftOneCrumbles() {
		phone.press(RIGHT);
		jackAt(3, 0, 1);
		assertEquals(0, JackCanvas.getBlockLayer(canvas).getCell(2, 0));
		// The block is cleared from the layer at once; its sprite crumbles one frame every third
		// play frame and hides after frame 5.
		await("the left block gone", () -> !JackCanvas.getBlockSprites(canvas)[2][0].isVisible());
	}

	@Test
	public void e_aHopOffTheBoardFallsAndStartsTheLevelAgain() {
		// The first UP only turns Jack; the second hops him off the top edge. press waits for
		// moveState 0, which the fall holds at 2 until beginPlay, so the level has already
		// restarted.
		phone.press("UU");
		assertEquals(10, JackCanvas.getScreen(canvas));
		assertEquals(3, phone.blocksLeft());
		jackAt(2, 0, 2);
	}

	@Test
	public void f_aHopOntoAnEmptyCellFallsAndStartsTheLevelAgain() {
		phone.press("RRD");
		// From (3, 0), a hop down lands on an empty cell in row 1.
		phone.press(DOWN);
		assertEquals(10, JackCanvas.getScreen(canvas));
		assertEquals(3, phone.blocksLeft());
		jackAt(2, 0, 2);
	}

	@Test
	public void g_clearingALevelReturnsToTheMapOnTheNextLevel() {
		// Jack turns right, then hops to (3, 0) and (4, 0), leaving only the block he stands on.
		phone.press("RRR");
		assertEquals(2, JackCanvas.getScreen(canvas));
		level(1);
	}

	@Test
	public void h_fireJumpsTwoCellsOverAGap() {
		phone.press(FIRE);
		await("play", () -> JackCanvas.getScreen(canvas) == 10);
		jackAt(1, 2, 2);
		// In level 1 the cell (2, 2) is empty, so a jump from (1, 2) crosses it and lands on (3,
		// 2).
		phone.press("RF");
		jackAt(3, 2, 1);
		assertEquals(0, JackCanvas.getBlockLayer(canvas).getCell(1, 2));
		assertEquals(3, phone.blocksLeft());
	}

	@Test
	public void i_theRightSoftKeyPausesAndStartResumes() {
		phone.press(SELECT);
		assertEquals(4, JackCanvas.getScreen(canvas));
		assertTrue(JackCanvas.isPaused(canvas));
		phone.press(FIRE);
		assertEquals(10, JackCanvas.getScreen(canvas));
		jackAt(3, 2, 1);
		// Pausing and resuming rebuild nothing: Jack and the three blocks are just as h left them.
		assertEquals(3, phone.blocksLeft());
	}

	@Test
	public void j_pauseAppPausesAndStartResumes() {
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		assertEquals(4, JackCanvas.getScreen(canvas));
		assertTrue(JackCanvas.isPaused(canvas));
		phone.press(FIRE);
		assertEquals(10, JackCanvas.getScreen(canvas));
		// Jack hops right to (4, 2), turns down and hops onto (4, 3), the last block.
		phone.press("RDD");
		assertEquals(2, JackCanvas.getScreen(canvas));
		level(2);
	}
}
