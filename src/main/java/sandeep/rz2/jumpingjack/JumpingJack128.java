/*
 * MIDlet that creates one JackCanvas on first start, shows it on every start, tells it to hide
 * when paused or destroyed, and shuts it down on destroy.
 */
package sandeep.rz2.jumpingjack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import sandeep.jumpingjack.JackCanvas;

public class JumpingJack128 extends MIDlet{
	private JackCanvas canvas;
	private Display display;
	public void startApp(){
		// Reuses the existing canvas on restart after a pause, so game state carries over.
		if(null==canvas){
			canvas = new JackCanvas(this);
		}
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
	}

	public void pauseApp() {
		if (null!=canvas){
			canvas.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
		if (null!=canvas){
			canvas.hideNotify();
			canvas.shutdown();
		}
	}
	public void vibra(int delay){

		// Needs startApp to have run first, because display is assigned only there.
		display.vibrate(delay);
	}
}
