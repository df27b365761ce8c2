/*
 * Runs every frame of the game as a TimerTask. Each call to run reads the canvas's screen number,
 * draws that screen into the canvas's off-screen graphics, acts on the last stored key and ends
 * with flushGraphics. Screens hand over through setScreen, usually with setTicks(0) and
 * loadBackground, so the next run starts the new screen's animation from zero. The splash (0)
 * leads to the menu (4). The stage map (2) leads to the level intro (8), then to play (10). A won
 * level goes back to the map or, once a stage is cleared, through finishStage to the dragon fly-by
 * (1) and then the map. Apart from the map coordinates, the lock image, the current stage's
 * cleared-level flags and a page counter, all state is read and written through the canvas's
 * static accessors.
 */
package sandeep.jumpingjack;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * As a TimerTask, run is called repeatedly by a java.util.Timer, and finishStage is only called
 * from inside run, so all work here happens on the timer's thread against the one canvas given to
 * the constructor.
 */
final class GameLoopTask extends TimerTask {
    // splash logo at first, later the lock drawn over unreached stages on the map
    private Image image;

    // block positions on the stage map
    int[] blockX;

    /**
     * Paired with blockX: entry i of both arrays is the map point of level i, for level numbers 0
     * to 18.
     */
    int[] blockY;
    
    // lock positions, one per stage
    private int[] lockX;
    
    /**
     * Paired with lockX; lock j stands for stage j and is drawn while the current stage is not
     * past j.
     */
    private int[] lockY;
    
    // levels cleared in the current stage
    private boolean[] completed;
    
    /**
     * Copy of the stage number, kept in step with the canvas by finishStage and overwritten with
     * level / 3 whenever a level is started from the map, so after replaying an earlier stage's
     * level it can differ from getStage.
     */
    private int stage;

    // help/credits page, also reused as a scratch value
    private int page;
    
    /**
     * The canvas whose graphics, sprites, key value and screen number every frame reads and
     * writes.
     */
    private final JackCanvas canvas;

