/*
 * Shows two splash images for 20 frames each and then switches the canvas to GAMESTATE_MUSIC.
 * logoProcess advances the frame counter and drawLogo picks the background colour and image from
 * it.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game Logo class
public class Logo implements GameData {
    private GameCanvas canvas;
    private Image[] logoImages;
    private byte frameCounter;

    public Logo(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;
        
        // Load logo images
        this.logoImages = new Image[2];
        this.logoImages[0] = Util.createImage("/ui/logo0.png");
        this.logoImages[1] = Util.createImage("/ui/logo1.png");
        
        this.frameCounter = 0;
    }

    public void logoProcess() {
        // Logo animation logic
        frameCounter++;
        // Images are released exactly at 40, and drawLogo draws nothing from 40 on, so the null
        // array is never drawn.
        if (frameCounter == 40) {
            // Release logo resources
            this.logoImages = null;
            canvas.changeGameState(GAMESTATE_MUSIC);
        }
    }

    /**
     * Frames 0 to 19 show the second image on orange; frames 20 to 39 show the first image on
     * black, centred at 120,160.
     */
    public void drawLogo() {
        // Draw logo animation
        if (frameCounter < 20) {
            // Draw orange background and logo1.png
            canvas.graphics.setColor(0xFF9000);
            canvas.graphics.fillRect(0, 0, WIDTH, HEIGHT);
            canvas.drawImage(logoImages[1], 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0);
        } else if (frameCounter < 40) {
            // Draw black background and logo0.png
            canvas.graphics.setColor(0x000000);
            canvas.graphics.fillRect(0, 0, WIDTH, HEIGHT);
            canvas.drawImage(logoImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER, 0);
        }
    }
    
}
