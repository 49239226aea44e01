package weka.attributeSelection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import weka.core.Instances;
import weka.core.Utils;

/*
 * This class intends to utilize the particle swarm concept to train
 * a model for feature selection task, which will be called when applying
 * feature selection (with non-ranker evaluator).
 */
public class PSOSearch extends ASSearch {

  /**
   * For serialization
   */
  private static final long serialVersionUID = 2485400505626877928L;

  /** Interval (in minutes) between saves of the lookup table */
  private static final long minutesPerLogSaves = 1L;

  /** Attribute scheme */
  private boolean m_hasClass;
  private int m_classIndex;
  private int m_numAttribs;

  /** Population of particles (model) */
  private PSOParticle[] m_pop;

  /** Parameters for evolution */

  private int m_popSize;
  private PSOParticle m_gBest;
  private PSOParticle[] m_pBest;
  /** 
   * The current lookup hashtable,
   * It saves the computed results in the current population
   */
  private Hashtable<BitSet, Double> m_lookupTable;
  /** 
   * The old lookup hashtable,
   * It saves the computed result until this time
   * Note: the old lookup table will be recovered
   * when reading from the saved hashtable file
   * and it will not grow after the final model is
   * constructed. 
   */
  private Hashtable<BitSet, Double> m_oldLookupTable;
  private String m_lookupTableFilePath;
  private long m_lastSaveTime;
  /** How many times of evaluation executed in every iteration,
   * the length should always equal to m_maxIter + 1 (including
   * the first initial state, and index starts with 0)
   */
  private int[] m_numEvaluation;
  /** Save the history fitness values for all iterations */
  private double[] m_histFitness;
  /** Save the history number of selected features for all iterations */
  private int[] m_histNumSelected;
  /** Save the history selection (in the form of array) */
  private List<List<Integer>> m_histSelected;
  private Random m_random;
  private long m_seed;

  /** Portions of the population and their feature selection probabilities */
  private double[] m_instProb;
  private double[] m_instPortion;

  /** Parameters */
  private double m_w;
  private double m_c1;
  private double m_c2;
  private double m_phi;
  private double m_threshold;

  /** Store the fitness information */
  private double m_sumFitness;
  private double m_maxFitness;
  private double m_minFitness;
  private double m_avgFitness;

  /** Termination criteria */
  private int m_maxIter;

  public PSOSearch() {
    resetOptions();
  }

  @Override
  public int[] search(ASEvaluation ASEval, Instances data) throws Exception {
    // Algo 0 is standard PSO; 1 selects the competitive swarm update. Weka adds the class back
    // itself, so it is left out here when the evaluator is supervised.
    int[] list = search(ASEval, data, 0);
    return m_hasClass ? Arrays.stream(list).filter(i -> i != m_classIndex).toArray() : list;
  }

