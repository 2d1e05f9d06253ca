/*
 * Drives the wheel spin by spin to check that every slot's value can be landed on, then resets the
 * values and applies round stages to check the wedges each one sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WheelTest {
    @Test
    public void spinsLandWhereTheComputersAimAndRoundsSetTheWedges() throws Exception {
        Phone.start();
        Wheel wheel = Phone.game().wheel;
        for (int slot = 0; slot < 24; slot++) {
            // The spin takes 28 - slot steps, run out through updateSpin; slot 0 takes 28 steps
            // and slot 23 takes 5, and each must land on its slot.
            wheel.startSpin(28 - slot);
            while (wheel.pendingSteps > 0) {
                wheel.updateSpin();
            }
            assertEquals("aimed at " + slot, wheel.slotValues[slot], wheel.getSlotValue(1));
        }
        // With the free spin cleared, resetValues puts the ordinary 500 back in slot 4.
        wheel.freeSpinOnWheel = false;
        wheel.resetValues();
        assertEquals("the free spin taken", 500, wheel.slotValues[4]);
        // Stage 2 adds the jackpot; stage 4 leaves none and fills every slot with 25000 or more.
        wheel.applyStage(2);
        assertTrue("the jackpot in round 2", wheel.hasJackpot());
        wheel.resetValues();
        wheel.applyStage(4);
        assertFalse(wheel.hasJackpot());
        for (int value : wheel.slotValues) {
            assertTrue("only prizes in the bonus round", value >= 25000);
        }
    }
}
