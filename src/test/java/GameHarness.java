import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet once in MicroEmulator's headless mode, so that the MIDP runtime is
 * live, then lets each test drive its own PlaneDiceGame with handleKey, update and render.
 */
public abstract class GameHarness {
    /**
     * Key codes are passed straight to handleKey.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, F1 = -6, F2 = -7;
    static final GameMIDlet midlet;
    static final Object startScreen;

    static {
        // Records are kept in memory only. The system class loader makes the statics the tests
        // touch, such as GameMIDlet.instance, the same ones the game uses.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        midlet = GameMIDlet.instance;
        // The runtime's game loop stops, so that only the tests move the screens on.
        GameMIDlet.running = false;
        try {
            // Gives the runtime time to show its first screen before getCurrent is read.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        startScreen = Display.getDisplay(midlet).getCurrent();
    }

    @Before
    public void freshStart() throws Exception {
        try {
            // Every test starts with no saved progress. The game writes its record afresh, and
            // ProgressTest relies on that.
            RecordStore.deleteRecordStore("test");
        } catch (Exception nothingSaved) {
            // first test of the run
        }
        // The sound test toggles this flag, so each test starts with the music off.
        Screen.musicEnabled = false;
        // Quitting tests clear instance and running, so both are restored here.
        GameMIDlet.instance = midlet;
        GameMIDlet.running = true;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    /** Reads a number field, or a boolean one as 1 or 0. */
    static int getInt(Object target, String name) throws Exception {
        Object value = get(target, name);
        // Covers byte, int and boolean fields. Any other type throws ClassCastException.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, so a field inherited from a
        // superclass is not found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int state(PlaneDiceGame game) throws Exception {
        return getInt(game, "state");
    }

    static Piece[] pieces(PlaneDiceGame game) throws Exception {
        return (Piece[]) get(game, "pieces");
    }

    /** A new game on its main menu, past the logos and credits. */
    static PlaneDiceGame menuGame() throws Exception {
        PlaneDiceGame game = new PlaneDiceGame();
        set(game, "state", (byte) 3);
        return game;
    }

    /** A new game in classic play against the computer, chosen from the menu. */
    static PlaneDiceGame classicGame() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, FIRE);
        frameUntil(game, "state", 14);
        press(game, FIRE);
        frameUntil(game, "state", 6);
        return game;
    }

    static void press(PlaneDiceGame game, int... codes) {
        for (int code : codes) {
            game.handleKey(code);
        }
    }

    static void frames(PlaneDiceGame game, int count) {
        for (int i = 0; i < count; i++) {
            game.update();
        }
    }

    /** Updates until the named field holds the value, failing after many frames. */
    static void frameUntil(PlaneDiceGame game, String name, int wanted) throws Exception {
        // The 2000-frame cap bounds the wait. The assertion then names the field that never
        // reached the value.
        for (int i = 0; i < 2000 && getInt(game, name) != wanted; i++) {
            game.update();
        }
        Assert.assertEquals(name, wanted, getInt(game, name));
    }

    /** Rolls with the dice face fixed (0 to 5 stands for 1 to 6) and lets the dice settle. */
    static void roll(PlaneDiceGame game, int face) throws Exception {
        set(game, "useItemDice", true);
        set(game, "itemIndex", (byte) face);
        press(game, FIRE);
        // Fifteen frames are given for the dice to settle.
        frames(game, 15);
    }

    /** Puts a piece on the board and walks it to the given track index. */
    static void place(Piece piece, int targetPos) {
        piece.sendToStart();
        piece.targetPos = targetPos;
        // The extra advance after the loop is the one that finds the piece at its target and lets
        // it rest.
        while (piece.progress < piece.targetPos) {
            piece.advance();
        }
        piece.advance();
    }

    static Image render(PlaneDiceGame game) {
        Image image = Image.createImage(Screen.screenWidth, Screen.screenHeight);
        game.render(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so the result compares equal to colourOf.
        return rgb[0] & 0xffffff;
    }

    static int colourOf(String imageName) {
        // Takes the image's top-left pixel as its colour.
        return pixel(Screen.loadImage(imageName), 0, 0);
    }
}
