package sandeep.jumpingjack;

import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** A MIDlet started in MicroEmulator, headless, and the keys of its phone. */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, SELECT = -7;

	final MIDlet midlet;
	final JackCanvas canvas;

	/** Starts the MIDlet on a screen of that size and waits for its main menu. */
	Phone(String midletClass, int width, int height) {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice",
			"" + width, "" + height, midletClass});
		midlet = MIDletBridge.getCurrentMIDlet();
		await("the canvas", () -> Display.getDisplay(midlet).getCurrent() instanceof JackCanvas);
		canvas = (JackCanvas) Display.getDisplay(midlet).getCurrent();
		await("the main menu", () -> JackCanvas.getScreen(canvas) == 4 && JackCanvas.getTicks(canvas) == JackCanvas.screenWidth);
	}

	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			sleep(5);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Presses and releases a key as the emulator's keypad does, waits until the canvas has it and
	 * a frame has taken it, then until Jack stands still and that frame is over.
	 */
	void press(int key) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		display.keyReleased(key);
		CountDownLatch delivered = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(delivered::countDown);
		try {
			delivered.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		BooleanSupplier taken = () -> JackCanvas.getLastKey(canvas) == 0 && JackCanvas.getMoveState(canvas) == 0;
		await("key " + key + " to be taken", taken);
		// a second look: the first can fall between a frame taking the key and starting Jack's move
		sleep(20);
		await("key " + key + " to be taken", taken);
		sleep(50);
	}

	/** Presses keys written U, D, L, R and F (fire). */
	void press(String keys) {
		for (int i = 0; i < keys.length(); i++)
			press(-1 - "UDLRF".indexOf(keys.charAt(i)));
	}

	int blocksLeft() {
		int n = 0;
		for (int c = 0; c < JackCanvas.getColumns(); c++)
			for (int r = 0; r < JackCanvas.getRows(); r++)
				if (JackCanvas.getBlockLayer(canvas).getCell(c, r) != 0)
					n++;
		return n;
	}
}
