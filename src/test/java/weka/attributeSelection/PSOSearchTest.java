/*
 * Exercises the particle swarm search through a scripted evaluator that records every subset it is
 * asked about. The tests check that the reported final fitness matches the best score seen, that
 * the initial population splits by portions, and that a saved lookup table lets a second run skip
 * evaluation. They also check that a single-attribute evaluator is refused and that Weka's
 * attribute selection runs with this search.
 */
package weka.attributeSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.classifiers.lazy.IBk;
import weka.core.Attribute;
import weka.core.Instances;

public class PSOSearchTest {

  @Rule
  public TemporaryFolder m_dir = new TemporaryFolder();

  /**
   * Scores a subset by its attributes, +1 for each of the first five and -0.3 for each other one,
   * and records every subset it is asked about.
   */
  static class RecordingEvaluator extends ASEvaluation implements SubsetEvaluator {
    /**
     * Each entry is a clone, so later changes to the caller's BitSet cannot alter the record.
     */
    List<BitSet> m_asked = new ArrayList<BitSet>();
    /**
     * Starting at -Double.MAX_VALUE lets the first score replace it.
     */
    double m_best = -Double.MAX_VALUE;

    public void buildEvaluator(Instances data) {
    }

    public double evaluateSubset(BitSet subset) {
      m_asked.add((BitSet) subset.clone());
      double score = score(subset);
      m_best = Math.max(m_best, score);
      return score;
    }

    double score(BitSet subset) {
      double score = 0;
      for (int i = subset.nextSetBit(0); i >= 0; i = subset.nextSetBit(i + 1)) {
        // With 20 features, all of 0 to 4 plus two others scores 5 - 0.6 = 4.4.
        score += (i < 5) ? 1 : -0.3;
      }
      return score;
    }
  }

  /** Empty data with n numeric attributes and a nominal class as the last one. */
  private static Instances header(int n) {
    ArrayList<Attribute> atts = new ArrayList<Attribute>();
    for (int i = 0; i < n; i++) {
      atts.add(new Attribute("x" + i));
    }
    atts.add(new Attribute("class", Arrays.asList("a", "b")));
    Instances data = new Instances("header", atts, 0);
    data.setClassIndex(n);
    return data;
  }

  @Test
  public void globalBestReachesTheBestEvaluatedSubset() throws Exception {
    for (int seed = 0; seed < 40; seed++) {
      // The second evaluator scores by whole thirds of the subset size, so more features score
      // higher and whole generations often tie.
      RecordingEvaluator coarse = new RecordingEvaluator() {
        double score(BitSet subset) {
          // Integer division: 7 features score 2 and 5 features score 1.
          return subset.cardinality() / 3;
        }
      };
      for (RecordingEvaluator eval : new RecordingEvaluator[] { new RecordingEvaluator(), coarse }) {
        PSOSearch pso = new PSOSearch();
        pso.setPopulationSize(3);
        pso.setIterations(10);
        pso.setSeed(seed);
        // header(20) gives features 0 to 19 with the class at index 20.
        pso.search(eval, header(20), seed % 2);
        double[] hist = pso.getHistFitness();
        // The last history entry must equal the negated best score seen, so the search keeps the
        // best subset even when generations tie.
        assertEquals("seed " + seed, -eval.m_best, hist[hist.length - 1], 1e-9);
      }
    }
  }

  @Test
  public void portionsSplitTheInitialPopulation() throws Exception {
    PSOSearch pso = new PSOSearch();
    pso.setPopulationSize(6);
    // With zero iterations only the initial population is evaluated, which is why exactly six
    // subsets are asked about.
    pso.setIterations(0);
    pso.setInstPortionProb(new double[] { 0.5, 0.5 }, new double[] { 0.05, 0.95 });
    RecordingEvaluator eval = new RecordingEvaluator();
    pso.search(eval, header(60), 0);

    assertEquals(6, eval.m_asked.size());
    int large = 0;
    for (BitSet subset : eval.m_asked) {
      large += (subset.cardinality() > 30) ? 1 : 0;
    }
    // Half of the six initial subsets must be large, over 30 of 60 features, matching the two
    // equal portions and their low and high values.
    assertEquals(3, large);
  }

  @Test
  public void lookupTableIsSavedAndReused() throws Exception {
    File table = new File(m_dir.getRoot(), "table.ser");
    PSOSearch pso = new PSOSearch();
    pso.setLookupTableFilePath(table.getPath());
    RecordingEvaluator first = new RecordingEvaluator();
    int[] selected = pso.search(first, header(8), 0);
    assertTrue(table.exists());
    assertTrue(first.m_asked.size() > 0);

    // A new seed with the same answer and no evaluations at all shows that the result came from
    // the saved table.
    pso.setSeed(1);
    RecordingEvaluator second = new RecordingEvaluator();
    assertTrue(Arrays.equals(selected, pso.search(second, header(8), 0)));
    assertEquals(0, second.m_asked.size());
    assertTrue(new File(table.getPath() + ".bak").exists());
  }

  @Test
  public void searchRefusesAnEvaluatorOfSingleAttributes() throws Exception {
    try {
      // InfoGainAttributeEval scores single attributes, not subsets, so the search must throw with
      // this message.
      new PSOSearch().search(new InfoGainAttributeEval(), TestData.instances());
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage().endsWith("InfoGainAttributeEval is not a Subset evaluator!"));
    }
  }

  @Test
  public void wekaAttributeSelectionRunsWithPSOSearch() throws Exception {
    Instances data = TestData.instances();
    WrapperSubsetEval wrapper = new WrapperSubsetEval();
    wrapper.setClassifier(new IBk());
    for (ASEvaluation eval : new ASEvaluation[] { new CfsSubsetEval(), wrapper }) {
      AttributeSelection selection = new AttributeSelection();
      selection.setEvaluator(eval);
      selection.setSearch(new PSOSearch());
      selection.SelectAttributes(data);
      int[] selected = selection.selectedAttributes();
      // The selected indices must include the class exactly once, both for CFS and for the wrapper
      // around IBk.
      assertEquals(1, Arrays.stream(selected).filter(i -> i == data.classIndex()).count());
    }
  }
}