  public int[] search(ASEvaluation ASEval, Instances data, int algo) throws Exception {
    // Cleared so a repeated search does not compare against the previous run's best.
    m_gBest = null;

    if (!(ASEval instanceof SubsetEvaluator)) {
      throw new Exception(ASEval.getClass().getName() + " is not a Subset evaluator!");
    }

    if (ASEval instanceof UnsupervisedSubsetEvaluator) {
      m_hasClass = false;
    } else {
      m_hasClass = true;
      m_classIndex = data.classIndex();
    }

    SubsetEvaluator ASEvaluator = (SubsetEvaluator) ASEval;
    m_numAttribs = data.numAttributes();
    
    // Cache evaluated subsets so that identical subsets are not
    // evaluated again
    m_lookupTable = new Hashtable<BitSet, Double>(m_popSize * m_maxIter);
    // With no path or no file, this leaves m_oldLookupTable null and an empty table is made below.
    // A read error leaves the previous table in place.
    readLookupTable();
    if (m_oldLookupTable == null) {
      m_oldLookupTable = new Hashtable<BitSet, Double>(m_popSize * m_maxIter);
    }

    m_pop = new PSOParticle[m_popSize];
    
    // Record the number of evaluations and the best fitness for each iteration
    m_pBest = new PSOParticle[m_popSize];
    // Index 0 holds the initial population, and indices 1..m_maxIter hold the generations.
    m_numEvaluation = new int[m_maxIter + 1];
    m_histFitness = new double[m_maxIter + 1];
    m_histNumSelected = new int[m_maxIter + 1];
    m_histSelected = new ArrayList<List<Integer>>(m_maxIter + 1);

    // Initiate population and evaluate it
    initPopulation();
    // The time 0 evaluation, which means the fitness evaluation
    // on first initialized particles
    evaluatePopulation(ASEvaluator, 0);
    populationStatistics();
    // Still, it should scale the population to reduce possibilities
    // that there are multiple best individuals.
    scalePopulation();
    // After population initialized and evaluated, we need to 
    // find out the global best one before evolution.
    updateBest(0);

    // Start the evolution
    for (int i = 1; i <= m_maxIter; i++) {
      System.out.print(".");
      // A line break is printed every 100 iterations and after the last one.
      if ((i % 100) == 0 || i == m_maxIter) {
        System.out.println(" " + i + "/" + m_maxIter);
      }
      generation(algo);
      evaluatePopulation(ASEvaluator, i);
      populationStatistics();
      scalePopulation();
      updateBest(i);
    }

    // Output the attribute selection result
    return attributeList(m_gBest);
  }

  /**
   * Converts a particle's position to a bit set. If a position is bigger
   * than the threshold (m_threshold) scaled to the particle's range,
   * the value is correspondent to true.
   * @param p a binary particle (with 0-1 position)
   * @return it returns a bit set with each of its elements corresponding to
   * each particle's position
   */
  private BitSet particle2bitset(PSOParticle p) {
    assert m_numAttribs == p.getSize();
    BitSet bits = new BitSet(m_numAttribs);
    
    // The cut lies m_threshold of the way through the range. For [0, 1] and 0.5 it is 0.5, and a
    // position equal to it is not selected.
    double mid = ((p.getRangeMax() - p.getRangeMin()) * m_threshold) + p.getRangeMin();

    double[] selection = p.getPositions();
    for (int i = 0; i < m_numAttribs; i++) {
      if (selection[i] > mid) {
        bits.set(i, true);
      } else {
        bits.set(i, false);
      }
    }

    return bits;
  }

  /**
   * Given a particular (single) individual, output
   * the selected attribute set
   * 
   * @param p a particular individual
   * @return a set of attribute (index), for weka to read
   */
  private int[] attributeList(PSOParticle p) {
    // Indices come out in ascending order, and the class index is included when its bit is set. A
    // first pass counts them so the array has the exact length.
    BitSet group = particle2bitset(p);
    int count = 0;

    // Count how many were selected.
    for (int i = 0; i < m_numAttribs; i++) {
      if (group.get(i)) {
        count++;
      }
    }

    int[] list = new int[count];
    count = 0;

    for (int i = 0; i < m_numAttribs; i++) {
      if (group.get(i)) {
        list[count] = i;
        count++;
      }
    }

    return list;
  }

