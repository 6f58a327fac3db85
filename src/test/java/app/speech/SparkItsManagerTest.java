/*
 * Checks how the translation manager cuts buffered text into sentences before sending them. flush
 * puts text into pendingText, calls flushCompletedSentences, and waits on the manager's executor.
 * It then returns what the stub ITS received, followed by what is still pending.
 */
package app.speech;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.iflytek.sparkchain.core.its.ITS;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparkItsManagerTest {
  // The pieces sent, then what stays pending.
  private static List<String> flush(String lang, String text) throws Exception {
    SparkItsManager m = new SparkItsManager();
    m.language = lang;
    m.its = new ITS(lang, "x");
    m.pendingText.append(text);
    m.flushCompletedSentences();
    // Blocks on an empty task queued after the sends, so the texts list is read once that task has
    // run.
    m.executor.submit(() -> { }).get();
    m.executor.shutdown();
    List<String> r = new ArrayList<>(m.its.texts);
    r.add(m.pendingText.toString());
    return r;
  }

  @Test
  public void splitsAtLastTerminatorOnceLongEnough() throws Exception {
    assertEquals(asList("Hello there. How are you?", " I"), flush("en", "Hello there. How are you? I"));
    // With two sentences, the cut falls after the last terminator, and both sentences go out as
    // one piece.
    assertEquals(asList("你好。我很好！", "谢"), flush("cn", "你好。我很好！谢"));
    // For English, ten characters up to the terminator are enough to send: "123456789." has ten
    // and is sent, while the nine-character "12345678." at the next line stays pending.
    assertEquals(asList("123456789.", "x"), flush("en", "123456789.x"));
    assertEquals(asList("12345678.x"), flush("en", "12345678.x"));
    for (String lang : new String[] {"cn", "zh", "hk", "tw"}) {
      // For these Chinese codes, four characters up to the terminator are enough ("abc."), but
      // three ("ab." below) are not.
      assertEquals(asList("abc.", "d"), flush(lang, "abc.d"));
    }
    assertEquals(asList("ab.d"), flush("cn", "ab.d"));
    // A newline ends a sentence just as a full stop does.
    assertEquals(asList("Hi\n", "yo"), flush("en", "Hi\nyo"));
  }

  @Test
  public void forcesSplitWithoutTerminator() throws Exception {
    String a = "a".repeat(150);
    // English text with no terminator is cut at 150 characters once it grows past that: 160
    // characters send 150 and keep 10, while 149 stay pending.
    assertEquals(asList(a, "bbbbbbbbbb"), flush("en", a + "bbbbbbbbbb"));
    assertEquals(asList(a.substring(1)), flush("en", a.substring(1)));
    // The Chinese limit is 50: 51 characters send 50 and keep "b", while 49 stay pending.
    assertEquals(asList(a.substring(100), "b"), flush("cn", a.substring(100) + "b"));
    assertEquals(asList(a.substring(101)), flush("cn", a.substring(101)));
  }
}
