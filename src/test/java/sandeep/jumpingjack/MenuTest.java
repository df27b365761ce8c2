/*
 * Walks the 128x160 MIDlet through its menus, help, about and exit, pressing keys through Phone
 * and reading JackCanvas state after each press. The tests run in name order on one canvas that is
 * started once, so each test begins where the last one ended: b leaves the options menu open, c
 * returns to the main menu with OPTIONS selected, and d to f step down from there to HELP, ABOUT
 * and EXIT.
 */
package sandeep.jumpingjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static sandeep.jumpingjack.Phone.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The splash and the menus of the 128x160 MIDlet, one step after another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static Phone phone;
	static JackCanvas canvas;

	@BeforeClass
	public static void start() {
		phone = new Phone("sandeep.jumpingjack.JumpingJack160", 128, 160);
		canvas = phone.canvas;
	}

	/**
	 * The highlight eases towards menuSelection times the row height (20, or 17 in the volume
	 * menu), so the test polls its offset until it settles.
	 */
	void awaitCursor(int y) {
		await("the highlight at " + y, () -> canvas.menuCursor == y);
	}

	@Test
	public void a_splashRunsIntoTheMainMenu() {
		assertEquals(128, JackCanvas.screenWidth);
		assertEquals(160, JackCanvas.screenHeight);
		assertEquals(0, JackCanvas.getMenuMode(canvas));
		assertArrayEquals(new String[] {"START", "OPTIONS", "HELP", "ABOUT", "EXIT"}, JackCanvas.getMenuItems(canvas));
	}

	@Test
	public void b_upDownMoveTheHighlightAndFireOrTheRightSoftKeyChooses() {
		phone.press(UP);
		phone.press(DOWN);
		// UP on the first item does nothing and DOWN selects OPTIONS, so the highlight settles at
		// 1 x 20.
		awaitCursor(20);
		phone.press(DOWN);
		phone.press(UP);
		awaitCursor(20);
		phone.press(FIRE);
		assertEquals(3, JackCanvas.getMenuMode(canvas));
		phone.press(BACK);
		assertEquals(0, JackCanvas.getMenuMode(canvas));
		phone.press(SELECT);
		assertEquals(3, JackCanvas.getMenuMode(canvas));
	}

	@Test
	public void c_optionsKeepEachChoiceAndTheLeftSoftKeyGoesBackOneLevel() {
		phone.press(FIRE);
		assertEquals(4, JackCanvas.getMenuMode(canvas));
		// The volume menu opens on the current volume, 3, with 17-pixel rows: 3 x 17 = 51.
		awaitCursor(3 * 17);
		phone.press("UUF");
		assertEquals(1, JackCanvas.getVolume(canvas));
		assertEquals(3, JackCanvas.getMenuMode(canvas));
		// This reopens the volume menu on 1 and moves down to 2; the left soft key then leaves
		// without storing the 2.
		phone.press("FD");
		phone.press(BACK);
		assertEquals(3, JackCanvas.getMenuMode(canvas));
		assertEquals(1, JackCanvas.getVolume(canvas));

		phone.press("DF");
		assertArrayEquals(new String[] {"ON", "OFF"}, JackCanvas.getMenuItems(canvas));
		phone.press("DF");
		// With vibration now OFF, reopening its menu selects item 1, so the 20-pixel highlight
		// settles at 20.
		phone.press(FIRE);
		awaitCursor(20);
		phone.press(BACK);
		assertEquals(3, JackCanvas.getMenuMode(canvas));

		phone.press("DF");
		assertEquals(8, JackCanvas.getMenuMode(canvas));
		// Selecting simplified Chinese sets language 1, and each step back rebuilds its menu
		// through pick in the new language.
		phone.press("UF");
		assertEquals(1, JackCanvas.language);
		assertArrayEquals(new String[] {"声音", "振动", "语言"}, JackCanvas.getMenuItems(canvas));
		phone.press(BACK);
		assertEquals(0, JackCanvas.getMenuMode(canvas));
		assertArrayEquals(new String[] {"开始", "选择", "帮助", "关于", "退出"}, JackCanvas.getMenuItems(canvas));
		phone.press("FDDFUF");
		assertEquals(0, JackCanvas.language);
		phone.press(BACK);
		assertArrayEquals(new String[] {"開始", "選擇", "幫助", "關於", "退出"}, JackCanvas.getMenuItems(canvas));
		phone.press("FDDFDDF");
		assertEquals(2, JackCanvas.language);
		phone.press(BACK);
		assertArrayEquals(new String[] {"START", "OPTIONS", "HELP", "ABOUT", "EXIT"}, JackCanvas.getMenuItems(canvas));
	}

	void awaitPage(int page) {
		// Jack's sprite moves 128 pixels, one screen width, to the left for each page, starting
		// from x 64 on page 0.
		await("page " + page, () -> JackCanvas.getPlayer(canvas).getX() == 64 - 128 * page);
	}

	@Test
	public void d_helpTurnsItsThreePages() {
		phone.press("DF");
		assertEquals(3, JackCanvas.getScreen(canvas));
		awaitPage(0);
		phone.press(RIGHT);
		awaitPage(1);
		phone.press("RR");
		awaitPage(2);
		phone.press(LEFT);
		awaitPage(1);
		phone.press(BACK);
		assertEquals(4, JackCanvas.getScreen(canvas));
	}

	@Test
	public void e_aboutTurnsItsThreePages() {
		phone.press("DF");
		assertEquals(5, JackCanvas.getScreen(canvas));
		awaitPage(0);
		phone.press("RRR");
		awaitPage(2);
		phone.press(BACK);
		assertEquals(4, JackCanvas.getScreen(canvas));
	}

	@Test
	public void f_exitAsksAndYesEndsTheMidlet() throws Exception {
		phone.press("DF");
		assertArrayEquals(new String[] {"YES", "NO"}, JackCanvas.getMenuItems(canvas));
		// NO answers the question, and back() returns to the main menu with EXIT still selected.
		phone.press("DF");
		assertEquals(0, JackCanvas.getMenuMode(canvas));
		phone.press(FIRE);
		phone.press(BACK);
		assertEquals(0, JackCanvas.getMenuMode(canvas));
		phone.press("FF");
		await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
		// The frame count is zeroed and left for 300 ms, six periods of the 50 ms timer; a count
		// still at 0 is read as the timer being cancelled.
		JackCanvas.setTicks(canvas, 0);
		Thread.sleep(300);
		assertEquals("frames stopped", 0, JackCanvas.getTicks(canvas));
		assertEquals(Player.CLOSED, JackCanvas.players[0].getState());
	}
}
