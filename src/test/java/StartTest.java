/*
 * Checks the start-up path the runtime took, and the logo, credit and menu states a new game
 * passes through on its own frames. It also checks menu navigation by arrow or number keys, with
 * wrapping over seven entries.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void runtimeStartsTheGameAndItDrawsItsScreen() throws Exception {
        assertTrue(startScreen instanceof GameCanvas);
        assertTrue(GameCanvas.currentScreen instanceof PlaneDiceGame);
        PlaneDiceGame game = new PlaneDiceGame();
        assertEquals(colourOf("logo0"), pixel(render(game), 120, 160));
    }

    @Test
    public void logosAndCreditsLeadToTheMainMenu() throws Exception {
        PlaneDiceGame game = new PlaneDiceGame();
        // Fifty frames reach the second logo in state 1, and the game then moves on through 29 to
        // the menu.
        frames(game, 50);
        assertEquals(1, state(game));
        assertEquals(colourOf("logo1"), pixel(render(game), 120, 160));
        frameUntil(game, "state", 29);
        frameUntil(game, "state", 3);
        assertEquals(colourOf("menu_bg"), pixel(render(game), 10, 10));
    }

    @Test
    public void menuWrapsOverItsSevenEntries() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, LEFT, FIRE);
        assertEquals("left from the first entry wraps to exit", 30, state(game));

        game = menuGame();
        press(game, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, FIRE);
        assertEquals("the 6 key moves right, to sound", 19, state(game));

        game = menuGame();
        // Seven RIGHT presses wrap back to the first entry, where fire leads to state 14 as in the
        // classic game setup.
        for (int i = 0; i < 7; i++) {
            press(game, RIGHT);
        }
        press(game, FIRE);
        frameUntil(game, "state", 14);
    }
}
