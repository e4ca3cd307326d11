/*
 * Tests the branches of Verify's word matching, class-aware value comparison and null-tolerant
 * inequality. Failures are checked through _assertFails, which accepts only the JUnit 3
 * AssertionFailedError.
 */
package oracle.adf.view.rich.automation.test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import junit.framework.AssertionFailedError;

import org.junit.Test;

/**
 * Verify's rules where they branch.
 */
public class VerifyTest {

  @Test
  public void wordsMatchWholeAndLiterally() {
    Verify.verifyContainsWord("whole word", "the a.b case", "a.b");
    // The dot must match literally. As a regex wildcard it would have matched "axb".
    Verify.verifyDoesNotContainWord("the dot is no wildcard", "the axb case", "a.b");
    // The word must stand alone, so "cat" inside "concatenate" is not found.
    Verify.verifyDoesNotContainWord("no match inside a word", "concatenate", "cat");
    _assertFails(new Runnable() {
        public void run() {
          Verify.verifyContainsWord("inside a word", "concatenate", "cat");
        }
      });
  }

  @Test
  public void valueAndClassComparesEnumsAsStringsAndReportsClassMismatch() {
    // An enum is compared by its name, so AUTOMATIC equals the string "AUTOMATIC".
    Verify.verifyValueAndClass(TestConfig.DialogDetection.AUTOMATIC, "AUTOMATIC", "enum as its name");
    try {
      // The values print alike, as 1 and 1, but Integer and Long are different classes, so the
      // message is about the class.
      Verify.verifyValueAndClass(Integer.valueOf(1), Long.valueOf(1), "numbers");
      fail("Integer against Long");
    } catch (AssertionError expected) {
      assertTrue(expected.getMessage(), expected.getMessage().startsWith("Incorrect class found. Was expecting value 1 but got 1."));
    }
    _assertFails(new Runnable() {
        public void run() {
          Verify.verifyValueAndClass("a", "b", "same class, other value");
        }
      });
  }

  @Test
  public void notEqualsTreatsTwoNullsAsEqual() {
    Verify.verifyNotEquals("null against a value", null, "x");
    Verify.verifyNotEquals("a value against null", "x", null);
    _assertFails(new Runnable() {
        public void run() {
          Verify.verifyNotEquals("two nulls", null, null);
        }
      });
    _assertFails(new Runnable() {
        public void run() {
          // new String forces a distinct object, so the values must be compared by equals and not
          // by identity.
          Verify.verifyNotEquals("equal values", "x", new String("x"));
        }
      });
  }

  /**
   * Any other throwable propagates and fails the test directly.
   */
  private static void _assertFails(Runnable verification) {
    try {
      verification.run();
    } catch (AssertionFailedError expected) {
      return;
    }
    // This sits outside the try, so its AssertionError is not caught above.
    fail("the verification passed");
  }
}
