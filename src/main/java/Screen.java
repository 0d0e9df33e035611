/*
 * Base class for game screens and holder of shared statics: a default 240x320 screen size, two
 * fonts, one music Player and an image cache keyed by name. GameCanvas calls update each frame,
 * render from paint and handleKey on key presses for the current subclass. loadImage serves images
 * from the cache and loads /XL/<name>.png on a miss; playMusic replaces any playing track with
 * /<name>.mid, and stopMusic releases it.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 游戏画面类的统一父类
 * <p> 用来定义一些所有游戏画面都会用到的常量、工具函数和抽象函数
 */
public abstract class Screen {
    /** 屏幕高宽 */
    public static int screenWidth = 240, screenHeight = 320;
    /** 音乐是否打开 */
    public static boolean musicEnabled = false;

    /**
     * At most one player exists; it is stopped and closed before being replaced or dropped.
     */
    private static Player player = null;

    public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 等宽字体 */
    public static Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Maps an image name to its Image; filled by loadImage and emptied by clearImageCache.
     */
    private static Hashtable imageCache;    // 图片缓存


    static {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();

        imageCache = new Hashtable();
    }


    /**
     * Called once per frame from the game loop, before repaint.
     */
    public abstract void update();

    public abstract void render(Graphics g);

    public abstract void handleKey(int code);


    /**
     * 显示文本的宽度
     * <p> 直接调用小字符的宽度函数避免修改字体时需要逐个修改参数
     */
    public static int textWidth(String text) {
        return smallFont.stringWidth(text);
    }


    /**
     * 播放音乐
     * @param fileName 音乐文件的名称（不包括扩展名和路径）
     * @param loops <code>-1</code>为无限循环
     */
    protected static void playMusic(String fileName, int loops) {
        InputStream is;
        try {
            // The old track is closed first, and any failure, including a missing resource, is
            // only printed; a name such as musce_bg opens /musce_bg.mid.
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            // 打开输入流
            is = "".getClass().getResourceAsStream(new StringBuffer("/").append(fileName).append(".mid").toString());
            // 根据输入流创建音乐播放器
            player = Manager.createPlayer(is, "audio/midi");
            // 设置得到的播放循环次数
            player.setLoopCount(loops);
            // 预加载音乐文件
            player.prefetch();
            // 开始播放
            player.start();
        } catch (Exception e) {
            // 如果出错，只打印输出信息，不影响游戏的运行
            e.printStackTrace();
        }
    }


    /**
     * Releases the player, then requests garbage collection and yields the thread even when no
     * music was playing.
     */
    public static final void stopMusic() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 强制内存整理
        System.gc();
        Thread.yield();
    }


    /**
     * 把数字键转化为方向键的按键值
     * @param code 按下的键的原始按键值
     * @return 转化后的按键值
     */
    protected static int mapKeyCode(int code) {
        // Number keys 2, 8, 4, 6 and 5 become -1 to -5 in that order; any other code is returned
        // unchanged.
        switch (code) {
            case Canvas.KEY_NUM2:
                code = -1;
                break;

            case Canvas.KEY_NUM8:
                code = -2;
                break;

            case Canvas.KEY_NUM4:
                code = -3;
                break;

            case Canvas.KEY_NUM6:
                code = -4;
                break;

            case Canvas.KEY_NUM5:
                code = -5;
                break;

        }
        return code;
    }


    /**
     * 在指定裁剪区域内绘制图像的一部分
     */
    static final void drawClipped(Image image, int drawX, int drawY, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        // The old clip is saved and restored so later drawing is not clipped. The image is drawn
        // at (clipX - drawX, clipY - drawY), so clipX 50 with drawX 20 puts its left edge at 30.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();

        // 设置裁剪区域
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // 绘制图像
        g.drawImage(image, clipX - drawX, clipY - drawY, Graphics.TOP |
                Graphics.LEFT);
        // 重置裁剪区域
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }


    /**
     * 游戏图片加载
     * <p> 自定义的加载函数，加入了图像缓冲功能。
     * @param name 图片的名称，不带扩展名和路径
     */
    public static Image loadImage(String name) {
        // On a miss the image is loaded and stored. A failed load returns null, which
        // Hashtable.put rejects with an exception, so the catch repeats the uncached load and
        // returns null again.
        try {
            // 从图像缓存中得到图像
            Image result = (Image) imageCache.get(name);
            // 在缓存中没有找到图像
            if (result == null) {
                // 实际载入图像
                imageCache.put(name, loadImageUncached(name));
                // 从图像缓存中得到实际载入的图像
                result = (Image) imageCache.get(name);
            }

            return result;
        } catch (Exception e) {
            // 如果缓存出错直接加载
            return loadImageUncached(name);
        }
    }


    /**
     * 直接从JAR包的/XL目录中加载PNG图像
     * @param name 图像的名字，不带扩展名和路径
     * @return 加载的图像，没有找到时返回null
     */
    private static Image loadImageUncached(String name) {
        Image image = null;

        // 加载图像
        try {
            // Builds /XL/<name>.png, so yes becomes /XL/yes.png; any exception leaves image null.
            image = Image.createImage(new StringBuffer("/XL/").append(name).append(".png").toString());
        } catch (Exception e) {
            // 没有找到图像
            System.out.println(new StringBuffer("找不到图片文件").append(name).toString());
            e.printStackTrace();
        }

        return image;
    }

    /**
     * 清空图片缓存
     */
    public static void clearImageCache() {
        try {
            // Emptying the cache makes later loadImage calls reload from the JAR.
            while (!imageCache.isEmpty()) {
                imageCache.clear();
            }
            // 内存整理
            System.gc();
        } catch (Exception e) {
            System.out.println("图库清理成功！");
        }
    }
}
