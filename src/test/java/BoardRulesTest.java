/*
 * Checks board rules by setting a menu game's fields by reflection: landing on rivals, the
 * computer team's choice of move, and the order in which turns pass. Each case places pieces with
 * the harness helpers and then runs frames until the state field reaches a value. The assertions
 * therefore read the board after the game's own update loop has moved the pieces.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BoardRulesTest extends GameHarness {
    private static boolean atBase(Piece piece) {
        // A piece counts as at base when it is not launched and its progress is colorIndex * 13 -
        // 1. For colour 1 that is 1 * 13 - 1 = 12, the value that place(piece, 12 + 3) walks on
        // from.
        return !piece.launched && piece.progress == piece.colorIndex * 13 - 1;
    }

    @Test
    public void landingOnARivalSendsItHomeAndASecondHitSendsTheMoverToo() throws Exception {
        PlaneDiceGame game = menuGame();
        set(game, "state", (byte) 15);
        Piece[] pieces = pieces(game);
        place(pieces[4], 12 + 3);               // colour 1 on square 15
        pieces[0].sendToStart();
        pieces[0].targetPos = 15;                // colour 0 flies onto it
        // Frames run until the state field reads 26, and then the board is checked. Running on
        // until 15 shows that the game comes back to the state this case set.
        frameUntil(game, "state", 26);
        assertTrue(atBase(pieces[4]));
        assertEquals(15, pieces[0].progress);
        frameUntil(game, "state", 15);

        // The second case starts from state 6 with the tutorial marked as seen. Colour 2's
        // progress already starts above 15, so it is walked to 52 + 15, which lands on the same
        // square after wrapping round the 52-square track, as mainTrack[(26 + 29) % 52] in
        // PieceTest also shows.
        game = menuGame();
        set(game, "state", (byte) 6);
        set(game, "tutorialSeen", true);
        pieces = pieces(game);
        place(pieces[4], 12 + 3);
        place(pieces[8], 52 + 15);              // colour 2 on the same square
        pieces[0].sendToStart();
        pieces[0].targetPos = 15;
        frameUntil(game, "state", 26);
        assertTrue(atBase(pieces[4]));
        assertTrue(atBase(pieces[8]));
        assertTrue("a second hit sends the mover back", atBase(pieces[0]));
    }

    /** In classic play, team 1's dice lands on the face (0 to 5 for 1 to 6) and it picks a move. */
    private static void computerRolls(PlaneDiceGame game, int face) throws Exception {
        set(game, "state", (byte) 6);
        set(game, "turn", (byte) 8);
        set(game, "aiRolled", true);
        set(game, "rolling", true);
        set(game, "diceSettled", false);
        set(game, "useItemDice", true);
        set(game, "itemIndex", (byte) face);
        set(game, "diceTravel", 140);
        // One update is enough for the assertions that follow: by then the computer has either
        // launched or chosen its piece.
        game.update();
    }

    @Test
    public void computerLaunchesOnASixAndPrefersACapture() throws Exception {
        PlaneDiceGame game = menuGame();
        Piece[] pieces = pieces(game);
        // Face 5 is a six, the roll expected to launch a piece from base.
        computerRolls(game, 5);
        assertTrue("a six launches a computer piece", pieces[4].launched);

        game = menuGame();
        pieces = pieces(game);
        place(pieces[4], 12);
        place(pieces[5], 12 + 4);
        // Piece 5 stands at 16 and piece 0 at 19, so face 2, a three, lets piece 5 land on piece
        // 0. The test expects the computer to select piece 5 over piece 4 at 12, which would only
        // reach 15.
        place(pieces[0], 19);                   // three squares ahead of piece 5
        computerRolls(game, 2);
        assertEquals(5, getInt(game, "selected"));
        frameUntil(game, "state", 26);
        assertTrue(atBase(pieces[0]));
    }

    /** The next turn after a computer team rolls and cannot move. */
    private static int nextTurn(PlaneDiceGame game, int turn) throws Exception {
        set(game, "turn", (byte) turn);
        set(game, "aiRolled", true);
        set(game, "diceSettled", true);
        set(game, "rolling", false);
        set(game, "moveCase", (byte) 2);
        // A settled dice with moveCase 2 is how this helper sets up a roll with no move, so one
        // update hands the turn on.
        game.update();
        return getInt(game, "turn");
    }

    @Test
    public void turnOrderFollowsTheNumberOfComputerTeams() throws Exception {
        PlaneDiceGame game = menuGame();
        set(game, "state", (byte) 6);
        // In state 6 the computer teams 8, 9 and 10 follow each other, and 10 passes back to the
        // player on 7.
        assertEquals(9, nextTurn(game, 8));
        assertEquals(10, nextTurn(game, 9));
        assertEquals(7, nextTurn(game, 10));

        set(game, "state", (byte) 16);
        set(game, "boyIndex", (byte) 0);
        // In state 16, boyIndex sets how many rivals play. With 0, turn 8 goes straight back to 7;
        // with 1 the order is 8, 9, 7; with 2 it is the full 8, 9, 10, 7.
        assertEquals("one rival", 7, nextTurn(game, 8));
        set(game, "boyIndex", (byte) 1);
        assertEquals(9, nextTurn(game, 8));
        assertEquals("two rivals", 7, nextTurn(game, 9));
        set(game, "boyIndex", (byte) 2);
        assertEquals(10, nextTurn(game, 9));
        assertEquals("three rivals", 7, nextTurn(game, 10));
    }
}