  /**
   * Initializes the population of particles.
   * This approach adopts a portion, range and probability based
   * initialization.
   * Portion & Probability means differs initiation for each portion of population.
   * For instance, [0.3, 0.2, 0.5] / [0.75, 0.5, 0.25] means the first 30% of the population
   * selects each feature with probability 75%, and the last 50% of the population
   * selects each feature with probability 25%.
   */
  private void initPopulation() throws Exception {
    /** Round and accumulate the portion of instances */
    int[] portion = new int[m_instPortion.length];
    double accumulatePortion = 0;
    for (int i = 0; i < m_instPortion.length; i++) {
      accumulatePortion += m_instPortion[i];
      // Rounding the running sum rather than each share keeps the last bound at m_popSize when the
      // portions sum to 1. For example, 20 particles with [0.3, 0.2, 0.5] give bounds [6, 10, 20].
      portion[i] = (int) Math.round(m_popSize * accumulatePortion);
    }

    int portionId = 0;
    for (int i = 0; i < m_popSize; i++) {
      // A particle moves on past every portion whose bound its index has reached, so an empty
      // portion gets none. With bounds [6, 10, 20], indices 0-5 use the first probability, 6-9 the
      // second and 10-19 the third.
      while (i >= portion[portionId]) {
        portionId++;
      }

      m_pop[i] = new PSOParticle(m_numAttribs);
      // Set range to be between 0 and threshold / (1 - prob of this portion) + epsilon (the smallest normal double)
      // and initialize the positions within it. Afterwards the range is treated as [0, 1],
      // so a position exceeds the threshold with probability m_instProb[portionId].
      // E.g. threshold = 0.5, prob = 0.2 --> max range value = 0.625 (+ epsilon)
      m_pop[i].setRange(0, (m_threshold / (1 - m_instProb[portionId])) + Double.MIN_NORMAL);
      m_pop[i].setRandSeed(getRandom().nextLong());

      m_pop[i].init();
      // With the range back at [0, 1], particle2bitset compares positions against m_threshold
      // itself.
      m_pop[i].setRange(0, 1);
      if (m_hasClass) {
        // Range max 1 lies above the cut m_threshold, which is below 1, so the class attribute
        // starts selected in every particle.
        m_pop[i].setPosition(m_classIndex, m_pop[i].getRangeMax());
        m_pop[i].setVelocity(m_classIndex, m_pop[i].getRangeMax());
      }

    }
  }

  /**
   * This routine samples an individual's fitness in the population.
   * 
   * It will call the evaluator to assess the effectiveness of a solution
   * candidate. The most common approach is to use a subset of the data
   * and cross validation.
   * 
   * This approach checks if a particular bitset is examined before,
   * if not, it will call the evaluator; otherwise, it will use
   * recorded result, which saves times (although considering creation of
   * bitset actually takes time).
   * 
   * Every time it will check whether we need to save the lookup table
   * per some minutes, if necessary, it will save.
   * 
   * @param ASEvaluator the evaluator/assessor for the attribute selection
   *        process.
   * @exception Exception if the subset cannot be evaluated, or it cannot
   *        get or save the lookup table correctly.
   */
  private void evaluatePopulation(SubsetEvaluator ASEvaluator, int currIter)
      throws Exception {
    BitSet auxBitSet;
    int count = 0;

    for (int i = 0; i < m_popSize; i++) {
      auxBitSet = particle2bitset(m_pop[i]);
      // A hit in the current table costs nothing. A miss is filled from the old table or the
      // evaluator and counted either way, so m_numEvaluation counts subsets first seen in this
      // search, not evaluator calls.
      if (!m_lookupTable.containsKey(auxBitSet)) {
        if ((m_oldLookupTable != null) && (m_oldLookupTable.containsKey(auxBitSet))) {
          m_pop[i].setObjective(m_oldLookupTable.get(auxBitSet));
        } else {
          // Weka's evaluators expect the subset without the class, so they get a copy without it.
          BitSet evalBitSet = (BitSet) auxBitSet.clone();
          if (m_hasClass) {
            evalBitSet.clear(m_classIndex);
          }
          m_pop[i].setObjective(ASEvaluator.evaluateSubset(evalBitSet));
        }
        // Each table gets its own copy of the key.
        m_lookupTable.put((BitSet) auxBitSet.clone(), m_pop[i].getObjective());
        m_oldLookupTable.put((BitSet) auxBitSet.clone(), m_pop[i].getObjective());

        count++;
      } else {
        m_pop[i].setObjective(m_lookupTable.get(auxBitSet));
      }
    }


    // Set evaluation count
    m_numEvaluation[currIter] = count;
    // Get current system time
    long currSystemTime = System.nanoTime();
    // Save lookup table every 1 mins
    if ((currIter == m_maxIter) || 
        (TimeUnit.NANOSECONDS.toMinutes(currSystemTime - m_lastSaveTime) 
            >= minutesPerLogSaves)) {
      saveLookupTable();
      m_lastSaveTime = currSystemTime;
    }
  }

