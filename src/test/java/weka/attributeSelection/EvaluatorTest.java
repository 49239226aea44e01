/*
 * Checks that the evaluator scores attribute subsets by cross-validated 5-NN error, given as a
 * negative number so that higher is better.
 */
package weka.attributeSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;

import org.junit.Test;

import weka.classifiers.lazy.IBk;
import weka.core.Instances;

public class EvaluatorTest {

  private static BitSet bits(int... indices) {
    BitSet bits = new BitSet();
    for (int i : indices) {
      bits.set(i);
    }
    return bits;
  }

  @Test
  public void scoresSubsetsByCrossValidatedError() throws Exception {
    Instances data = TestData.instances();
    Evaluator eval = new Evaluator(new IBk(5), data, 10, 1);

    // A subset holding only the class, index 5, must get the lowest double.
    assertEquals(-Double.MAX_VALUE, eval.evaluateSubset(bits(5)), 0);
    double good = eval.evaluateSubset(bits(0, 1, 5));
    double noise = eval.evaluateSubset(bits(2, 3, 4, 5));
    // Predictive attributes 0 and 1 must beat noise attributes 2 to 4, and both scores must lie in
    // [-1, 0].
    assertTrue(good <= 0 && noise < good && noise >= -1);
  }
}
