import static org.junit.Assert.*;

import org.junit.Test;

public class HotSeatTest extends GameHarness {
    @Test
    public void fourTeamsTakeTurnsOnOnePhone() throws Exception {
        PlaneDiceGame game = menuGame();
        press(game, FIRE);
        frameUntil(game, "state", 14);
        press(game, DOWN, FIRE);
        frameUntil(game, "state", 15);

        roll(game, 0);
        assertEquals("no piece out: the next team", 8, getInt(game, "turn"));
        assertEquals(4, getInt(game, "selected"));
        roll(game, 5);
        press(game, FIRE);
        assertTrue("a six launches the second team's piece", pieces(game)[4].inBase);
        frames(game, 1);
        assertEquals(8, getInt(game, "turn"));
    }
}
