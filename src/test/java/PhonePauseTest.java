/*
 * Uses the canvas the runtime started with to check that pausing the MIDlet draws a black pause
 * screen with the press image, and that the first key afterwards only resumes the current screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PhonePauseTest extends GameHarness {
    @Test
    public void pauseScreenUntilAKeyResumes() throws Exception {
        GameCanvas canvas = (GameCanvas) startScreen;
        PlaneDiceGame game = menuGame();
        GameCanvas.currentScreen = game;
        midlet.pauseApp();
        Image frame = Image.createImage(Screen.screenWidth, Screen.screenHeight);
        canvas.paint(frame.getGraphics());
        assertEquals("black", 0, pixel(frame, 10, 10));
        assertEquals(colourOf("press"), pixel(frame, 120, 165));

        canvas.keyPressed(RIGHT);
        canvas.paint(frame.getGraphics());
        assertEquals(colourOf("menu_bg"), pixel(frame, 10, 10));
        assertEquals("the resuming key is not passed on", 0, getInt(game, "menuIndex"));
        canvas.keyPressed(RIGHT);
        // The second press reaches the game and moves the menu cursor.
        assertEquals(1, getInt(game, "menuIndex"));
    }
}
