/*
 * Checks the exit dialog on its own and from the menu. Its result field reads 1 for cancel, 2 for
 * more games and 3 for quit, and reset sets it back to 0. From the game, cancel returns to the
 * menu, while quitting or choosing more games clears GameMIDlet.instance, and more games also
 * reaches state 100.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameHarness {
    @Test
    public void exitDialogHasThreeOutcomes() {
        ExitDialog dialog = new ExitDialog();
        dialog.handleKey(FIRE);
        dialog.handleKey(F2);
        assertEquals("cancel", 1, dialog.result);
        dialog.reset();
        assertEquals(0, dialog.result);
        dialog.handleKey(F1);
        dialog.handleKey(F1);
        assertEquals("more games, then quit", 2, dialog.result);

        dialog = new ExitDialog();
        dialog.handleKey(F1);
        dialog.handleKey(F2);
        assertEquals("quit", 3, dialog.result);
    }

    @Test
    public void cancelReturnsToTheMenuAndConfirmingQuits() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, LEFT, FIRE);
        assertEquals(30, state(game));
        press(game, F2);
        game.update();
        assertEquals(3, state(game));

        press(game, FIRE, F1, F2);
        game.update();
        assertFalse(GameMIDlet.running);
        assertNull("the MIDlet is destroyed", GameMIDlet.instance);
    }

    @Test
    public void moreGamesOpensThePageAndQuits() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, RIGHT, RIGHT, FIRE);
        assertEquals(31, state(game));
        game.update();
        assertEquals(100, state(game));
        assertNull(GameMIDlet.instance);

        // The first case left GameMIDlet.instance null, so it is restored by hand before the
        // second game is made.
        GameMIDlet.instance = midlet;
        game = menuGame();
        press(game, LEFT, FIRE, F1, F1);
        game.update();
        assertEquals("from the exit dialog", 100, state(game));
        assertNull(GameMIDlet.instance);
    }
}
