/*
 * Hosts the game: creating canvas starts its thread, startApp shows it, pauseApp pauses it and
 * destroyApp stops the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    static GameMIDlet instance;
    /** 游戏画布 */
    private GameCanvas canvas = new GameCanvas();
    /** 游戏线程是否运行 */
    static boolean running = true;

    /** 构造函数，记录游戏的唯一实例 */
    public GameMIDlet() { instance = this; }


    protected void destroyApp(boolean unconditional) {
        running = false;
    }


    protected void pauseApp() {
        canvas.hideNotify();
    }


    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }


    /**
     * 退出游戏
     * <p> 外部类需要退出游戏的时候，可以直接调用此函数，而不必持有本类的实例
     */
    public static void quit() {
        // Uses the instance stored by the constructor, and clears it afterwards, so a second call
        // would fail.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
