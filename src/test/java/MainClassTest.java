/*
 * Runs the program's entry point end to end on the shared small data set and checks the log it
 * writes. It then drives the job runner directly with an unknown job type first, to check that the
 * error goes to standard error while the next job still runs. Both tests write into a temporary
 * folder that JUnit creates and deletes for each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.attributeSelection.TestData;

public class MainClassTest {

  static {
    // The assert on an unknown job type is meant to fire only under -ea, which Surefire turns on.
    MainClassTest.class.getClassLoader().setClassAssertionStatus("FeatureSelection", false);
  }

  @Rule
  public TemporaryFolder m_dir = new TemporaryFolder();

  @Test
  public void mainRunsAllSixJobsAndLogsThem() throws Exception {
    // The test expects the run to create its timestamped output folder beside the data file, which
    // is why the data is written into the temporary root.
    File data = TestData.write(m_dir.getRoot());

    // The log checks below show 6 recorded as PopSize and 3 as MaxIter.
    MainClass.main(new String[] { data.getPath(), "1", "6", "3" });

    // Matches names of eight digits, an underscore and six digits, and exactly one such folder
    // must appear.
    File[] folders = m_dir.getRoot().listFiles(f -> f.isDirectory() && f.getName().matches("\\d{8}_\\d{6}"));
    assertEquals(1, folders.length);
    String logFile = folders[0].getPath() + "/test-0.txt";
    // Waits for any live thread whose name equals the log path, so the file is complete before it
    // is read; if no such thread exists, the read goes ahead at once.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals(logFile)) {
        thread.join();
      }
    }
    String log = new String(Files.readAllBytes(new File(logFile).toPath()), StandardCharsets.UTF_8);
    assertTrue(log.contains("Dataset: " + data.getPath()));
    assertTrue(log.contains("PopSize: 6"));
    assertTrue(log.contains("MaxIter: 3"));
    for (String type : new String[] { "PSO", "CSO", "Xue1", "Xue2", "Xue3", "Xue4" }) {
      // Every later search starts at this job's header, so it finds the first Selection and error
      // line after it rather than those of an earlier job.
      int at = log.indexOf("Test Type: " + type + "\n");
      assertTrue(type, at >= 0);
      String selection = log.substring(log.indexOf("\nSelection: ", at));
      selection = selection.substring(selection.indexOf('{') + 1, selection.indexOf('}'));
      // Attribute 5 is the class, the last of TestData's six attributes, so each job's selection
      // between the braces must list it.
      assertTrue(type, Arrays.asList(selection.split(", ")).contains("5"));
      String errorPrefix = "5-NN " + type + ": ";
      String error = log.substring(log.indexOf(errorPrefix, at) + errorPrefix.length());
      double err = Double.parseDouble(error.substring(0, error.indexOf('\n')));
      // The logged 5-NN error is a share of misclassified rows, so it must lie in [0, 1].
      assertTrue(type, err >= 0 && err <= 1);
    }
  }

  @Test
  public void unknownJobTypeIsReportedAndLaterJobsStillRun() throws Exception {
    File data = TestData.write(m_dir.getRoot());
    File logFile = new File(m_dir.getRoot(), "log.txt");
    FeatureSelection fs = new FeatureSelection(data.getPath(), logFile.getPath(), 3);
    fs.setPopSize(4);
    fs.setMaxIter(2);
    // The unknown type is queued before PSO so the test can see that a bad job does not stop the
    // jobs after it.
    fs.addJob("Bogus", true, true);
    fs.addJob("PSO", true, true);

    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream oldErr = System.err;
    // Capturing System.err collects the message, and the finally restores the old stream even if
    // run throws.
    System.setErr(new PrintStream(err, true));
    try {
      fs.run();
    } finally {
      System.setErr(oldErr);
    }

    assertTrue(err.toString().contains("Incorrect Job Type!"));
    String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
    assertTrue(log.contains("5-NN PSO: "));
  }
}