  /**
   * Find the sum, maxmimum and minimum fitness of the population.
   */
  private void populationStatistics() {
    // Assumes at least one particle.
    double objective = m_pop[0].getObjective();
    m_maxFitness = objective;
    m_minFitness = objective;
    m_sumFitness = objective;

    for (int i = 1; i < m_popSize; i++) {
      m_sumFitness += m_pop[i].getObjective();
      if (m_pop[i].getObjective() > m_maxFitness) {
        m_maxFitness = m_pop[i].getObjective();
      } else if (m_pop[i].getObjective() < m_minFitness) {
        m_minFitness = m_pop[i].getObjective();
      }
    }

    m_avgFitness = m_sumFitness / m_popSize;
  }

  /**
   * Takes a population of particles and scales the fitness of the particles.
   */
  private void scalePopulation() {
    double a = 0;
    double b = 0;
    double fmultiple = 2.0;
    
    // Linear fitness scaling with fmultiple 2. If the minimum stays non-negative when the maximum
    // is mapped to twice the average, this branch maps max to 2*avg and keeps avg. For example,
    // avg 5, max 8 and min 3 give a = 5/3 and b = -10/3, so 8 -> 10, 5 -> 5 and 3 -> 5/3.
    if (m_minFitness > (fmultiple * m_avgFitness - m_maxFitness) / (fmultiple - 1)) {

      double delta = (m_maxFitness - m_avgFitness);
      a = ((fmultiple - 1) * m_avgFitness) / delta;
      b = m_avgFitness * (m_maxFitness - fmultiple * m_avgFitness) / delta;
      // The makes the average fitness = multiple * average fitness - max
      // fitness and the max fitness = the average of max fitness and minimum
      // fitness.

    } else {
      // These parameters make the minimum = 0 and the average is
      // multiple * minimum fitness.
      double delta = m_avgFitness - m_minFitness;
      // Otherwise min maps to 0 and avg stays avg. For example, avg 4 and min 1 give a = 4/3 and b
      // = -4/3, so 1 -> 0 and 4 -> 4.
      a = m_avgFitness / delta;
      b = -m_minFitness * m_avgFitness / delta;
    }
    
    m_sumFitness = 0;

    for (int j = 0; j < m_popSize; j++) {
      // A zero delta, as when max equals avg, can make a or b infinite. In that case the raw
      // objective is kept as the fitness.
      if ((a != Double.POSITIVE_INFINITY) && 
          (a != Double.NEGATIVE_INFINITY) && 
          (b != Double.POSITIVE_INFINITY) && 
          (b != Double.NEGATIVE_INFINITY)) {
        // The absolute value keeps every fitness non-negative.
        m_pop[j].setFitness(Math.abs(a * m_pop[j].getObjective() + b));
      } else {
        m_pop[j].setFitness(m_pop[j].getObjective());
      }

      m_sumFitness += m_pop[j].getFitness();
    }
  }
  
  /**
   * Shuffle the population
   */
  private void shufflePopulation() {
    // Fisher-Yates shuffle driven by the seeded generator.
    for (int i = m_popSize - 1; i > 0; i--) {
      int idx = getRandom().nextInt(i + 1);
      PSOParticle tmp = m_pop[idx];
      m_pop[idx] = m_pop[i];
      m_pop[i] = tmp;
    }
  }

  /**
   * Find the best particle in the population.
   */
  private void updateBest(int currIter) throws Exception {
    updateParticleBest();
    updateGlobalBest(currIter);
  }
  