    /**
     * Places the map blocks and locks, sizes the cleared-level flags for the canvas's current
     * stage, puts the level on that stage's first block and loads the splash logo.
     */
    public GameLoopTask(JackCanvas canvas) {
        this.canvas = canvas;
        // Nineteen points indexed by level number. Stage s owns levels s*3 to s*3+2, and stage 5
        // also owns level 18 as its fourth slot. For example, level 7 is stage 2, slot 1, at map
        // point (46, 116).
        blockX = new int[]{45, 66, 29, 23, 34, 19, 37, 46, 59, 83, 99, 101, 68, 50, 63, 88, 93, 106, 90};
        blockY = new int[]{35, 35, 44, 79, 96, 110, 127, 116, 124, 110, 105, 117, 87, 80, 76, 73, 59, 57, 70};
        
        // Five locks, for stages 0 to 4. The map draws lock j for every j from the current stage
        // upwards, so reaching stage 5 leaves none drawn.
        lockX = new int[]{10, 25, 75, 45, 85};
        lockY = new int[]{66, 100, 85, 60, 44};
        // Stage 5 has four levels, 15 to 18, and so four flags; every other stage has three.
        if(JackCanvas.getStage(canvas)==5)
        	completed = new boolean[4];
        else 
        	completed = new boolean[3];
        stage = JackCanvas.getStage(canvas);  	
        // The map cursor starts on the stage's first level; for example, stage 2 gives level 6.
        JackCanvas.setLevel(canvas, JackCanvas.getStage(canvas)*3);
        
        // page starts outside 0..2. The end of the splash sets it to 0, the menu resets it once
        // its items are drawn, and the credits screen resets any value outside 0..2.
        page = 20;
        try {
        	// If the logo fails to load, the error is only printed and image stays null.
        	image = Image.createImage("/b.png");
        } catch (IOException ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Each case both draws and advances its own screen. The single flushGraphics after the switch
     * shows the finished frame, and the breaks from inside case 10 also land there, so a frame is
     * flushed on every path.
     */
    public final void run() {
    	// The return value is not used. Screens that handle keys read getLastKey instead and clear
    	// it with setLastKey(0) once handled.
    	canvas.getKeyStates();
        // Screen numbers handled here: 0 splash, 1 dragon fly-by, 2 stage map, 3 help, 4 menu, 5
        // about and credits, 8 level intro, 10 play. Any other value draws nothing but is still
        // flushed.
        switch (JackCanvas.getScreen(canvas)) {
            // splash screen
            case 0:
            	// Ticks is read after this call and compared with 40, 71 and 100 to pick the
            	// splash phase.
            	JackCanvas.incrementTicks(canvas);
            	// Below 40 the background is drawn and ticks jumps straight to 40, so this first
            	// phase lasts a single frame.
            	if(JackCanvas.getTicks(canvas)<40){
            		JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), JackCanvas.screenWidth/2, JackCanvas.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
            		JackCanvas.setTicks(canvas, 40);            		
            	}
                else if(JackCanvas.getTicks(canvas)>=40 && JackCanvas.getTicks(canvas)<=70){
                	// For every tick from 40 to 70 the logo is stamped four times, 20 pixels apart
                	// from y 40, centred across the screen.
                	for (int l=0;l<4;l++)
                		JackCanvas.graphics(canvas).drawImage(image, JackCanvas.screenWidth/2, 40+l*20, Graphics.TOP|Graphics.HCENTER);
 
                }
                else if(JackCanvas.getTicks(canvas)==71){
                	// Exactly at 71 only the menu background is loaded and nothing new is drawn on
                	// this frame.
                	JackCanvas.loadBackground(canvas, 0);
                }
                else if(JackCanvas.getTicks(canvas)<100 && JackCanvas.getTicks(canvas)>71){
                	// From 72 to 99 the menu background, backdrop and overlay are shown before any
                	// menu items exist.
                	JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, 0);
            		JackCanvas.drawBackdrop(canvas);
            		JackCanvas.drawOverlay(canvas);
            	}
                else{
                	// From 100 on, the marker image replaces the logo in image. The menu is then
                	// set up with ticks 0, so its panel slides in from nothing, and page 0, so
                	// help and credits open on their first page.
                	try {
                        image = Image.createImage("/marker.png");
                    } catch (IOException ex) {
                    	ex.printStackTrace();
                    }
                	JackCanvas.setTicks(canvas, 0);
                	page=0;
                	// language 0 picks the traditional menu, 1 the simplified one and any other
                	// value the English one; the same three-way test chooses every piece of text
                	// in this class.
                	if(JackCanvas.language==0)
                		JackCanvas.setMenuItems(canvas, JackCanvas.traditionalMenu(canvas));
                	else if(JackCanvas.language==1) 
                		JackCanvas.setMenuItems(canvas, JackCanvas.simplifiedMenu(canvas));
                	else JackCanvas.setMenuItems(canvas, JackCanvas.englishMenu(canvas));
                	// The first item is selected, and any key stored during the splash is dropped
                	// so it does not act on the menu.
                	JackCanvas.setMenuSelection(canvas, 0);
                	JackCanvas.setScreen(canvas, 4);
                	JackCanvas.setLastKey(canvas, 0);            	
                }
                break;

            // dragon flying across the screen
            case 1:
            	// The background is redrawn first so the dragons of the previous frame are
            	// covered.
            	JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, 0);
                // One Sprite is moved and painted once per entry, so a single sprite shows as
                // several dragons. nextFrame runs once per dragon drawn, so the shared animation
                // advances that many steps each frame.
                for (int l = 0; l < JackCanvas.getDragonX(canvas).length; l++) {
                    // Each dragon moves right by 5 plus JackCanvas.random(3) pixels per frame,
                    // starting from the x values at or left of 0 set in finishStage.
                    JackCanvas.getDragonX(canvas)[l] += 5+JackCanvas.random(3);
                    JackCanvas.getDragon(canvas).setPosition(JackCanvas.getDragonX(canvas)[l], JackCanvas.getDragonY(canvas)[l]);
                    JackCanvas.getDragon(canvas).nextFrame();
                    JackCanvas.getDragon(canvas).paint(JackCanvas.graphics(canvas));
                }
                // Index 2 exists whether finishStage made three or four dragons. Once it passes
                // the right edge, the map opens again on the first level of the stage now held.
                if (JackCanvas.getDragonX(canvas)[2] >= JackCanvas.screenWidth) {
                	// getStage already holds the stage advanced by finishStage; for example, after
                	// stage 1 is cleared, the map opens on level 6.
                	JackCanvas.setLevel(canvas, JackCanvas.getStage(canvas)*3);
                    JackCanvas.setTicks(canvas, 0);
                    JackCanvas.loadBackground(canvas, 2);
                    JackCanvas.setScreen(canvas, 2);
                }
                break;

            // stage map, choosing a level
            case 2:{
            	 // Map music on players[0] plays only while volume is above 0, and start is called
            	 // only when the player is not already STARTED, so it is not restarted every
            	 // frame. A failure is printed and the map still draws.
            	 if (JackCanvas.getVolume(canvas) > 0) {
                     if (JackCanvas.players[0].getState() != Player.STARTED) {
                         try {
                        	 JackCanvas.players[0].start();
                         } catch (Exception e) {
                             System.out.println("exx:" + e);
                             e.printStackTrace();
                         }
                     }
                 }
            	JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, 0);
            	JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
                JackCanvas.graphics(canvas).setColor(0x000000);
                if(JackCanvas.language==0){
                	// Label width is estimated as character count times one glyph's width, and the
                	// start label is placed to end 13 pixels from the right edge. For example,
                	// with 12-pixel glyphs the two characters start at screenWidth - 37.
                	JackCanvas.setCharWidth(JackCanvas.getMainFont(canvas).charWidth('開'));
		            JackCanvas.graphics(canvas).drawString("開始", JackCanvas.screenWidth-"開始".length()*JackCanvas.getCharWidth()-13, JackCanvas.screenHeight-10, Graphics.BOTTOM|Graphics.LEFT );
		            JackCanvas.graphics(canvas).drawString("返回", 13, JackCanvas.screenHeight-10, Graphics.BOTTOM|Graphics.LEFT );
                }
                else if(JackCanvas.language==1){
                	JackCanvas.setCharWidth(JackCanvas.getMainFont(canvas).charWidth('开'));
		            JackCanvas.graphics(canvas).drawString("开始", JackCanvas.screenWidth-"开始".length()*JackCanvas.getCharWidth()-13, JackCanvas.screenHeight-10, Graphics.BOTTOM|Graphics.LEFT );
		            JackCanvas.graphics(canvas).drawString("返回", 13, JackCanvas.screenHeight-10, Graphics.BOTTOM|Graphics.LEFT );
		            
                }
                else{
                	// The English labels measure with the width of 'C' and use a 7-pixel margin,
                	// so START begins 5 * width('C') + 7 pixels from the right edge.
                	JackCanvas.setCharWidth(JackCanvas.getMainFont(canvas).charWidth('C'));
                    JackCanvas.graphics(canvas).drawString("START", JackCanvas.screenWidth - "START".length()*JackCanvas.getCharWidth()-7, JackCanvas.screenHeight-10, Graphics.BOTTOM|Graphics.LEFT );
                    JackCanvas.graphics(canvas).drawString("BACK", 13, JackCanvas.screenHeight-10, Graphics.BOTTOM|Graphics.LEFT );
               }
	                
                  // Every level of earlier stages is marked as done. The next loop marks the cleared
                  // slots of the current stage, four on stage 5.
                  for (int l = 0; l <JackCanvas.getStage(canvas)*3; l++) {
                    	// Each marker is drawn 8 pixels left of and 16 pixels above its block's
                    	// map point.
                    	JackCanvas.getBlockMarker(canvas).setPosition(blockX[l]-8, blockY[l]-16);
                    	JackCanvas.getBlockMarker(canvas).paint(JackCanvas.graphics(canvas));
                  }
                 for (int l = 0; l <completed.length; l++) 
               	  if (completed[l]) {
	                	// Slot l of the current stage is level stage*3 + l. On stage 5, slot 3 is
	                	// level 18, the last entry of blockX.
	                	JackCanvas.getBlockMarker(canvas).setPosition(blockX[l+JackCanvas.getStage(canvas)*3]-8, blockY[l+JackCanvas.getStage(canvas)*3]-16);
	                	JackCanvas.getBlockMarker(canvas).paint(JackCanvas.graphics(canvas));
                  }
                 
                 // ease the map player towards the selected block
                 int x=JackCanvas.getMapPlayer(canvas).getX();
                 // Each frame the map player closes a third of the remaining gap plus one pixel,
                 // first in x, then in y. The step is never larger than the gap, so it never
                 // overshoots. Going from x 10 to 40, the steps are 11, 7, 5, 3, 2, 1 and 1,
                 // ending exactly on 40.
                 int h = blockX[JackCanvas.getLevel(canvas)]-7;
            	 if (x < h)
            		 x += (h - x) / 3 + 1;
            	 else if (x > h)
            		 x -= (x - h) / 3 + 1;
                 int y=JackCanvas.getMapPlayer(canvas).getY();	
            	// The y target sits 25 pixels above the block's map point, just as the x target
            	// sits 7 pixels left of it.
            	h = blockY[JackCanvas.getLevel(canvas)]-25;
            	 if (y < h) 
            		 y += (h - y) / 3 + 1;
            	 else if (y > h) 
            		 y -= (y - h) / 3 + 1;
            	 JackCanvas.getMapPlayer(canvas).setPosition(x, y);
            	 JackCanvas.getMapPlayer(canvas).paint(JackCanvas.graphics(canvas));
            	 JackCanvas.getMapPlayer(canvas).nextFrame();
            	 JackCanvas.getMapPlayer(canvas).paint(JackCanvas.graphics(canvas));
            	 // image is the marker loaded at the end of the splash. On stage 5 the loop starts
            	 // at lockX.length and draws nothing.
            	 for(int j=JackCanvas.getStage(canvas);j<lockX.length;j++)
                	JackCanvas.graphics(canvas).drawImage(image, lockX[j], lockY[j], 0);
	              
 	            // -6 leaves the map for the menu. It rebuilds the item list for the current
 	            // language, puts menuCursor and the selection back on the first item, loads the
 	            // menu background and sets ticks 0 so the panel slides in again.
 	            if (JackCanvas.getLastKey(canvas)==-6) {
 	                canvas.menuCursor = 0;
                    JackCanvas.setMenuSelection(canvas, 0);
		             	if(JackCanvas.language==0)
		             		JackCanvas.setMenuItems(canvas, JackCanvas.traditionalMenu(canvas));
		             	else if(JackCanvas.language==1) 
		             		JackCanvas.setMenuItems(canvas, JackCanvas.simplifiedMenu(canvas));
		             	else JackCanvas.setMenuItems(canvas, JackCanvas.englishMenu(canvas));
		                JackCanvas.loadBackground(canvas, 0);
		                JackCanvas.setTicks(canvas, 0);
		                JackCanvas.setScreen(canvas, 4);
		             
	             }
                else if ((JackCanvas.getLastKey(canvas) & GameCanvas.FIRE_PRESSED) == 0 && JackCanvas.getLastKey(canvas)!=-7) {
                    // Any key value without the fire bit and other than -7 is handled as a
                    // direction, including 0 when nothing was pressed, which matches no branch. Up
                    // and down step by 3 levels, left and right by 1.
                    if ((JackCanvas.getLastKey(canvas) & GameCanvas.UP_PRESSED) != 0) {
                    	// Up never goes below level 0; for example, level 1 minus 3 is clamped to
                    	// 0.
                    	JackCanvas.decreaseLevel(canvas, 3);
	                 	if (JackCanvas.getLevel(canvas) < 0) {
	                 		JackCanvas.setLevel(canvas, 0);
	                 	}
                    }
                    else if ((JackCanvas.getLastKey(canvas) & GameCanvas.DOWN_PRESSED) != 0) {
                    	// Down and right are capped at the current stage's last level, stage*3+2,
                    	// or at 18 on stage 5. For example, on stage 1, level 4 plus 3 becomes 5.
                    	// Levels of earlier stages stay reachable; those of later stages do not.
                    	JackCanvas.increaseLevel(canvas, 3);
		                	if (JackCanvas.getStage(canvas)==5){
		                		if (JackCanvas.getLevel(canvas) > 18) {
			                    		JackCanvas.setLevel(canvas, 18);
			                    }
		                	}
				            else if (JackCanvas.getLevel(canvas) > JackCanvas.getStage(canvas)*3+2) {
				                JackCanvas.setLevel(canvas, JackCanvas.getStage(canvas)*3+2);
				            }
                    }
                    else if ((JackCanvas.getLastKey(canvas) & GameCanvas.LEFT_PRESSED) != 0) {
                    	// Left and right walk level numbers one at a time, so left from a stage's
                    	// first level goes to the previous stage's last level, for example 6 to 5.
                    	JackCanvas.decrementLevel(canvas);
                        if (JackCanvas.getLevel(canvas) < 0) {
                        	JackCanvas.setLevel(canvas, 0);
                        }
                    }
                    else if ((JackCanvas.getLastKey(canvas) & GameCanvas.RIGHT_PRESSED) != 0) {
                    	JackCanvas.incrementLevel(canvas);
	             	if (JackCanvas.getStage(canvas)==5){
	             		if (JackCanvas.getLevel(canvas) > 18) {
		                    JackCanvas.setLevel(canvas, 18);
	                    }
	                }
				    else if (JackCanvas.getLevel(canvas) > JackCanvas.getStage(canvas)*3+2) {
					    JackCanvas.setLevel(canvas, JackCanvas.getStage(canvas)*3+2);
				    }
                    }
                }
                else {
                	 // Fire or -7 starts the highlighted level. stage is recomputed from it (level
                	 // 7 gives 2), and the intro starts with ticks 0 because case 8 times its
                	 // phases from zero.
                	 stage = JackCanvas.getLevel(canvas)/3;
                	 JackCanvas.buildLevel(canvas);
                     canvas.initLevel();
                     JackCanvas.setTicks(canvas, 0);
                     JackCanvas.loadBackground(canvas, 1);
                     JackCanvas.setScreen(canvas, 8);
                 }
                // The stored key is cleared on every map frame, so a stored value is handled on
                // one frame only.
                JackCanvas.setLastKey(canvas, 0);
                
                break;
            }

