/*
 * Runs feature-selection experiments on one dataset. The constructor loads a Weka data file,
 * shuffles it with a seed and cuts it into an optimization subset, a training prefix and a
 * held-out test suffix. It then fits a k-nearest-neighbour baseline on all features. Jobs queued
 * with addJob are run in order by run: each one configures the single shared PSOSearch, searches a
 * feature subset on the optimization data, retrains the shared IBk on the reduced training set and
 * measures its test error. Parameters and results go to a log file, and MainClass is signalled
 * when the queue ends.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.ixrotra.utils.TideFSUtils;
import org.ixrotra.utils.TideIOUtils;

import weka.attributeSelection.Evaluator;
import weka.attributeSelection.PSOSearch;
import weka.classifiers.lazy.IBk;
import weka.core.Instances;

public final class FeatureSelection implements Runnable {

    /**
     * Created lazily by the first addJob and null until then, so run needs at least one queued
     * job.
     */
    private List<TestJob> m_jobList;

    /**
     * One queued test. JobType picks the method in run by exact, case-sensitive match, and the two
     * flags are passed through as that method's saveParam and saveResult.
     */
    public class TestJob {

        public String JobType;
        public boolean saveParam;
        public boolean saveResult;

        public TestJob(String jt, boolean sp, boolean sr) {
            JobType = jt;
            saveParam = sp;
            saveResult = sr;
        }
    }

    // data file names.
    private final String m_dataFile;
    private final String m_logFile;
    /**
     * Derived in the constructor from the dataset path and shuffle seed and handed to every
     * search, so runs with the same dataset and shuffle seed point at the same file.
     */
    private final String m_objFile;

    // random seeds.
    // - randSeedShuffle is for shuffle dataset.
    // - randSeedAlgorithm is for the random processes in the algorithms
    //    (CSO, PSO, Evaluator 10CV, e.g.)
    private long m_randSeedShuffle;
    /**
     * Not supplied by callers. prepData draws it from the same Random that shuffled the data, so
     * it is fully determined by m_randSeedShuffle.
     */
    private long m_randSeedAlgorithm;

    // data sizes.
    private double m_trainPortion;
    /**
     * Both portions are fractions of all instances. resetOptions sets them and readData turns them
     * into counts once, so changing them afterwards does not change the split.
     */
    private double m_optiPortion;
    private int m_nInstances;
    private int m_nOpti;        // # of sub-training-instances for evaluation in the fitness function
    private int m_nTrain;
    /**
     * Fixed at 10 in the constructor and passed to the Evaluator built in initKnn.
     */
    private int m_nFoldCV;
    // knn options.
    private IBk m_ibk;
    private int m_kMax;
    /**
     * The k actually used. It equals m_kMax unless m_optimizeK lets IBk choose another value in
     * initKnn, and it prefixes every result line in the log.
     */
    private int m_kOpted;
    private boolean m_optimizeK;
    /**
     * Baseline test error with all features, measured once in initKnn.
     */
    private double m_errorKnn;  // error rate of knn

    // evaluator.
    private Evaluator m_eva;

    // psoOptions.
    private int m_popSize;
    private int m_maxIter;
    private double m_psoW;
    private double m_psoC1;
    private double m_psoC2;
    private double m_psoPhi;
    /**
     * Only written in resetOptions and read in logParameters; no search reads it.
     */
    private String m_initTypeString;
    /**
     * Parallel arrays passed to setInstPortionProb by testPSO and testCSO. The Xue tests pass
     * their own fixed arrays instead.
     */
    private double[] m_initPortion;
    private double[] m_initProb;
    /**
     * One search object shared by all jobs. Each test sets its options again before searching, so
     * a setting carries over between jobs only where a test leaves it unset.
     */
    private PSOSearch m_pso;

    // selection, results.
    private int[] m_selectionPSO;
    /**
     * These hold the indices from the most recent PSO-style job and CSO job; a later job of the
     * same kind overwrites them.
     */
    private int[] m_selectionCSO;
    private double m_errorPSO;
    private double m_errorCSO;

    // Weka Instances.
    private Instances m_all;
    /**
     * m_opti and m_train are both prefixes of the shuffled m_all, so with the default equal
     * portions they hold the same instances. m_test is the disjoint remainder.
     */
    private Instances m_opti;
    private Instances m_train;
    private Instances m_test;

    // Keeps 2 decimal places.
    private DecimalFormat df2 = new DecimalFormat("#.##");

    /**
     * Uses System.nanoTime as the shuffle seed, so each instance splits differently. The seed is
     * logged, so a run can be repeated through the three-argument constructor.
     */
    public FeatureSelection(String dataset, String logfile) throws Exception {
        this(dataset, logfile, System.nanoTime());      // default shuffle seed.
    }

    /**
     * Precondition: the file name after the last slash must contain a dot, or the name substring
     * throws StringIndexOutOfBoundsException. A path with no slash gives an empty directory part.
     * Example: "data/wine.arff" with seed 42 gives "data/wine-42.ser".
     */
    public FeatureSelection(String dataset, String logfile, long randSeedShuffle) throws Exception {
        this.m_dataFile = dataset;
        this.m_logFile = logfile;
        this.m_nFoldCV = 10;
        this.m_randSeedShuffle = randSeedShuffle;

        // construct the lookup table file path: <dir>/<dataset name>-<shuffle seed>.ser
        StringBuffer sb = new StringBuffer();
        sb.append(dataset.substring(0, dataset.lastIndexOf('/') + 1))
                .append(m_dataFile.substring(m_dataFile.lastIndexOf('/') + 1, m_dataFile.lastIndexOf('.')))
                .append('-')
                .append(m_randSeedShuffle)
                .append(".ser");
        this.m_objFile = sb.toString();

        // This order is required. readData needs the portions from resetOptions, prepData needs
        // the counts from readData, and initKnn needs the splits and algorithm seed from prepData.
        this.resetOptions();   // default options.
        this.readData();
        this.prepData();
        this.initKnn();
    }

    @Override
    public void run() {
        // Jobs run one after another in the order added. The first exception skips all remaining
        // jobs and is printed, and control still reaches the completion signal below.
        try {
            for (TestJob job : m_jobList) {
                switch (job.JobType) {
                    case "Xue1":
                        testXue1(job.saveParam, job.saveResult);
                        break;
                    case "Xue2":
                        testXue2(job.saveParam, job.saveResult);
                        break;
                    case "Xue3":
                        testXue3(job.saveParam, job.saveResult);
                        break;
                    case "Xue4":
                        testXue4(job.saveParam, job.saveResult);
                        break;
                    case "PSO":
                        testPSO(job.saveParam, job.saveResult);
                        break;
                    case "CSO":
                        testCSO(job.saveParam, job.saveResult);
                        break;
                    // The assert only fires when assertions are enabled with -ea. Otherwise the
                    // bad type is reported and the loop moves on to the next job.
                    default:
                        assert false;
                        System.err.println("Incorrect Job Type!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // send completion signal to MainClass.
        MainClass.completed();
    }

    /**
     * Only queues the job; nothing runs until run is called. The same type may be queued twice,
     * and each run then overwrites the previous selection and error fields.
     */
    public void addJob(String jobType, boolean saveParam, boolean saveResult) {

        if (m_jobList == null) {
            m_jobList = new ArrayList<>();
        }

        m_jobList.add(
                new TestJob(jobType, saveParam, saveResult));
    }

    /**
     * Searches with the fixed arrays {1.0} and {0.5} and threshold 0.6 rather than the
     * configurable init arrays. The selected indices are applied to both train and test, so the
     * classifier sees the same columns at both stages.
     */
    public void testXue1(boolean saveParam, boolean saveResult) throws Exception {

        if (saveParam) {
            logParameters("Xue1");
        }

        m_pso.setPopulationSize(m_popSize);
        m_pso.setIterations(m_maxIter);
        m_pso.setC1(m_psoC1);
        m_pso.setC2(m_psoC2);
        m_pso.setW(m_psoW);
        m_pso.setPhi(m_psoPhi);
        // All four Xue tests set this, but testPSO and testCSO do not. Those two keep whatever
        // value the shared m_pso last received.
        m_pso.setThreshold(0.6);
        m_pso.setInstPortionProb(new double[]{1.0}, new double[]{0.5});
        m_pso.setSeed(m_randSeedAlgorithm);
        m_pso.setLookupTableFilePath(m_objFile);
        // The search sees only m_opti. m_test is first touched for the final error, so the
        // reported error does not feed back into the search.
        m_selectionPSO = m_pso.search(m_eva, m_opti, 0);
        Instances train = TideFSUtils.instancesBySelectedFeatures(m_train, m_selectionPSO);
        Instances test = TideFSUtils.instancesBySelectedFeatures(m_test, m_selectionPSO);
        // Rebuilding the shared IBk replaces the all-feature model from initKnn. Cross-validation
        // was switched off there, so k stays at m_kOpted.
        m_ibk.buildClassifier(train);
        m_errorPSO = TideFSUtils.errorRate(m_ibk, test);

        if (saveResult) {
            // Histories are read from m_pso after the search, so they describe this job only as
            // far as the search object resets them per call.
            TideIOUtils.saveLog(m_logFile, "Number of evaluations: " + TideIOUtils.arrayToString(m_pso.getNumEvaluation()));
            TideIOUtils.saveLog(m_logFile, "Hist fitness: " + TideIOUtils.arrayToString(m_pso.getHistFitness()));
            TideIOUtils.saveLog(m_logFile, "Hist nFeatures: " + TideIOUtils.arrayToString(m_pso.getHistNumSelected()));
            TideIOUtils.saveLog(m_logFile, "Hist Selection: " + TideIOUtils.listListToString(m_pso.getHistSelected()));
            TideIOUtils.saveLog(m_logFile, "Selection: " + TideIOUtils.arrayToString(m_selectionPSO));
            TideIOUtils.saveLog(m_logFile, m_kOpted + "-NN Xue1: " + m_errorPSO);
            TideIOUtils.saveLog(m_logFile, "");
        }
    }

    /**
     * Same steps as testXue1; only the probability array differs, {0.1} instead of {0.5}.
     */
    public void testXue2(boolean saveParam, boolean saveResult) throws Exception {

        if (saveParam) {
            logParameters("Xue2");
        }

        m_pso.setPopulationSize(m_popSize);
        m_pso.setIterations(m_maxIter);
        m_pso.setC1(m_psoC1);
        m_pso.setC2(m_psoC2);
        m_pso.setW(m_psoW);
        m_pso.setPhi(m_psoPhi);
        m_pso.setThreshold(0.6);
        m_pso.setInstPortionProb(new double[]{1.0}, new double[]{0.1});
        m_pso.setSeed(m_randSeedAlgorithm);
        m_pso.setLookupTableFilePath(m_objFile);
        m_selectionPSO = m_pso.search(m_eva, m_opti, 0);
        Instances train = TideFSUtils.instancesBySelectedFeatures(m_train, m_selectionPSO);
        Instances test = TideFSUtils.instancesBySelectedFeatures(m_test, m_selectionPSO);
        m_ibk.buildClassifier(train);
        m_errorPSO = TideFSUtils.errorRate(m_ibk, test);

        if (saveResult) {
            TideIOUtils.saveLog(m_logFile, "Number of evaluations: " + TideIOUtils.arrayToString(m_pso.getNumEvaluation()));
            TideIOUtils.saveLog(m_logFile, "Hist fitness: " + TideIOUtils.arrayToString(m_pso.getHistFitness()));
            TideIOUtils.saveLog(m_logFile, "Hist nFeatures: " + TideIOUtils.arrayToString(m_pso.getHistNumSelected()));
            TideIOUtils.saveLog(m_logFile, "Hist Selection: " + TideIOUtils.listListToString(m_pso.getHistSelected()));
            TideIOUtils.saveLog(m_logFile, "Selection: " + TideIOUtils.arrayToString(m_selectionPSO));
            TideIOUtils.saveLog(m_logFile, m_kOpted + "-NN Xue2: " + m_errorPSO);
            TideIOUtils.saveLog(m_logFile, "");
        }
    }

    /**
     * Same steps as testXue1 with probability {2/3}.
     */
    public void testXue3(boolean saveParam, boolean saveResult) throws Exception {

        if (saveParam) {
            logParameters("Xue3");
        }

        m_pso.setPopulationSize(m_popSize);
        m_pso.setIterations(m_maxIter);
        m_pso.setC1(m_psoC1);
        m_pso.setC2(m_psoC2);
        m_pso.setW(m_psoW);
        m_pso.setPhi(m_psoPhi);
        m_pso.setThreshold(0.6);
        m_pso.setInstPortionProb(new double[]{1.0}, new double[]{2.0 / 3});
        m_pso.setSeed(m_randSeedAlgorithm);
        m_pso.setLookupTableFilePath(m_objFile);
        m_selectionPSO = m_pso.search(m_eva, m_opti, 0);
        Instances train = TideFSUtils.instancesBySelectedFeatures(m_train, m_selectionPSO);
        Instances test = TideFSUtils.instancesBySelectedFeatures(m_test, m_selectionPSO);
        m_ibk.buildClassifier(train);
        m_errorPSO = TideFSUtils.errorRate(m_ibk, test);

        if (saveResult) {
            TideIOUtils.saveLog(m_logFile, "Number of evaluations: " + TideIOUtils.arrayToString(m_pso.getNumEvaluation()));
            TideIOUtils.saveLog(m_logFile, "Hist fitness: " + TideIOUtils.arrayToString(m_pso.getHistFitness()));
            TideIOUtils.saveLog(m_logFile, "Hist nFeatures: " + TideIOUtils.arrayToString(m_pso.getHistNumSelected()));
            TideIOUtils.saveLog(m_logFile, "Hist Selection: " + TideIOUtils.listListToString(m_pso.getHistSelected()));
            TideIOUtils.saveLog(m_logFile, "Selection: " + TideIOUtils.arrayToString(m_selectionPSO));
            TideIOUtils.saveLog(m_logFile, m_kOpted + "-NN Xue3: " + m_errorPSO);
            TideIOUtils.saveLog(m_logFile, "");
        }
    }

    /**
     * Same steps as testXue1 but with two entries: portions 2/3 and 1/3 (summing to 1), paired in
     * order with probabilities 0.1 and 2/3.
     */
    public void testXue4(boolean saveParam, boolean saveResult) throws Exception {

        if (saveParam) {
            logParameters("Xue4");
        }

        m_pso.setPopulationSize(m_popSize);
        m_pso.setIterations(m_maxIter);
        m_pso.setC1(m_psoC1);
        m_pso.setC2(m_psoC2);
        m_pso.setW(m_psoW);
        m_pso.setPhi(m_psoPhi);
        m_pso.setThreshold(0.6);
        m_pso.setInstPortionProb(
                new double[]{2.0 / 3, 1.0 / 3},
                new double[]{0.1, 2.0 / 3});
        m_pso.setSeed(m_randSeedAlgorithm);
        m_pso.setLookupTableFilePath(m_objFile);
        m_selectionPSO = m_pso.search(m_eva, m_opti, 0);
        Instances train = TideFSUtils.instancesBySelectedFeatures(m_train, m_selectionPSO);
        Instances test = TideFSUtils.instancesBySelectedFeatures(m_test, m_selectionPSO);
        m_ibk.buildClassifier(train);
        m_errorPSO = TideFSUtils.errorRate(m_ibk, test);

        if (saveResult) {
            TideIOUtils.saveLog(m_logFile, "Number of evaluations: " + TideIOUtils.arrayToString(m_pso.getNumEvaluation()));
            TideIOUtils.saveLog(m_logFile, "Hist fitness: " + TideIOUtils.arrayToString(m_pso.getHistFitness()));
            TideIOUtils.saveLog(m_logFile, "Hist nFeatures: " + TideIOUtils.arrayToString(m_pso.getHistNumSelected()));
            TideIOUtils.saveLog(m_logFile, "Hist Selection: " + TideIOUtils.listListToString(m_pso.getHistSelected()));
            TideIOUtils.saveLog(m_logFile, "Selection: " + TideIOUtils.arrayToString(m_selectionPSO));
            TideIOUtils.saveLog(m_logFile, m_kOpted + "-NN Xue4: " + m_errorPSO);
            TideIOUtils.saveLog(m_logFile, "");
        }
    }

    /**
     * Uses the configurable m_initPortion and m_initProb, which are {1.0} and {0.5} after
     * resetOptions. With defaults it passes the same arrays as testXue1, but it leaves the
     * threshold as it was.
     */
    public void testPSO(boolean saveParam, boolean saveResult) throws Exception {

        if (saveParam) {
            logParameters("PSO");
        }

        m_pso.setPopulationSize(m_popSize);
        m_pso.setIterations(m_maxIter);
        m_pso.setC1(m_psoC1);
        m_pso.setC2(m_psoC2);
        m_pso.setW(m_psoW);
        m_pso.setPhi(m_psoPhi);
        m_pso.setInstPortionProb(m_initPortion, m_initProb);
        m_pso.setSeed(m_randSeedAlgorithm);
        m_pso.setLookupTableFilePath(m_objFile);
        m_selectionPSO = m_pso.search(m_eva, m_opti, 0);
        Instances train = TideFSUtils.instancesBySelectedFeatures(m_train, m_selectionPSO);
        Instances test = TideFSUtils.instancesBySelectedFeatures(m_test, m_selectionPSO);
        m_ibk.buildClassifier(train);
        m_errorPSO = TideFSUtils.errorRate(m_ibk, test);

        if (saveResult) {
            TideIOUtils.saveLog(m_logFile, "Number of evaluations: " + TideIOUtils.arrayToString(m_pso.getNumEvaluation()));
            TideIOUtils.saveLog(m_logFile, "Hist fitness: " + TideIOUtils.arrayToString(m_pso.getHistFitness()));
            TideIOUtils.saveLog(m_logFile, "Hist nFeatures: " + TideIOUtils.arrayToString(m_pso.getHistNumSelected()));
            TideIOUtils.saveLog(m_logFile, "Hist Selection: " + TideIOUtils.listListToString(m_pso.getHistSelected()));
            TideIOUtils.saveLog(m_logFile, "Selection: " + TideIOUtils.arrayToString(m_selectionPSO));
            TideIOUtils.saveLog(m_logFile, m_kOpted + "-NN PSO: " + m_errorPSO);
            TideIOUtils.saveLog(m_logFile, "");
        }
    }

    /**
     * Same flow as testPSO, but it passes 1 instead of 0 as the search's third argument and uses
     * twice the iteration budget (200 with the default m_maxIter of 100). Results go to the CSO
     * fields, so a PSO result held by the same object is kept.
     */
    public void testCSO(boolean saveParam, boolean saveResult) throws Exception {

        if (saveParam) {
            logParameters("CSO");
        }

        m_pso.setPopulationSize(m_popSize);
        m_pso.setIterations(m_maxIter * 2);     // double iterations.
        m_pso.setC1(m_psoC1);
        m_pso.setC2(m_psoC2);
        m_pso.setW(m_psoW);
        m_pso.setPhi(m_psoPhi);
        m_pso.setInstPortionProb(m_initPortion, m_initProb);
        m_pso.setSeed(m_randSeedAlgorithm);
        m_pso.setLookupTableFilePath(m_objFile);

        m_selectionCSO = m_pso.search(m_eva, m_opti, 1);
        Instances train = TideFSUtils.instancesBySelectedFeatures(m_train, m_selectionCSO);
        Instances test = TideFSUtils.instancesBySelectedFeatures(m_test, m_selectionCSO);
        m_ibk.buildClassifier(train);
        m_errorCSO = TideFSUtils.errorRate(m_ibk, test);

        if (saveResult) {
            TideIOUtils.saveLog(m_logFile, "Number of evaluations: " + TideIOUtils.arrayToString(m_pso.getNumEvaluation()));
            TideIOUtils.saveLog(m_logFile, "Hist fitness: " + TideIOUtils.arrayToString(m_pso.getHistFitness()));
            TideIOUtils.saveLog(m_logFile, "Hist nFeatures: " + TideIOUtils.arrayToString(m_pso.getHistNumSelected()));
            TideIOUtils.saveLog(m_logFile, "Hist Selection: " + TideIOUtils.listListToString(m_pso.getHistSelected()));
            TideIOUtils.saveLog(m_logFile, "Selection: " + TideIOUtils.arrayToString(m_selectionCSO));
            TideIOUtils.saveLog(m_logFile, m_kOpted + "-NN CSO: " + m_errorCSO);
            TideIOUtils.saveLog(m_logFile, "");
        }
    }

    /**
     * Public, but after construction it only resets fields. The split counts and baseline kNN were
     * fixed in the constructor, and a fresh PSOSearch replaces the old one along with any
     * threshold it held.
     */
    public void resetOptions() {
        m_optiPortion = 0.7;
        m_trainPortion = 0.7;
        m_kMax = 5;
        m_optimizeK = false;
        // Starts equal to m_kMax; initKnn overwrites it with the k that IBk reports.
        m_kOpted = m_kMax;

        m_popSize = 100;
        m_maxIter = 100;
        m_psoW = 0.7298;
        m_psoC1 = 1.49618;
        m_psoC2 = 1.49618;
        m_psoPhi = 0.1;
        m_initTypeString = "default";
        m_initPortion = new double[]{1.0};
        m_initProb = new double[]{0.5};

        m_pso = new PSOSearch();  // obj for feature selection.
    }

    /**
     * Reads fields filled by readData, prepData and initKnn, so it is meaningful only after
     * construction. Every call appends the full block again, once per job with saveParam set.
     */
    private void logParameters(String testType) {
        TideIOUtils.saveLog(m_logFile, "Dataset: " + m_dataFile);
        TideIOUtils.saveLog(m_logFile, "# of instances:   " + m_all.numInstances());
        // Minus one leaves out the class attribute set in readData.
        TideIOUtils.saveLog(m_logFile, "# of attributes:  " + (m_all.numAttributes() - 1));
        TideIOUtils.saveLog(m_logFile, "# of classes:     " + m_all.numClasses());
        TideIOUtils.saveLog(m_logFile, "");

        TideIOUtils.saveLog(m_logFile, "Opti Size: " + df2.format(m_optiPortion) + " (" + m_nOpti + " instances)");
        TideIOUtils.saveLog(m_logFile, "Train Size: " + df2.format(m_trainPortion) + " (" + m_nTrain + " instances)");
        // 1 - 0.7 evaluates to 0.30000000000000004, which df2 prints as 0.3. The count is the
        // remainder: 200 instances with 140 in training give 60.
        TideIOUtils.saveLog(m_logFile, "Test Size:  " + df2.format((1 - m_trainPortion)) + " (" + (m_nInstances - m_nTrain) + " instances)");
        TideIOUtils.saveLog(m_logFile, "");

        TideIOUtils.saveLog(m_logFile, "CV Folds: " + m_nFoldCV);
        TideIOUtils.saveLog(m_logFile, "");

        TideIOUtils.saveLog(m_logFile, "kNN Max k: " + m_kMax);
        TideIOUtils.saveLog(m_logFile, "kNN Optimize: " + (m_optimizeK ? "true" : "false"));
        TideIOUtils.saveLog(m_logFile, "");

        TideIOUtils.saveLog(m_logFile, "PopSize: " + m_popSize);
        TideIOUtils.saveLog(m_logFile, "MaxIter: " + m_maxIter);
        TideIOUtils.saveLog(m_logFile, "psoW: " + m_psoW);
        TideIOUtils.saveLog(m_logFile, "psoC1: " + m_psoC1);
        TideIOUtils.saveLog(m_logFile, "psoC2: " + m_psoC2);
        TideIOUtils.saveLog(m_logFile, "psoPhi: " + m_psoPhi);
        TideIOUtils.saveLog(m_logFile, "");

        TideIOUtils.saveLog(m_logFile, "Init Types: " + m_initTypeString);
        TideIOUtils.saveLog(m_logFile, "Init Portions: " + Arrays.toString(m_initPortion));
        TideIOUtils.saveLog(m_logFile, "Init Probs: " + Arrays.toString(m_initProb));
        TideIOUtils.saveLog(m_logFile, "");

        TideIOUtils.saveLog(m_logFile, "RandSeed Shuffle: " + m_randSeedShuffle);
        TideIOUtils.saveLog(m_logFile, "RandSeed Algo: " + m_randSeedAlgorithm);
        TideIOUtils.saveLog(m_logFile, "");

        TideIOUtils.saveLog(m_logFile, m_kOpted + "-NN Error (Baseline): " + m_errorKnn);

        TideIOUtils.saveLog(m_logFile, "Test Type: " + testType);
        TideIOUtils.saveLog(m_logFile, "");
    }

    ///////////////////////////////////////////////////////////////////////////
    // DATA-RELATED METHODS.    
    // = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
    // - READ DATA.
    private void readData()
            throws FileNotFoundException, IOException {

        // read data from text file.
        try (BufferedReader reader = new BufferedReader(new FileReader(m_dataFile))) {
            // Weka parses the reader as ARFF. Try-with-resources closes the file even if parsing
            // fails.
            m_all = new Instances(reader);
        }

        // set class index: the last attribute (by default).
        m_all.setClassIndex(m_all.numAttributes() - 1);

        // prepare data-related fields.
        m_nInstances = m_all.numInstances();
        // floor rounds down, so 200 instances at 0.7 give 140. These counts are fixed here, and
        // prepData slices by them.
        m_nOpti = (int) Math.floor(m_nInstances * m_optiPortion);
        m_nTrain = (int) Math.floor(m_nInstances * m_trainPortion);

    }

    // - PREPROCESS DATA.
    // (1) Shuffle (stratified).
    // (2) Get optimization, training and test set.
    // (3) Get randSeedAlgorithm.
    private void prepData() {
        // (1) Shuffle (stratified)
        Random rnd = new Random(m_randSeedShuffle);
        // Seeded shuffle. The same Random is drawn from again below for the algorithm seed, so one
        // shuffle seed fixes both.
        m_all.randomize(rnd);
        // Runs after randomize on the same m_all, so its reordering applies before the splits are
        // cut.
        TideFSUtils.distributeInstancesByClassesEvenly(m_all);

        // (2) Get optimization, training and test set.
        m_opti = new Instances(m_all, 0, m_nOpti);
        // Weka's range copy takes a start index and a count. Train is [0, m_nTrain) and test is
        // [m_nTrain, m_nInstances), so they never share an instance.
        m_train = new Instances(m_all, 0, m_nTrain);
        m_test = new Instances(m_all, m_nTrain, m_nInstances - m_nTrain);

        // (3) Get randSeedAlgorithm.
        m_randSeedAlgorithm = rnd.nextLong();
    }

    /**
     * Builds the all-feature baseline and the Evaluator the searches use. It must run after
     * prepData, because it needs m_train, m_test, m_opti and m_randSeedAlgorithm.
     */
    private void initKnn() throws Exception {
        // knn classifier.
        m_ibk = new IBk();
        m_ibk.setKNN(m_kMax);
        // With m_optimizeK false, the default, IBk keeps k = m_kMax = 5.
        m_ibk.setCrossValidate(m_optimizeK);
        m_ibk.buildClassifier(m_train);
        m_errorKnn = TideFSUtils.errorRate(m_ibk, m_test);
        m_kOpted = m_ibk.getKNN();  // note CV affects K only if buildClassifier(train) is called!
        // Turned off so later buildClassifier calls on reduced feature sets keep k at m_kOpted
        // instead of choosing again.
        m_ibk.setCrossValidate(false);

        // evaluator for the PSO/CSO searches.
        m_eva = new Evaluator(m_ibk, m_opti, m_nFoldCV, m_randSeedAlgorithm);
    }

    ///////////////////////////////////////////////////////////////////////////
    // SETTERS AND GETTERS.
    // = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
    public void setPopSize(int popSize) {
        // Each test method reads this when it starts, so a change applies only to later tests;
        // resetOptions sets it back to 100.
        m_popSize = popSize;
    }

    public int getPopSize() {
        return m_popSize;
    }

    public void setMaxIter(int maxIter) {
        // Each test reads this when it starts. testCSO doubles it, so setting 50 gives CSO 100
        // iterations.
        m_maxIter = maxIter;
    }

    public int getMaxIter() {
        return m_maxIter;
    }

}
