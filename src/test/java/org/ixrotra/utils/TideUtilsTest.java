/*
 * Checks the data and text helpers: reordering rows so classes spread by their share, cutting data
 * down to chosen attributes, a classifier's error rate, formatting of arrays and nested lists, and
 * appending lines to a log file. Most tests build on the shared 40-row data set from TestData.
 */
package org.ixrotra.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.attributeSelection.TestData;
import weka.classifiers.lazy.IBk;
import weka.core.Instances;

public class TideUtilsTest {

  @Rule
  public TemporaryFolder m_dir = new TemporaryFolder();

  /**
   * Sorting the row strings lets two data sets be compared as multisets, whatever their row order.
   */
  private static List<String> sortedRows(Instances data) {
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < data.numInstances(); i++) {
      rows.add(data.instance(i).toString());
    }
    Collections.sort(rows);
    return rows;
  }

  @Test
  public void distributeKeepsInstancesAndSpreadsClassesByShare() throws Exception {
    Instances data = TestData.instances();
    // A fixed-seed shuffle gives the method a mixed order to work on, and the same one on every
    // run.
    data.randomize(new Random(5));
    List<String> before = sortedRows(data);
    TideFSUtils.distributeInstancesByClassesEvenly(data);

    assertEquals(before, sortedRows(data));
    // 24 of a and 16 of b: every prefix holds each class within one of its share.
    int countA = 0;
    for (int m = 1; m <= data.numInstances(); m++) {
      countA += ((int) data.instance(m - 1).classValue() == 0) ? 1 : 0;
      // Class a is 24 of 40 rows, a share of 0.6, so after m rows countA must lie within 1.0 of
      // 0.6·m; for m = 5 that allows 2 to 4.
      assertEquals(m * 0.6, countA, 1.0);
    }
  }

  @Test
  public void instancesBySelectedFeaturesKeepsListedAttributesAndClass() throws Exception {
    Instances data = TestData.instances();
    // Indices 1, 3 and 5 are good1, noise1 and the class, kept in that order, so the class ends at
    // index 2.
    Instances kept = TideFSUtils.instancesBySelectedFeatures(data, new int[] { 1, 3, 5 });

    assertEquals(3, kept.numAttributes());
    assertEquals("good1", kept.attribute(0).name());
    assertEquals("noise1", kept.attribute(1).name());
    assertEquals(2, kept.classIndex());
    // Row 7's noise1 value must carry over unchanged, which shows rows keep their order and
    // values.
    assertEquals(data.instance(7).value(3), kept.instance(7).value(1), 0);

    // Without the class among the features, the highest feature is still kept.
    kept = TideFSUtils.instancesBySelectedFeatures(data, new int[] { 1, 3 });
    assertEquals(3, kept.numAttributes());
    assertEquals("noise1", kept.attribute(1).name());
  }

  @Test
  public void errorRateCountsMisclassifiedShare() throws Exception {
    Instances data = TestData.instances();
    IBk ibk = new IBk(1);
    // Trained on the same rows, 1-NN is expected to find each row itself, giving zero error.
    ibk.buildClassifier(data);
    assertEquals(0.0, TideFSUtils.errorRate(ibk, data), 0);

    Instances flipped = new Instances(data, 0, 10);
    // Flipping the class of 4 of the first 10 rows, while the classifier still predicts their
    // original classes, makes exactly 4 of 10 wrong: 0.4.
    for (int i = 0; i < 4; i++) {
      flipped.instance(i).setClassValue(1 - flipped.instance(i).classValue());
    }
    assertEquals(0.4, TideFSUtils.errorRate(ibk, flipped), 1e-12);
  }

  @Test
  public void formatsArraysAndLists() {
    Locale locale = Locale.getDefault();
    // US locale fixes the grouping comma and decimal point, as in "1,234.00"; the finally restores
    // the old default.
    Locale.setDefault(Locale.US);
    try {
      assertEquals("3:{1, 2, 3}", TideIOUtils.arrayToString(new int[] { 1, 2, 3 }));
      assertEquals("2:{0.50, 1,234.00}", TideIOUtils.arrayToString(new double[] { 0.5, 1234 }, 2));
      // Nested lists print as count:{...}, and a double inside a list prints with six decimals.
      assertEquals("2:{2:{1, 2}, 1:{0.500000}}", TideIOUtils.listListToString(
          Arrays.asList(Arrays.asList(1, 2), Collections.singletonList(0.5))));
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void saveLogAppendsLines() throws Exception {
    File log = new File(m_dir.getRoot(), "log.txt");
    TideIOUtils.saveLog(log.getPath(), "first");
    TideIOUtils.saveLog(log.getPath(), "second");
    // The second call must append rather than overwrite, with each message on its own line.
    assertEquals(Arrays.asList("first", "second"), Files.readAllLines(log.toPath()));
  }
}
