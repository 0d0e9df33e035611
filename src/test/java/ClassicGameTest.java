/*
 * Plays the classic game against three computer teams from the menu, using the item dice panel and
 * fixed rolls so that every outcome is known. One helper opens the panel with F2, waits for its
 * slide to stop at 104, steps down to a face and fires. The other runs frames while recording each
 * change of the turn field. The tests cover launching on a six, a piece's square after a three,
 * the order of turns, a tutorial that shows only until its last page is passed, and each item face
 * being usable once per round.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ClassicGameTest extends GameHarness {
    /** Opens the item panel, picks the face (0 to 5 for 1 to 6) and fires. */
    private static void useItem(PlaneDiceGame game, int face) throws Exception {
        press(game, F2);
        frameUntil(game, "itemPanelY", 104);
        // The loop stops only on the wanted face, so it needs DOWN to reach that face eventually,
        // or it never ends.
        while (getInt(game, "itemIndex") != face) {
            press(game, DOWN);
        }
        press(game, FIRE);
    }

    /** Plays on, turning the tutorial pages, until the wanted turn; returns the turns seen. */
    private static String playUntilTurn(PlaneDiceGame game, int wanted) throws Exception {
        int turn = getInt(game, "turn");
        String turns = "" + turn;
        // The 3000-frame cap ends the loop if the wanted turn never comes, and the returned string
        // then shows where play stalled.
        for (int i = 0; i < 3000 && turn != wanted; i++) {
            if (state(game) == 25) {
                press(game, FIRE);
            }
            game.update();
            if (getInt(game, "turn") != turn) {
                turn = getInt(game, "turn");
                turns += " " + turn;
            }
        }
        return turns;
    }

    @Test
    public void playAgainstTheComputer() throws Exception {
        PlaneDiceGame game = classicGame();
        frames(game, 1);
        assertEquals("tutorial on the player's turn", 25, state(game));
        press(game, FIRE);
        assertEquals(6, state(game));

        useItem(game, 5);
        frameUntil(game, "itemPanelY", 0);
        frameUntil(game, "diceSettled", 1);
        Piece first = pieces(game)[0];
        press(game, FIRE);
        assertTrue("a six launches a piece", first.launched);
        frames(game, 1);
        assertEquals("and the player rolls again", 7, getInt(game, "turn"));

        roll(game, 2);
        press(game, FIRE);
        assertEquals("7 8", playUntilTurn(game, 8));
        // Launched and then moved three on face 2, the colour 0 piece stands on mainTrack[2].
        assertEquals(BoardPaths.mainTrack[2][0], first.getX());
        assertEquals(BoardPaths.mainTrack[2][1], first.getY());
        assertEquals("three computer teams, then the player", "8 9 10 7", playUntilTurn(game, 7));
    }

    @Test
    public void tutorialStopsForGoodOnceItsLastPageIsPassed() throws Exception {
        PlaneDiceGame game = classicGame();
        frames(game, 1);
        assertEquals(25, state(game));
        set(game, "tutorialPage", (byte) 4);
        press(game, FIRE);

        PlaneDiceGame next = classicGame();
        frames(next, 5);
        assertEquals(6, state(next));
        roll(next, 0);
        assertEquals("with no piece out the turn passes", 8, getInt(next, "turn"));
        assertEquals(6, state(next));
    }

    @Test
    public void eachItemFaceOnceARound() throws Exception {
        PlaneDiceGame game = classicGame();
        set(game, "tutorialSeen", true);
        useItem(game, 5);
        frameUntil(game, "diceSettled", 1);
        assertEquals(5, getInt(game, "dice"));

        useItem(game, 5);
        assertFalse("a face already used this round", (Boolean) get(game, "rolling"));
        press(game, DOWN, FIRE);
        assertTrue("another face", (Boolean) get(game, "rolling"));

        press(game, F1, DOWN, DOWN, DOWN, FIRE, F1);
        assertEquals("back on the menu", 3, state(game));
        press(game, FIRE);
        frameUntil(game, "state", 14);
        press(game, FIRE);
        frameUntil(game, "state", 6);
        useItem(game, 5);
        assertTrue("a new round", (Boolean) get(game, "rolling"));
    }
}
