/*
 * Tests Piece on its own, without the runtime: start slots and the main track, the four-square
 * jump on a piece's own colour, the shortcut from square 17, and the exact count needed to score
 * on the home stretch. Positions are compared against the coordinates in BoardPaths.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PieceTest {
    /** Moves the piece until it rests; the final call is the one that finds it at its target. */
    private static void walk(Piece piece) {
        for (int i = 0; i < 100 && !(piece.progress == piece.targetPos && piece.idle); i++) {
            piece.advance();
        }
    }

    private static void assertAt(int[] square, Piece piece) {
        assertEquals(square[0], piece.getX());
        assertEquals(square[1], piece.getY());
    }

    @Test
    public void launchAndTheMainTrack() {
        Piece piece = new Piece(5);
        assertAt(BoardPaths.baseSlots[5], piece);
        piece.sendToStart();
        assertTrue(piece.launched);
        assertAt(BoardPaths.startSlots[1], piece);
        // Piece 5 is colour 1, so three steps from its start land on mainTrack[13 + 2], which is
        // its colour offset plus two.
        piece.targetPos += 3;
        walk(piece);
        assertAt(BoardPaths.mainTrack[13 + 2], piece);
    }

    @Test
    public void ownColourJumpsFourOnce() {
        Piece piece = new Piece(0);
        piece.sendToStart();
        piece.targetPos += 6;                    // square 5 is its own colour
        piece.canJump = true;
        walk(piece);
        assertEquals(9, piece.progress);
        assertFalse(piece.canJump);

        piece = new Piece(0);
        piece.sendToStart();
        piece.targetPos += 6;
        walk(piece);
        assertEquals("no jump without the turn", 5, piece.progress);
    }

    @Test
    public void squareSeventeenFliesTheShortcut() {
        Piece piece = new Piece(8);
        piece.sendToStart();
        piece.targetPos += 18;                   // its square 17
        while (piece.progress < piece.targetPos) {
            piece.advance();
        }
        // Two extra advance calls after reaching the target start the shortcut flight, leaving the
        // piece at shortcutTrack[12]. Walking on from there ends it at progress 55.
        piece.advance();
        piece.advance();
        assertTrue(piece.onShortcut);
        assertAt(BoardPaths.shortcutTrack[2 * 6], piece);
        walk(piece);
        assertEquals(26 + 29, piece.progress);
        assertAt(BoardPaths.mainTrack[(26 + 29) % 52], piece);
    }

    @Test
    public void homeStretchScoresOnAnExactCountAndBouncesBackExtraSteps() {
        Piece piece = new Piece(4);
        piece.sendToStart();
        piece.progress = piece.targetPos = 13 + 49;
        piece.targetPos += 6;
        walk(piece);
        assertTrue(piece.scored);
        assertAt(BoardPaths.baseSlots[4], piece);

        piece = new Piece(4);
        piece.sendToStart();
        piece.progress = piece.targetPos = 13 + 49;
        // From 62, six steps are the exact count that scores. Eight steps go past home, and the
        // piece ends on homeRunTrack[7 + 2] without scoring.
        piece.targetPos += 8;
        walk(piece);
        assertFalse(piece.scored);
        assertAt(BoardPaths.homeRunTrack[7 + 2], piece);
    }
}
