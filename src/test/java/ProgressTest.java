/*
 * Checks that saved progress outlives the game object. A new game writes a record to the test
 * store, and after a challenge win and the last tutorial page, a fresh PlaneDiceGame reads back
 * unlock level 1 and the tutorial flag.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ProgressTest extends GameHarness {
    @Test
    public void unlockLevelAndTutorialFlagSurviveARestart() throws Exception {
        PlaneDiceGame game = menuGame();
        RecordStore store = RecordStore.openRecordStore("test", false);
        assertEquals("the first start writes a record", 1, store.getNumRecords());
        store.closeRecordStore();

        set(game, "state", (byte) 17);
        set(game, "prevState", (byte) 16);
        press(game, FIRE);                      // a player win in the challenge
        set(game, "state", (byte) 25);
        set(game, "tutorialPage", (byte) 4);
        press(game, FIRE);                      // the last tutorial page

        PlaneDiceGame next = new PlaneDiceGame();
        assertEquals(1, getInt(next, "unlockLevel"));
        assertEquals(1, getInt(next, "tutorialSeen"));
    }
}
