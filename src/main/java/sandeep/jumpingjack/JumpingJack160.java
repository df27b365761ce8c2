/*
 * MIDlet lifecycle shell: creates one JackCanvas lazily, shows it, forwards pause and destroy to
 * it, and offers the canvas display vibration.
 */
package sandeep.jumpingjack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JumpingJack160 extends MIDlet {
	private JackCanvas canvas;
	private Display display;
	
	public void startApp() {     
		// A restart after pause reuses the existing canvas.
		if (canvas == null)
					canvas = new JackCanvas(this);
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
	  }
	
	public void pauseApp() { if (canvas == null) return;  canvas.hideNotify(); }
	
	public void destroyApp(boolean unconditional) {
		if (canvas == null) return;
		canvas.hideNotify();
		canvas.shutdown();
		}
	
	/**
	 * Needs startApp first, which assigns display.
	 */
	public void vibra(int time) {
		display.vibrate(time);
		}
}
