/*
 * Starts the game: the constructor builds a GameCanvas and makes it the current display, pauseApp
 * forwards to its hideNotify, and destroyApp reports destruction.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
  private GameCanvas gameCanvas;

  public GameMidlet() {
    // 创建主视图
    gameCanvas = new GameCanvas(this);
    // 获取当前类的显示对象
    Display display = Display.getDisplay(this);
    // 通过显示对象显示主视图
    display.setCurrent(gameCanvas);
  }

  public void startApp() { }  

  public void pauseApp() {
   gameCanvas.hideNotify();  
  }

  public void destroyApp(boolean unconditional){
   notifyDestroyed();
  }
}