  /**
   * Update best situations of each particle
   */
  private void updateParticleBest() throws Exception {
    // Each search reallocates m_pBest, so a null first entry means this is the first update and
    // every particle's best becomes its own copy.
    if (m_pBest[0] == null) {
      for (int i = 0; i < m_popSize; i++) {
        m_pBest[i] = (PSOParticle) m_pop[i].clone();
      }
      return;
    }
    
    for (int i = 0; i < m_popSize; i++) {
      PSOParticle current = m_pop[i];
      PSOParticle pBest = m_pBest[i];
      double obj1 = current.getObjective();
      double obj2 = pBest.getObjective();
      int n1 = countFeatures(current);
      int n2 = countFeatures(pBest);
      // A higher objective wins, and on a tie within Utils.eq fewer selected features win. A full
      // tie keeps the older best.
      if (obj1 > obj2 || 
          (Utils.eq(obj1, obj2) && n1 < n2)) {
        m_pBest[i] = (PSOParticle) current.clone();
      }
    }
  }

  /**
   * Update global best situation
   */
  private void updateGlobalBest(int currIter) throws Exception {
    
    PSOParticle cBest;
    if (m_gBest == null) {
      // The first global best is seeded from m_pBest[0]; the scans still include it, since on
      // later calls cBest starts from m_gBest instead.
      cBest = (PSOParticle) m_pBest[0].clone();
    } else {
      cBest = m_gBest;
    }
    double objBest = cBest.getObjective();
    // A higher objective wins, and among equal objectives the pBest with the fewest selected
    // features wins. When every objective in the current population is equal (the fitness doesn't
    // change), the count starts from the full attribute count instead of the current best's.
    int nBest = (m_maxFitness - m_minFitness > 0) ? countFeatures(cBest) : m_numAttribs;
    
    for (int i = 0; i < m_popSize; i++) {
      double obj = m_pBest[i].getObjective();
      int n = countFeatures(m_pBest[i]);
      if (obj > objBest ||
          (Utils.eq(obj, objBest) && n < nBest)) {
        cBest = m_pBest[i];
        objBest = obj;
        nBest = n;
      }
    }
    // The copy keeps m_gBest apart from the m_pBest entry it came from; it becomes cBest on the
    // next call.
    m_gBest = (PSOParticle) cBest.clone();

    /** Save the historical fitness (the negated objective) and
     * the number of selected features
     */
    m_histFitness[currIter] = -m_gBest.getObjective();
    m_histNumSelected[currIter] = countFeatures(m_gBest);
    // One entry is added per updateBest call, giving m_maxIter + 1 entries after a search.
    m_histSelected.add(getFeatures(m_gBest));
  }
  
  /** 
   * Count how many features being selected
   */
  private int countFeatures(PSOParticle p) {
    
    BitSet featureSet = particle2bitset(p);

    int count = 0;
    for (int i = 0; i < m_numAttribs; i++) {
      if (featureSet.get(i)) {
        count++;
      }
    }
    return count;
  }
  
  
  /**
   * Indicate which attributes are exactly being selected
   * 
   * featureSet (in term of binary) ----> a list of integers
   */
  private List<Integer> getFeatures(PSOParticle p) {
    List<Integer> ret = new ArrayList<Integer>(countFeatures(p));
    int[] list = attributeList(p);
    for (int attribute : list) {
      ret.add(attribute);
    }
    
    return ret;
  }

  /**
   * Created once from m_seed, so a later search continues the same sequence unless setSeed is
   * called again.
   */
  private Random getRandom() {
    if (m_random == null) {
      m_random = new Random(m_seed);
    }
    return m_random;
  }