            // help pages
            case 3: {
                // The help pages sit side by side. Text for page p is drawn at x + p*screenWidth,
                // and x eases towards screenWidth/2 - p*screenWidth, which brings page p to the
                // centre of the screen.
                JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, Graphics.TOP | Graphics.LEFT);
                JackCanvas.drawBackdrop(canvas);
        		JackCanvas.drawOverlay(canvas);
                if (JackCanvas.getTicks(canvas) < JackCanvas.screenWidth) {
                	JackCanvas.addTicks(canvas, 20);
                }
                // x closes a fifth of the gap plus one pixel per frame. For example, on a 176-wide
                // screen, going to page 1 sets h to 88 - 176 = -88, and from 88 the first step is
                // 176/5 + 1 = 36, giving 52.
                int x=JackCanvas.getPlayer(canvas).getX();
                int h = JackCanvas.screenWidth / 2 - (JackCanvas.screenWidth*page);
            	 if (x < h) {
            		 x += (h - x) / 5 + 1;
            	 } else if (x > h) {
            		 x -= (x - h) / 5 + 1;
            	 }
                // The help player always stays at y 100; only its x slides.
                JackCanvas.getPlayer(canvas).setPosition(x, 100);
                
                // The page arrows appear only once the slide has finished: no left arrow on page 0
                // and no right arrow on page 2.
                if(x==h){
	                JackCanvas.graphics(canvas).setColor(153, 193, 204);
	                if(page!=0)
	                	JackCanvas.graphics(canvas).fillTriangle(12, JackCanvas.screenWidth/2-75+24, 18, JackCanvas.screenWidth/2-75-6+24,18, JackCanvas.screenWidth/2-75+6+24);
	                if(page!=2)
	                	JackCanvas.graphics(canvas).fillTriangle(JackCanvas.screenWidth-12, JackCanvas.screenWidth/2-75+24, JackCanvas.screenWidth-12-6, JackCanvas.screenWidth/2-75-6+24,JackCanvas.screenWidth-12-6, JackCanvas.screenWidth/2-75+6+24);
                }
                JackCanvas.graphics(canvas).setColor(0xffffff);
                JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
                if(JackCanvas.language==0)
                	JackCanvas.graphics(canvas).drawString("幫助: "+ (page+1) + "/3", JackCanvas.screenWidth / 2, 12, Graphics.TOP | Graphics.HCENTER);
                else if(JackCanvas.language==1)
                	JackCanvas.graphics(canvas).drawString("帮助: "+ (page+1) + "/3", JackCanvas.screenWidth / 2, 12, Graphics.TOP | Graphics.HCENTER);
                else
                	JackCanvas.graphics(canvas).drawString("Help: "+ (page+1) + "/3", JackCanvas.screenWidth / 2, 12, Graphics.TOP | Graphics.HCENTER);
                
