/*
 * Checks that a FloatAnimator stopped partway and restarted with two-channel from and to arrays
 * samples both channels as ints.
 */
package iOS.animation;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FloatAnimatorTest {

    @Test
    public void aRestartWithMoreChannelsSamplesEveryChannelAsInts() {
        FloatAnimator animator = new FloatAnimator().setFromValue(0).setToValue(10).setDuration(100);
        animator.start();
        animator.getIntsAt(1000);
        animator.getIntsAt(1050);
        // Stopped halfway, then run again over two channels.
        animator.stop();
        animator.setFromValues(new float[] {0, 100}).setToValues(new float[] {255, 0}).start();
        animator.getIntsAt(2000);
        // The expected values are the halfway points: 0 to 255 gives 127.5, expected as 128, and
        // 100 to 0 gives 50.
        assertArrayEquals(new int[] {128, 50}, animator.getIntsAt(2050));
    }
}