  /**
   * This method implements one generation of the Particle Swarm Optimization.
   */
  private void generation(int algo) throws Exception {

    int halfPopSize = m_popSize / 2;
    double[] meanPos;
    
    PSOParticle xi;
    
    // Any algo value other than 0 or 1 leaves the population unchanged for this generation.
    switch (algo) {
      case 0:
        // Standard PSO Search Algorithm
        for (int i = 0; i < m_popSize; i++) {
          // Each particle draws two fresh random numbers and is paired with m_pBest[i] by index.
          xi = m_pop[i];
          xi.update(m_w, m_c1, getRandom().nextDouble(), m_gBest, m_c2, getRandom().nextDouble(),
              m_pBest[i]);
        }
      break;
      case 1:
        
        meanPos = new double[m_numAttribs];
        // Competitive Swarm Optimizer Search Algorithm
        shufflePopulation();
        // The mean is taken over all positions before any loser moves, so updates in the loop
        // below do not shift it.
        for (int i = 0; i < m_popSize; i++) {
          
          double[] currPos = m_pop[i].getPositions();
          for (int j = 0; j < m_numAttribs; j++) {
            meanPos[j] += currPos[j];
          }
        }
        for (int j = 0; j < m_numAttribs; j++) {
          meanPos[j] /= m_popSize;
        }
        
        
        // After the shuffle, particle i is paired with i + halfPopSize. With an odd size such as
        // 21, the pairs run from 0-10 to 9-19 and index 20 is not updated this generation.
        for (int i = 0; i < m_popSize / 2; i++) {
          int idxLoser = i;
          int idxWinner = i + halfPopSize;
          
          double obj1 = m_pop[i].getObjective();
          double obj2 = m_pop[i + halfPopSize].getObjective();
          int n1 = countFeatures(m_pop[i]);
          int n2 = countFeatures(m_pop[i + halfPopSize]);
          // The ordering matches the particle best: higher objective first, then fewer features.
          // On a full tie the later-half particle is the winner.
          if (obj1 > obj2 || 
              (Utils.eq(obj1, obj2) && n1 < n2)) {
            idxLoser = i + halfPopSize;
            idxWinner = i;
          }
          // Only the loser moves, toward the winner and the swarm mean; the winner keeps its
          // position.
          m_pop[idxLoser].updateCSO(getRandom().nextDouble(), getRandom().nextDouble(), getRandom().nextDouble(), 
              m_phi, m_pop[idxWinner].getPositions(), meanPos);
        }
      break;
    }
    
  }

  /** Return the number of evaluation in each iteration */
  public int[] getNumEvaluation() {
    return m_numEvaluation;
  }

  /** Return the history fitness values */
  public double[] getHistFitness() {
    return m_histFitness;
  }

  /** Return the history number of selected features */
  public int[] getHistNumSelected() {
    return m_histNumSelected;
  }
  
  /** Return history selection **/
  public List<List<Integer>> getHistSelected() {
    return m_histSelected;
  }

  private void resetOptions() {
    m_pop = null;
    m_popSize = 20;
    m_maxIter = 20;
    m_seed = 1;

    // A single portion covering the whole population,
    // each feature selected with probability 0.5
    m_instPortion = new double[] { 1 };
    m_instProb = new double[] { 0.5 };
    
    m_w = 1.0;
    m_c1 = 2.0;
    m_c2 = 2.0;
    m_phi = 0.1;  // the balance parameter of CSO
    m_threshold = 0.5;  // threshold of bit selection
  }

  /** Set the population size */
  public void setPopulationSize(int p) {
    m_popSize = p;
  }

  /** Get the population size */
  public int getPopulationSize() {
    return m_popSize;
  }

  /** Set the interations */
  public void setIterations(int iterations) {
    m_maxIter = iterations;
  }

  /** Get the interations */
  public int getIterations() {
    return m_maxIter;
  }

  /** Set the random seed */
  public void setSeed(long s) {
    this.m_seed = s;
    // Restarts the random sequence from s at once.
    m_random = new Random(m_seed);
  }
  public long getSeed() {
    return m_seed;
  }
  
  
  /** Set the population portions and their feature selection
   *  probabilities used for initialization.
   *  
   *  The array size isn't necessarily equal to m_popSize
   *  
   *  The sum of all elements in portion array should be 1.
   *  
   */
  public void setInstPortionProb(double[] portion, double[] prob) {
    
    // Checked only when assertions are enabled. The portions should sum to 1 so that the last
    // rounded bound reaches the population size.
    assert Utils.eq(Arrays.stream(portion).sum(), 1);
    assert portion.length == prob.length;
    
    // Copies, so later changes to the caller's arrays have no effect here.
    m_instPortion = Arrays.copyOf(portion, portion.length);
    m_instProb = Arrays.copyOf(prob, prob.length);
  }
  
