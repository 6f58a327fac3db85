/*
 * Checks that the corner getters map positions 0 to 3 onto top-left, top-right, bottom-right and
 * bottom-left, and that applyOnDraw passes its transaction to the surface's
 * applyTransactionOnDraw.
 */
package insets;

import static insets.WindowInsetsHelper.*;
import static org.junit.Assert.*;

import android.view.*;
import android.view.SurfaceControl.Transaction;
import java.util.*;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsHelperTest {
  @Test
  public void cornersByPosition() {
    // Own RoundedCorners, else setRoundedCorner changes the shared NO_ROUNDED_CORNERS.
    WindowInsets.Builder b = new WindowInsets.Builder().setRoundedCorners(new RoundedCorners(new RoundedCorner[4]));
    // Giving each position radius i + 1 tells the corners apart: position 0 has radius 1 and
    // position 3 has radius 4.
    for (int i = 0; i < 4; i++) b.setRoundedCorner(i, new RoundedCorner(i, i + 1, 9, 9));
    WindowInsets w = b.build();
    assertEquals(List.of(1, 2, 3, 4), Stream.of(topLeftCorner(w), topRightCorner(w), bottomRightCorner(w),
        bottomLeftCorner(w)).map(RoundedCorner::getRadius).toList());
    // Insets built with no corners give null.
    assertNull(topLeftCorner(new WindowInsets.Builder().build()));
  }

  @Test
  public void applyOnDrawHandsOverTheTransaction() {
    Transaction t = new Transaction();
    List<Transaction> got = new ArrayList<>();
    applyOnDraw(new AttachedSurfaceControl() {
      // Required by the interface; this test never uses it.
      public Transaction buildReparentTransaction(SurfaceControl c) { return null; }
      // Records the transaction, so the test can check it arrives unchanged.
      public boolean applyTransactionOnDraw(Transaction x) { return got.add(x); }
    }, t);
    assertEquals(List.of(t), got);
  }
}
