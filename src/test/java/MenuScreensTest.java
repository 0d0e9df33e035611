/*
 * Opens the sound, help and about screens from the main menu. Each is checked by key presses and
 * by sampling one rendered pixel against the first pixel of the image that page should show.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuScreensTest extends GameHarness {
    @Test
    public void soundSettingsTurnTheMusicOnAndOff() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(19, state(game));
        // UP and DOWN alone switch the music setting, with no fire press needed.
        press(game, UP);
        assertTrue(Screen.musicEnabled);
        press(game, DOWN);
        assertFalse(Screen.musicEnabled);
        press(game, DOWN);
        assertTrue("the cursor wraps", Screen.musicEnabled);
        press(game, UP);
        assertFalse(Screen.musicEnabled);
        press(game, F2);
        assertEquals(3, state(game));
    }

    @Test
    public void helpHasThreePagesAndAboutReturnsToTheMenu() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, LEFT, LEFT, LEFT, FIRE);
        assertEquals(2, state(game));
        assertEquals(colourOf("help0"), pixel(render(game), 120, 140));
        press(game, RIGHT, RIGHT, RIGHT);
        assertEquals(colourOf("help2"), pixel(render(game), 120, 140));
        press(game, LEFT);
        assertEquals(colourOf("help1"), pixel(render(game), 120, 140));
        // F2 leaves help for the menu, and RIGHT then fire from there opens state 4.
        press(game, F2, RIGHT, FIRE);
        assertEquals(4, state(game));
        assertEquals(colourOf("help3"), pixel(render(game), 120, 160));
        press(game, F2);
        assertEquals(3, state(game));
    }
}
