/*
 * Sets up the four-team mode on one phone, chosen as the second option after the first menu fire.
 * The tests check that a team with no piece out passes the turn, that a six launches the active
 * team's piece, and that scoring a last piece wins.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HotSeatTest extends GameHarness {
    private static PlaneDiceGame hotSeat() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, FIRE);
        frameUntil(game, "state", 14);
        press(game, DOWN, FIRE);
        frameUntil(game, "state", 15);
        return game;
    }

    @Test
    public void fourTeamsTakeTurnsOnOnePhone() throws Exception {
        PlaneDiceGame game = hotSeat();
        roll(game, 0);
        assertEquals("no piece out: the next team", 8, getInt(game, "turn"));
        assertEquals(4, getInt(game, "selected"));
        roll(game, 5);
        press(game, FIRE);
        assertTrue("a six launches the second team's piece", pieces(game)[4].launched);
        frames(game, 1);
        assertEquals(8, getInt(game, "turn"));
    }

    @Test
    public void aTeamWhoseLastPieceGetsHomeOnASixWins() throws Exception {
        PlaneDiceGame game = hotSeat();
        Piece[] pieces = pieces(game);
        for (int i = 1; i < 4; i++) {
            pieces[i].scored = true;
        }
        pieces[0].sendToStart();
        // Progress 49 plus a six reaches 55, the home count that ChallengeTest's piece also
        // reaches, so this roll scores it.
        pieces[0].progress = pieces[0].targetPos = 49;   // six squares short of home
        roll(game, 5);
        press(game, FIRE);
        frameUntil(game, "state", 17);
        assertEquals(0, getInt(game, "winner"));
    }
}
