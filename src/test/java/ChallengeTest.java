/*
 * Drives character selection, which is reached by moving right on the menu, pressing fire and
 * waiting for state 11. The tests check that a locked character opens a notice, and that an
 * unlocked one leads through a run of states into play. They also check that backing out leaves
 * the classic mode choice working, and that a player win makes the next character selectable.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChallengeTest extends GameHarness {
    private static PlaneDiceGame characterSelect() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, RIGHT, FIRE);
        frameUntil(game, "state", 11);
        return game;
    }

    @Test
    public void lockedCharacterShowsItsNoticeAndAnUnlockedOneLeadsToPlay() throws Exception {
        PlaneDiceGame game = characterSelect();
        press(game, RIGHT, FIRE);
        // Right from the first character, then fire, picks the second one, which is still locked
        // at the start; fire on its notice returns to 11.
        assertEquals("locked", 20, state(game));
        press(game, FIRE);
        assertEquals(11, state(game));
        press(game, LEFT, FIRE);
        assertEquals(21, state(game));
        frameUntil(game, "state", 22);
        frameUntil(game, "state", 23);
        frameUntil(game, "state", 16);
    }

    @Test
    public void backingOutOfCharacterSelectLeavesClassicModeSelectReady() throws Exception {
        PlaneDiceGame game = characterSelect();
        press(game, RIGHT, FIRE, FIRE, F2);
        assertEquals(3, state(game));
        press(game, LEFT, FIRE);
        frameUntil(game, "state", 14);
        press(game, FIRE);
        assertEquals("Enter starts the classic game", 24, state(game));
    }

    @Test
    public void aPlayerWinUnlocksTheNextCharacter() throws Exception {
        PlaneDiceGame game = characterSelect();
        set(game, "state", (byte) 16);
        Piece[] pieces = pieces(game);
        for (int i = 1; i < 4; i++) {
            pieces[i].scored = true;
        }
        pieces[0].sendToStart();
        // Progress 54 with homeStep 2 and target 55 leaves a single step. The next frames score
        // piece 0, and since the other three pieces are already scored, colour 0 wins.
        pieces[0].progress = 54;                // one square short of home
        pieces[0].homeStep = 2;
        pieces[0].targetPos = 55;
        frameUntil(game, "state", 17);
        assertEquals(0, getInt(game, "winner"));

        press(game, FIRE);
        assertEquals(11, state(game));
        press(game, RIGHT, FIRE);
        assertEquals("the second character is open now", 21, state(game));
    }
}
