import javax.microedition.lcdui.Graphics;

/**
 * 文本输入显示
 * <p> 绘制当前输入的文本以及闪烁的光标
 */
public final class TextEntryRenderer {
    private final String[] keyLetters = {"abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private int blinkCounter = 0;
    private int cursorPos = 0;
    private long lastBlinkTime = 0L;
    private boolean cursorVisible = false;
    private int frameCount = 0;


    /**
     * 绘制显示文本输入字符串
     * @param g 图形接口
     * @param x 文本中心的横坐标
     * @param y 未使用
     * @param text 当前输入的文本
     * @param setCursorPos 未使用
     */
    public final void drawText(Graphics g, int x, int y, String text, boolean setCursorPos){
        // The clip is reset to the full 240x320 screen because earlier drawing may have left a
        // smaller clip.
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

        g.setFont(Screen.largeFont);

        g.setColor(0x000000);
        g.drawString(text, x, 143, Graphics.TOP | Graphics.HCENTER);

        // 光标每 7 帧中显示 6 帧，形成闪烁效果
        if(blinkCounter < 6){
            // The cursor sits one pixel past the right edge of the centred text: half the text
            // width to the right of x.
            g.drawString("|", x + 1 + Screen.largeFont.stringWidth(text) / 2, 143, 0);
        }

        // The counter cycles 0..6, so the cursor is drawn on counter values 0 to 5 and hidden on
        // 6.
        blinkCounter = (blinkCounter + 1) % 7;
    }
}