                // Each text block is drawn only while its own page or a neighbouring page is
                // current, since the others lie a full screen width or more away from the centre.
                if(page==0 || page==1){
                	if(JackCanvas.language==0){
                		JackCanvas.graphics(canvas).drawString("目標:", x, 36, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("為了打破封鎖,", x, 48, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("傑克需要在各個阻", x, 60, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("礙物間從這塊跳到", x, 72, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("另外一個,直至達到最後。", x, 84, Graphics.TOP | Graphics.HCENTER);
                	}
                	else if(JackCanvas.language==1){
                		JackCanvas.graphics(canvas).drawString("目标:", x, 36, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("为了打破封锁,", x, 48, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("杰克需要在各", x, 60, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("个阻碍物间从这块跳到", x, 72, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("另外一个,直至达到最后。", x, 84, Graphics.TOP | Graphics.HCENTER);
                	}
                	else{
                		JackCanvas.graphics(canvas).drawString("OBJECTIVE:", x, 36, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("To break a block, you", x, 48, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("need to jump off from", x, 60, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("one block to another till", x, 72, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("you reach the final block.", x, 84, Graphics.TOP | Graphics.HCENTER);
                	}
                }
                if(page==0 || page==1 || page==2){
                	if(JackCanvas.language==0){
	                	JackCanvas.graphics(canvas).drawString("控制:", x+JackCanvas.screenWidth, 36, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向上移動: 4", x+JackCanvas.screenWidth, 48, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向左移動: 6", x+JackCanvas.screenWidth, 60, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向右移動: 2", x+JackCanvas.screenWidth, 72, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向下移動: 8", x+JackCanvas.screenWidth, 84, Graphics.TOP | Graphics.HCENTER);
                	}
                	else if(JackCanvas.language==1){
                		JackCanvas.graphics(canvas).drawString("控制:", x+JackCanvas.screenWidth, 36, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向上移动: 4", x+JackCanvas.screenWidth, 48, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向左移动: 6", x+JackCanvas.screenWidth, 60, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向右移动: 2", x+JackCanvas.screenWidth, 72, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("向下移动: 8", x+JackCanvas.screenWidth, 84, Graphics.TOP | Graphics.HCENTER);	
                	}
                	else{
                		JackCanvas.graphics(canvas).drawString("CONTROLS:", x+JackCanvas.screenWidth, 36, Graphics.TOP | Graphics.HCENTER);
                		JackCanvas.graphics(canvas).drawString("Face up/Move up: 4", x+JackCanvas.screenWidth, 48, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("Face left/ Move left: 6", x+JackCanvas.screenWidth, 60, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("Face  right/Move right: 2", x+JackCanvas.screenWidth, 72, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("Face Down/Move down: 8", x+JackCanvas.screenWidth, 84, Graphics.TOP | Graphics.HCENTER);	
                	}
                }
                if(page==1 || page==2 || page==3){
                	if(JackCanvas.language==0){
	                	JackCanvas.graphics(canvas).drawString("控制:", x+(JackCanvas.screenWidth<<1), 36, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("跳: 鍵 5", x+(JackCanvas.screenWidth<<1), 48, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("暫停: 右軟鍵", x+(JackCanvas.screenWidth<<1), 60, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("返回: 左軟鍵", x+(JackCanvas.screenWidth<<1), 72, Graphics.TOP | Graphics.HCENTER);
                	}
                	else if(JackCanvas.language==1){
                		JackCanvas.graphics(canvas).drawString("控制:", x+(JackCanvas.screenWidth<<1), 36, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("跳: 键 5", x+(JackCanvas.screenWidth<<1), 48, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("暂停: 右软键", x+(JackCanvas.screenWidth<<1), 60, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("返回: 左软键", x+(JackCanvas.screenWidth<<1), 72, Graphics.TOP | Graphics.HCENTER);
                	}
                	else{
                		JackCanvas.graphics(canvas).drawString("CONTROLS:", x+(JackCanvas.screenWidth<<1), 36, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("Jump: Fire key/key 5", x+(JackCanvas.screenWidth<<1), 48, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("Pause: RSK", x+(JackCanvas.screenWidth<<1), 60, Graphics.TOP | Graphics.HCENTER);
	                	JackCanvas.graphics(canvas).drawString("Back: LSK", x+(JackCanvas.screenWidth<<1), 72, Graphics.TOP | Graphics.HCENTER);
                	}
                }
	             // -6 returns to the menu and resets page. A key value of 1 moves forward and -1
	             // moves back, each only while another page exists on that side, so these keys
	             // never move page outside 0..2.
	             if (JackCanvas.getLastKey(canvas)==-6) {
	            	 JackCanvas.setScreen(canvas, 4);
	            	 page = 0;
                }else if(JackCanvas.getLastKey(canvas)==1 && page<2)
                	page+=JackCanvas.getLastKey(canvas);
	             else if(JackCanvas.getLastKey(canvas)==-1 && page>0)
	                page+=JackCanvas.getLastKey(canvas);
	             JackCanvas.setLastKey(canvas, 0);
                break;
            }

            // menu and option screens
            case 4: {
                // The title row depends on the menu mode (3, 5, 4, 8 or 7). In any other mode, the
                // paused title is shown only if the game is paused; otherwise there is no title.
                JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, 0);
                JackCanvas.drawBackdrop(canvas);
                JackCanvas.drawOverlay(canvas);
                
                if (JackCanvas.getMenuMode(canvas) == 3) {
        	        JackCanvas.graphics(canvas).setColor(0xffffff);
        	        JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
        	        if(JackCanvas.language==0)
        	        	JackCanvas.graphics(canvas).drawString("選擇", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        	        else if(JackCanvas.language==1)
        	        	JackCanvas.graphics(canvas).drawString("选择", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        	        else
        	        	JackCanvas.graphics(canvas).drawString("OPTIONS", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
    	            }
        	        else if(JackCanvas.getMenuMode(canvas)==5){
        	        	JackCanvas.graphics(canvas).setColor(0xffffff);
        	        	JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
        	        	if(JackCanvas.language==0)
        	        		JackCanvas.graphics(canvas).drawString("振動", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        	        	else if(JackCanvas.language==1)
        	        		JackCanvas.graphics(canvas).drawString("振动", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        	        	else
        	        		JackCanvas.graphics(canvas).drawString("VIBRATION", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        	   		}
                else if (JackCanvas.getMenuMode(canvas) == 4) {
        	        JackCanvas.graphics(canvas).setColor(0xffffff);
        	        JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
        	        if(JackCanvas.language==0)
        	        	JackCanvas.graphics(canvas).drawString("聲音", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        	        else if(JackCanvas.language==1)
        	        	JackCanvas.graphics(canvas).drawString("声音", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        	        else
        	        	JackCanvas.graphics(canvas).drawString("SOUND VOLUME", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
        		}
                else if(JackCanvas.getMenuMode(canvas)==8){
                	JackCanvas.graphics(canvas).setColor(0xffffff);
                	JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
                	if(JackCanvas.language==0)
                		JackCanvas.graphics(canvas).drawString("語言", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                	else if(JackCanvas.language==1)
                		JackCanvas.graphics(canvas).drawString("语言", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                	else
                		JackCanvas.graphics(canvas).drawString("LANGUAGE", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                }else if(JackCanvas.getMenuMode(canvas)==7){
                	JackCanvas.graphics(canvas).setColor(0xffffff);
                	if(JackCanvas.language==0)
                		JackCanvas.graphics(canvas).drawString("確定?", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                	else if(JackCanvas.language==1)
                		JackCanvas.graphics(canvas).drawString("确定?", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                	else
                		JackCanvas.graphics(canvas).drawString("ARE U SURE?", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                	
                }
                else if (JackCanvas.isPaused(canvas)) {
                    JackCanvas.graphics(canvas).setColor(0xffffff);
                    if(JackCanvas.language==0)
                    	JackCanvas.graphics(canvas).drawString("遊戲暫停", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                    else if(JackCanvas.language==1)
                    	JackCanvas.graphics(canvas).drawString("游戏暂停", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                    else
                    	JackCanvas.graphics(canvas).drawString("GAME PAUSED", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                    
            	}
	        			
	            // A red rule at y 18 marks the top of the striped panel.
	            JackCanvas.graphics(canvas).setColor(0xff1122);
	            JackCanvas.graphics(canvas).drawLine(0, 18, JackCanvas.screenWidth, 18);
	            JackCanvas.graphics(canvas).setColor(0x88dd77);
	            // striped panel sliding in from both sides
	            if(JackCanvas.getMenuMode(canvas)==4){
		            // Stripes run every 4 pixels. Left ones go from x 0 to ticks, starting at y
		            // 20, and right ones from screenWidth - ticks, starting at y 22, so the two
		            // halves interleave as they slide in. The panel ends at (items + 1) * 17 in
		            // mode 4 and (items + 1) * 20 otherwise; with 4 items that is 85 or 100.
		            for (int j = 20; j < (JackCanvas.getMenuItems(canvas).length + 1) * 17; j += 4) {
	                	JackCanvas.graphics(canvas).drawLine(0, j, JackCanvas.getTicks(canvas), j);
		            }
		            for (int j = 22; j < (JackCanvas.getMenuItems(canvas).length + 1) * 17; j += 4) {
	                	JackCanvas.graphics(canvas).drawLine(JackCanvas.screenWidth - JackCanvas.getTicks(canvas), j, JackCanvas.screenWidth, j);
		            }
	            }
	            else{
		            for (int j = 20; j < (JackCanvas.getMenuItems(canvas).length + 1) * 20; j += 4) {
	                	JackCanvas.graphics(canvas).drawLine(0, j, JackCanvas.getTicks(canvas), j);
		            }
		            for (int j = 22; j < (JackCanvas.getMenuItems(canvas).length + 1) * 20; j += 4) {
	                	JackCanvas.graphics(canvas).drawLine(JackCanvas.screenWidth - JackCanvas.getTicks(canvas), j, JackCanvas.screenWidth, j);
		            }
	            }	
	            // The bottom rule uses the same height formula as the stripes, so it closes the
	            // panel exactly.
	            JackCanvas.graphics(canvas).setColor(0xff1122);
	            if(JackCanvas.getMenuMode(canvas)==4)
	            	JackCanvas.graphics(canvas).drawLine(0, (JackCanvas.getMenuItems(canvas).length + 1) * 17, JackCanvas.screenWidth, (JackCanvas.getMenuItems(canvas).length + 1) * 17);
	            else
	            	JackCanvas.graphics(canvas).drawLine(0, (JackCanvas.getMenuItems(canvas).length + 1) * 20, JackCanvas.screenWidth, (JackCanvas.getMenuItems(canvas).length + 1) * 20);
	            
                // The panel widens by 20 pixels per frame. Once ticks reaches screenWidth it is
                // pinned there and drawMenu draws the items on every later frame. On a 176-wide
                // screen ticks runs 0, 20, ... 160, then 180, which is pinned to 176, so the items
                // first appear on the tenth frame.
                if (JackCanvas.getTicks(canvas) < JackCanvas.screenWidth) {
                	JackCanvas.addTicks(canvas, 20);
                } else {
                    JackCanvas.setTicks(canvas, JackCanvas.screenWidth);
                    canvas.drawMenu();
                    // page is reset on every frame the items are shown, so help and credits always
                    // open on their first page.
                    page = 0;
                }
                break;
            }
            // about and credits pages
            case 5: {
            	// The level intro uses page as scratch, so any value outside 0..2 is reset before
            	// it is used as a page number.
            	if(page<0 || page>2)
            		page=0;
	        	JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, Graphics.TOP | Graphics.LEFT);
	            JackCanvas.graphics(canvas).setColor(0xff1122);
	            JackCanvas.graphics(canvas).drawLine(0, 6, JackCanvas.screenWidth, 6);
	            JackCanvas.graphics(canvas).setColor(0x221177);
	            // Unlike the menu, the credits panel has fixed stripe rows from y 8 to 146, with
	            // rules at 6 and 148.
	            for (int j = 8; j < 146; j += 4) {
	                	JackCanvas.graphics(canvas).drawLine(0, j, JackCanvas.getTicks(canvas), j);
		            }
		            for (int j = 10; j < 148; j += 4) {
	                	JackCanvas.graphics(canvas).drawLine(JackCanvas.screenWidth - JackCanvas.getTicks(canvas), j, JackCanvas.screenWidth, j);
		            }
		            JackCanvas.graphics(canvas).setColor(0xff1122);
		            JackCanvas.graphics(canvas).drawLine(0, 148, JackCanvas.screenWidth, 148);
                 if (JackCanvas.getTicks(canvas) < JackCanvas.screenWidth) {
                 	JackCanvas.addTicks(canvas, 20);
                 }
                 // Same slide as on the help screen: x eases by a fifth of the gap plus one pixel
                 // towards screenWidth/2 - page*screenWidth.
                 int x=JackCanvas.getPlayer(canvas).getX();
                 int h = JackCanvas.screenWidth / 2 - (JackCanvas.screenWidth*page);
             	 if (x < h) {
             		 x += (h - x) / 5 + 1;
             	 } else if (x > h) {
             		 x -= (x - h) / 5 + 1;
             	 }
                 JackCanvas.getPlayer(canvas).setPosition(x, 100);
                 
                 // Once the slide has finished, arrows show where more pages exist, a dark box
                 // fills the bottom-left corner and the done label is drawn at the top.
                 if(x==h){
 	                JackCanvas.graphics(canvas).setColor(153, 193, 204);
 	                if(page!=0)
 	                	JackCanvas.graphics(canvas).fillTriangle(8, JackCanvas.screenWidth/2-75+24, 14, JackCanvas.screenWidth/2-75-6+24,14, JackCanvas.screenWidth/2-75+6+24);
 	                if(page!=2)
 	                	JackCanvas.graphics(canvas).fillTriangle(JackCanvas.screenWidth-12-6+10, JackCanvas.screenWidth/2-75+24, JackCanvas.screenWidth-24+10, JackCanvas.screenWidth/2-75-6+24,JackCanvas.screenWidth-24+10, JackCanvas.screenWidth/2-75+6+24);
 	                JackCanvas.graphics(canvas).setColor(0x223322);
 	                JackCanvas.graphics(canvas).fillRect(0, JackCanvas.screenHeight-10, 40,10);
 	                if(JackCanvas.language==0)
 	                	JackCanvas.graphics(canvas).drawString("完成", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
 	                else if(JackCanvas.language==1)
 	                	JackCanvas.graphics(canvas).drawString("完成", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
 	                else
 	                	JackCanvas.graphics(canvas).drawString("DONE", JackCanvas.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
                 }
                 JackCanvas.graphics(canvas).setColor(0xffffff);
                 JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
                 if(JackCanvas.language==0){
	                 JackCanvas.graphics(canvas).drawString("瘋狂傑克 1.0.0", x, 36, Graphics.TOP | Graphics.HCENTER);
	                 JackCanvas.graphics(canvas).drawString("© 2009 版權所有", x, 48, Graphics.TOP | Graphics.HCENTER);
                 }
                 else if(JackCanvas.language==1){
	                 JackCanvas.graphics(canvas).drawString("疯狂杰克 1.0.0", x, 36, Graphics.TOP | Graphics.HCENTER);
	                 JackCanvas.graphics(canvas).drawString("© 2009 版权所有", x, 48, Graphics.TOP | Graphics.HCENTER);
                 }
                 else{
	                 JackCanvas.graphics(canvas).drawString("MAD JACK 1.0.0", x, 36, Graphics.TOP | Graphics.HCENTER);
	                 JackCanvas.graphics(canvas).drawString("© 2009 ALL RIGHTS RESERVED", x, 48, Graphics.TOP | Graphics.HCENTER);
                 }
                 // A CREDITS heading is added on pages 1 and 2.
                 if(page>0)
                	 JackCanvas.graphics(canvas).drawString("CREDITS", JackCanvas.screenWidth / 2, 6, Graphics.TOP | Graphics.HCENTER);
                 // Headings use the bold font and the lines under them the small font. Each line
                 // is placed at x, x + screenWidth or x + 2*screenWidth, so the first page holds
                 // publisher and developer, the second design and programmers, and the third art,
                 // production and testing.
                 JackCanvas.graphics(canvas).setFont(JackCanvas.getBoldFont(canvas));
                 JackCanvas.graphics(canvas).drawString("PUBLISHED BY", x, 60, Graphics.TOP | Graphics.HCENTER);
                 
                 JackCanvas.graphics(canvas).drawString("DEVELOPED BY", x, 96, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("GAME DESIGN", x+JackCanvas.screenWidth, 36, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("PROGRAMMERS", x+JackCanvas.screenWidth, 84, Graphics.TOP | Graphics.HCENTER); 
                 
                 JackCanvas.graphics(canvas).drawString("ARTIST", x+(JackCanvas.screenWidth<<1), 24, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("PRODUCER", x+(JackCanvas.screenWidth<<1), 84, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("TESTER", x+(JackCanvas.screenWidth<<1), 114, Graphics.TOP | Graphics.HCENTER);
                 
                 JackCanvas.graphics(canvas).setFont(JackCanvas.getSmallFont(canvas));
                 JackCanvas.graphics(canvas).drawString("BLUE HERON STUDIO", x, 74, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("BLUE HERON STUDIO", x, 110, Graphics.TOP | Graphics.HCENTER);
                                  
                 JackCanvas.graphics(canvas).drawString("DORIAN", x+JackCanvas.screenWidth, 50, Graphics.TOP | Graphics.HCENTER);               
                 JackCanvas.graphics(canvas).drawString("ELLIS CARTER", x+JackCanvas.screenWidth, 98, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("NINA WELLS", x+JackCanvas.screenWidth, 110, Graphics.TOP | Graphics.HCENTER);
                 
                 JackCanvas.graphics(canvas).drawString("OWEN PRICE", x+(JackCanvas.screenWidth<<1), 38, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("LUKE PRICE", x+(JackCanvas.screenWidth<<1), 54, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("MARK DALTON", x+(JackCanvas.screenWidth<<1), 98, Graphics.TOP | Graphics.HCENTER);
                 JackCanvas.graphics(canvas).drawString("HUGO FINCH", x+(JackCanvas.screenWidth<<1), 128, Graphics.TOP | Graphics.HCENTER);
                 
                 // Keys work as on the help screen: -6 goes back to the menu, and 1 and -1 move
                 // one page within 0..2.
                 if (JackCanvas.getLastKey(canvas)==-6) {
                	 JackCanvas.setScreen(canvas, 4);
                	 page = 0;
                 }else if(JackCanvas.getLastKey(canvas)==1 && page<2)
                 	page+=JackCanvas.getLastKey(canvas);
 	             else if(JackCanvas.getLastKey(canvas)==-1 && page>0)
 	                page+=JackCanvas.getLastKey(canvas);
 	             JackCanvas.setLastKey(canvas, 0);
                break;
            }
            // level intro: the empty cells crumble and fall away
            case 8: {
                // Ticks is raised at the end of every frame of this case. Below 16 the visible
                // blocks shake, at 16 the empty cells start to crumble, up to 59 they fall, and
                // from 60 play begins.
                JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, 0);
                if (JackCanvas.getTicks(canvas) < 16) {
            	    // Loops run from the last column and row to the first, so cells with lower
            	    // indices are painted last and overlap their neighbours. Each visible block is
            	    // placed at boardX + column*cellSize, boardY + row*cellSize, plus
            	    // randomOffset(2) on both axes, which makes it jitter.
            	    for (int l = JackCanvas.getColumns() - 1; l >= 0; l--) {
                        for (int k = JackCanvas.getRows() - 1; k >= 0; k--) {
                            if (JackCanvas.getBlockSprites(canvas)[l][k].isVisible()) {
                                JackCanvas.getBlockSprites(canvas)[l][k].setPosition(JackCanvas.getBoardX(canvas) + l * JackCanvas.getCellSize() + JackCanvas.randomOffset(2), JackCanvas.getBoardY(canvas) + k * JackCanvas.getCellSize() + JackCanvas.randomOffset(2));
                                JackCanvas.getBlockSprites(canvas)[l][k].paint(JackCanvas.graphics(canvas));
                            }
                        }
                    }
                 } else {
                    // At exactly 16 only frames change and no block is painted, so this frame
                    // shows just the background. Cells whose block-layer tile is 0 get frame 1,
                    // which starts their fall; all other cells stay as they are.
                    if (JackCanvas.getTicks(canvas) == 16) {
                        for (int l = JackCanvas.getColumns() - 1; l >= 0; l--) {
                            for (int k = JackCanvas.getRows() - 1; k >= 0; k--) {
                                // page serves as scratch here and in the next phase; the menu and
                                // the credits screen reset it before it is used as a page number
                                // again.
                                page = JackCanvas.getBlockLayer(canvas).getCell(l, k);
                                if (page == 0) {
                                    JackCanvas.getBlockSprites(canvas)[l][k].setFrame(1);
                                }
                            }
                        }
                    } else if (JackCanvas.getTicks(canvas) > 16 && JackCanvas.getTicks(canvas) < 60) {
                        for (int l = JackCanvas.getColumns() - 1; l >= 0; l--) {
                            for (int k = JackCanvas.getRows() - 1; k >= 0; k--) {
                                // Frames 1 to 4 advance one step whenever nextRandom() % 3 is 0,
                                // so cells fall out of step with each other. The sprite moves down
                                // by the frame it had before the step; for example, from frame 2
                                // it is drawn two cells below its row. Frame 5 hides it, and
                                // sprites on frame 0 are only repainted where they are.
                                page = JackCanvas.getBlockSprites(canvas)[l][k].getFrame();
                                if (page > 0 && page < 5) {
                                    if (JackCanvas.nextRandom() % 3 == 0) {
                                        JackCanvas.getBlockSprites(canvas)[l][k].setFrame(page + 1);
                                        JackCanvas.getBlockSprites(canvas)[l][k].setPosition(JackCanvas.getBoardX(canvas) + l * JackCanvas.getCellSize(), JackCanvas.getBoardY(canvas) + k * JackCanvas.getCellSize() + page * JackCanvas.getCellSize());
                                    }
                                } else if (page == 5) {
                                    JackCanvas.getBlockSprites(canvas)[l][k].setVisible(false);
                                }
                                JackCanvas.getBlockSprites(canvas)[l][k].paint(JackCanvas.graphics(canvas));
                            }
                        }
                    } else {
                        try {
                            // From tick 60 the map music on players[0] is stopped, the screen is
                            // set to play and beginPlay is called. A failure to stop is printed
                            // and play still begins.
                            JackCanvas.players[0].stop();
                        } catch (Exception e) {
                            System.out.println("exx:" + e);
                            e.printStackTrace();
                        }
                        JackCanvas.setScreen(canvas, 10);
                        JackCanvas.beginPlay(canvas);
                    }
                }
                JackCanvas.incrementTicks(canvas);
                break;
        }

        // playing a level
        case 10: {
            JackCanvas.graphics(canvas).drawImage(JackCanvas.getBackground(canvas), 0, 0, 0);
            JackCanvas.graphics(canvas).setFont(JackCanvas.getMainFont(canvas));
	        JackCanvas.graphics(canvas).setColor(0x000000);
            // The pause label width is estimated from the width of 'C' times the label's length in
            // all three languages, with a 5-pixel right margin only for the two Chinese labels.
            JackCanvas.setCharWidth(JackCanvas.getMainFont(canvas).charWidth('C'));
            if(JackCanvas.language==0)
            	JackCanvas.graphics(canvas).drawString("暫停", JackCanvas.screenWidth - "暫停".length()*JackCanvas.getCharWidth()-5, JackCanvas.screenHeight-5, Graphics.BOTTOM | Graphics.LEFT);
            else if(JackCanvas.language==1)
            	JackCanvas.graphics(canvas).drawString("暂停", JackCanvas.screenWidth - "暂停".length()*JackCanvas.getCharWidth()-5, JackCanvas.screenHeight-5, Graphics.BOTTOM | Graphics.LEFT);
            else
            	JackCanvas.graphics(canvas).drawString("PAUSE", JackCanvas.screenWidth - "PAUSE".length()*JackCanvas.getCharWidth(), JackCanvas.screenHeight-5, Graphics.BOTTOM | Graphics.LEFT);
            
            // The game is updated before anything is painted, so this frame shows the result of
            // the update: the level layer first, then the blocks from last cell to first, then the
            // player on top.
            canvas.updateGame();
            JackCanvas.getLevelLayer(canvas).paint(JackCanvas.graphics(canvas));
            for (int l = JackCanvas.getColumns() - 1; l >= 0; l--) {
                for (int m = JackCanvas.getRows() - 1; m >= 0; m--) {
                    JackCanvas.getBlockSprites(canvas)[l][m].paint(JackCanvas.graphics(canvas));
                }
            }
            JackCanvas.getPlayer(canvas).paint(JackCanvas.graphics(canvas));
            // the level is won when only one block is left
            int blocks = 0;
            // Every nonzero cell of the block layer counts. The level is won when exactly one is
            // left and getMoveState returns 0, so the win waits for that state.
            for (int l = 0; l < JackCanvas.getColumns(); l++) {
                for (int k = 0; k < JackCanvas.getRows(); k++) {
                    if (JackCanvas.getBlockLayer(canvas).getCell(l, k) != 0) {
                        blocks++;
                    }
                }
            }
            if (blocks == 1 && JackCanvas.getMoveState(canvas) == 0) {
            	// The win sound on players[1] plays only while volume is above 0; a failure is
            	// printed and the win is still handled.
            	if (JackCanvas.getVolume(canvas) > 0) {
                    try {
                        JackCanvas.players[1].start();
                    } catch (Exception e) {
                        System.out.println("exx:" + e);
                        e.printStackTrace();
                    }
                }
                // A win is recorded only for levels of the current stage or later. Winning a level
                // of an earlier stage just returns to the map.
                if (JackCanvas.getLevel(canvas) >= JackCanvas.getStage(canvas)*3) {
                    if (JackCanvas.getLevel(canvas) == 18) {
                        completed[3]=true;
                        // Clearing all four slots ends the stage. This break leaves the whole
                        // switch and skips the return to the map below, because finishStage has
                        // already switched to the dragon screen.
                        if (completed[0] && completed[1] && completed[2] && completed[3]) {
                        	finishStage();
                        	break;
                        }
	                    // Since not all four are set, one of the first three slots is still false,
	                    // and the level moves to the first such slot. This break leaves only the
	                    // for loop.
	                    for (int l = 0; l < 3; l++) 
	                    	if (!completed[l]) {
	                    		JackCanvas.setLevel(canvas, JackCanvas.getStage(canvas)*3+l);
	                    		break;
	                    	}
                    }
                    else{
	                    // level % 3 gives the slot; for example, level 16 on stage 5 and level 4
	                    // on stage 1 are both slot 1.
	                    completed[JackCanvas.getLevel(canvas) % 3] = true;
	                    // With three entries the length test skips slot 3; with four, slot 3 must
	                    // be set as well.
	                    if (completed[0] && completed[1] && completed[2] && (completed.length == 3 || completed[3])) {
	                    	finishStage();
	                    	// finishStage has already advanced the stage. When that makes it stage
	                    	// 5, the flags are replaced with four entries so that level 18 can be
	                    	// recorded, since finishStage only cleared the old three.
	                    	if (JackCanvas.getStage(canvas)==5) {
	                    		completed = new boolean[4];
	                    	}
	                    	break;
	                    }
	                    // This loop is reached only when a slot is still false. With three entries
	                    // that is one of the first three, so it stops before index 3.
	                    for (int l = 0; l < 4; l++) 
	                    	if (!completed[l]) {
	                    		JackCanvas.setLevel(canvas, JackCanvas.getStage(canvas)*3+l);
	                    		break;
	                    	}
                    }
              }
		     // Every win that does not end the stage returns to the map with ticks 0 and
		     // background 2, the same setup case 1 uses when it opens the map.
		     JackCanvas.setTicks(canvas, 0);
             JackCanvas.loadBackground(canvas, 2);
             JackCanvas.setScreen(canvas, 2);
            }
            canvas.getKeyStates();
            break;
          }

        }
        // Shows everything drawn into the off-screen buffer this tick in one step.
        canvas.flushGraphics();
    }

	// stage cleared: reset the cleared levels and start the dragon fly-by
	private void finishStage() {
	    // One dragon per slot of the stage just cleared. The flags are cleared in the same loop.
	    // Dragon l starts at x = -20*l - random(screenWidth/4), so at or left of the screen and
	    // further left for later entries, and at y = 30 + random(screenHeight/2).
	    JackCanvas.setDragonX(canvas, new int[completed.length]);
        JackCanvas.setDragonY(canvas, new int[completed.length]);
        for (int l = 0; l < completed.length; l++) {
            completed[l] = false;
            JackCanvas.getDragonX(canvas)[l] = l * -20 - JackCanvas.random(JackCanvas.screenWidth / 4);
            JackCanvas.getDragonY(canvas)[l] = 30 + JackCanvas.random(JackCanvas.screenHeight / 2);
        }
        // The field follows the canvas's stage advance. The fly-by then starts with ticks 0 and
        // background 3.
        JackCanvas.nextStage(canvas);
        stage++;
        JackCanvas.setTicks(canvas, 0);
        JackCanvas.loadBackground(canvas, 3);
        JackCanvas.setScreen(canvas, 1);

        // The dragon sprite is created only once, from 40x40 frames, with a sequence that plays
        // frames 0 to 4 and back down. A load failure is only printed. The screen switch above
        // first takes effect on a later run call, after this block has run.
        if (JackCanvas.getDragon(canvas) == null) {
            int seq[] = {0, 1, 2, 3, 4, 3, 2, 1};
            try {
	                JackCanvas.setDragon(canvas, new Sprite(Image.createImage("/drg.png"), 40, 40));
	                JackCanvas.getDragon(canvas).setFrameSequence(seq);
	           } catch (IOException exc) {
	               System.out.println("dragon image not found");
	               exc.printStackTrace();
	           }
	        }
        // The cutscene is started only after the stage, screen, dragon positions and sprite are
        // all in place.
        canvas.startCutscene();
        canvas.getKeyStates();
	}
}
