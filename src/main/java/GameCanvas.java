/*
 * Runs the game on its own thread. The constructor sets the running flag, installs PlaneDiceGame
 * as the shared currentScreen and starts run, which updates, repaints and sleeps once per frame
 * until GameMIDlet.running is cleared. Painting and key presses are passed to whatever
 * currentScreen holds. While paused, paint overlays a blinking image, and the next key only
 * resumes play.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** 游戏画布类
 * <p> 系统框架的核心，游戏主循环在本类中运行
 */
public final class GameCanvas extends Canvas implements Runnable {
    /** 当前游戏画面*/
    public static Screen currentScreen = null;
    /** 当前时间记录 */
    private static long frameStart, frameElapsed;
    /** 每帧目标时长（毫秒） */
    public static int frameDelay = 40;     // 25帧/秒
    private boolean paused;    // 暂停标志
    /**
     * Counts paints while paused to time the blink.
     */
    private int pauseFrames;

    /** 构造函数，开始游戏主循环，进入游戏画面 */
    public GameCanvas() {
        GameMIDlet.running = true;
        currentScreen = new PlaneDiceGame();
        setFullScreenMode(true);

        new Thread(this).start();
    }


    /** 绘制游戏界面 */
    protected final void paint(Graphics g) {
        // 调用游戏画面对象渲染函数
        currentScreen.render(g);

        if (!paused) return;

        // 游戏暂停时，绘制暂停画面
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

        ++pauseFrames;

        // The image shows while pauseFrames is 1 to 3 and stays hidden from 4 to 9; the counter
        // resets at 9, so it shows on 3 of every 9 paints.
        if (pauseFrames < 4) {
            g.drawImage(Screen.loadImage("press"),
                    Screen.screenWidth/2, Screen.screenHeight/2, Graphics.TOP|Graphics.HCENTER);
        } else if (pauseFrames > 8) pauseFrames = 0;

    }


    /**
     * 游戏逻辑线程
     * <p> 整个游戏的主要流程（逻辑与渲染）由此线程进行控制
     */
    public final void run() {
        try{
            while (GameMIDlet.running) {
                frameStart = System.currentTimeMillis();

                // 调用游戏画面对象逻辑更新函数
                currentScreen.update();

                repaint();

                frameElapsed = System.currentTimeMillis() - frameStart;

                // Sleeps out the rest of the frame: 15 ms of work gives a 25 ms sleep, while 50 ms
                // of work gives 10 ms so the loop still yields.
                Thread.sleep(frameElapsed < frameDelay ?
                        frameDelay - frameElapsed : 10);
            }
        }
        catch(Exception e){
            // Any exception ends the loop, so the game thread stops.
            e.printStackTrace();
        }
    }


    /** 把用户按下的键传给当前游戏画面 */
    protected final void keyPressed(int keyCode) {
        if (!paused) {
            // 把用户按键传给当前游戏画面
            currentScreen.handleKey(keyCode);
        } else {
            // 关闭暂停
            paused = false;

            if (Screen.musicEnabled) Screen.playMusic("musce_bg", -1); // 循环
        }
    }


    /** 接受释放键 */
    protected final void keyReleased(int keyCode) {
    }


    /** 通知应用程序即将被隐藏，程序主动进入暂停模式 */
    protected final void hideNotify() {
        // 游戏暂停
        paused = true;
        if (Screen.musicEnabled) Screen.stopMusic();
    }


    /** 通知应用程序返回前台 */
    protected final void showNotify() {
    }
}