  /** Return the instance portion array */
  public double[] getInstPortion() {
    return Arrays.copyOf(m_instPortion, m_instPortion.length);
  }
  
  /** Return the probability array */
  public double[] getInstProb() {
    return Arrays.copyOf(m_instProb, m_instProb.length);
  }
  
  /** Set inertia weight */
  public void setW(double w) {
    m_w = w;
  }
  
  /** Get inertia weight */ 
  public double getW() {
    return m_w;
  }
  
  /** Set c1 */
  public void setC1(double c1) {
    m_c1 = c1;
  }
  
  /** Get c1 */
  public double getC1() {
    return m_c1;
  }
  
  /** Set c2 */
  public void setC2(double c2) {
    m_c2 = c2;
  }
  
  /** Get c2 */
  public double getC2() {
    return m_c2;
  }
  
  /** Set phi for CSO */
  public void setPhi(double phi) {
    m_phi = phi;
  }
  
  /** Get phi for CSO */
  public double getPhi() {
    return m_phi;
  }
  
  /** Set the threshold of bit selection */
  public void setThreshold(double threshold) {
    assert(threshold > 0 && threshold < 1);
    m_threshold = threshold;
  }
  
  /** Get the threshold of bit selection */
  public double getThreshold() {
    return m_threshold;
  }
  
  /** 
   * Set the path for the lookup table file.
   * The lookup table is read from this file at the start of a search
   * and saved to it during the search. If the path is not set
   * (the default), the lookup table is neither read nor written.
   */
  public void setLookupTableFilePath(String path) {
    m_lookupTableFilePath = path;
  }

  /** Get the path for the lookup table file */
  public String getLookupTableFilePath() {
    return m_lookupTableFilePath;
  }
  
  /**
   * Save the lookup table to an object file
   * 
   * An existing file is first copied to a ".bak" backup.
   */
  private void saveLookupTable() throws IOException {
    FileOutputStream fos = null;
    ObjectOutputStream oos = null;
    if (m_lookupTableFilePath != null) {
      try {
        File f = new File(m_lookupTableFilePath);
        if (f.exists() && !f.isDirectory()) {
          // The previous file is copied to ".bak" before being overwritten, replacing any older
          // backup.
          Files.copy(Paths.get(m_lookupTableFilePath), Paths.get(m_lookupTableFilePath + ".bak"), StandardCopyOption.REPLACE_EXISTING);          
        }
        fos = new FileOutputStream(m_lookupTableFilePath);
        oos = new ObjectOutputStream(fos);
        // The old table holds loaded and new results alike, so the file grows across searches.
        oos.writeObject(m_oldLookupTable);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (oos != null) oos.close();
        if (fos != null) fos.close();
      }
    }
  }
  
  /**
   * Read lookup table from object file
   * 
   * This method reads the object file into
   * m_oldLookupTable
   */
  @SuppressWarnings("unchecked")
  private void readLookupTable() throws IOException {
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    if (m_lookupTableFilePath != null) {
      File objFile = new File(m_lookupTableFilePath);
      // A missing file or a directory means there are no prior results.
      if (!objFile.exists() || objFile.isDirectory()) {
        m_oldLookupTable = null;
        return;
      }
      try {
        fis = new FileInputStream(m_lookupTableFilePath);
        ois = new ObjectInputStream(fis);
        m_oldLookupTable = (Hashtable<BitSet, Double>) ois.readObject();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (ois != null) ois.close();
        if (fis != null) fis.close();
      }
    } else {
      m_oldLookupTable = null;
    }
  }
  
}
