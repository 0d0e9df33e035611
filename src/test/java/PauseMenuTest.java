/*
 * Walks the in-game pause menu that F1 opens: resume, sound, help, return to the menu after a
 * confirmation, and exit. Each of these is left again with F2, back to state 18.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest extends GameHarness {
    @Test
    public void pauseMenuResumesSetsSoundHelpsAndLeaves() throws Exception {
        PlaneDiceGame game = classicGame();
        press(game, FIRE);                      // past the tutorial page
        press(game, F1);
        assertEquals(18, state(game));
        press(game, FIRE);
        assertEquals("resume", 6, state(game));

        press(game, F1, DOWN, FIRE);
        assertEquals("sound", 19, state(game));
        press(game, F2);
        assertEquals(18, state(game));

        press(game, DOWN, FIRE);
        assertEquals("help", 1, getInt(game, "subMenuHelp"));
        press(game, F2, DOWN, FIRE);
        assertEquals("asks before the menu", 32, state(game));
        press(game, F2);
        assertEquals(18, state(game));

        press(game, DOWN, FIRE);
        assertEquals("exit", 30, state(game));
        press(game, F2);
        game.update();
        assertEquals(18, state(game));

        // UP reaches the return-to-menu entry again, and F1 confirms it. The board is reset, so a
        // piece launched just before is no longer out.
        press(game, UP, FIRE);
        pieces(game)[0].sendToStart();
        press(game, F1);
        assertEquals(3, state(game));
        assertFalse("the board is cleared", pieces(game)[0].launched);
    }
}
