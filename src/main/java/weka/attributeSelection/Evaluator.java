/*
 * Scores a feature subset, as a Weka subset evaluator, by the classification error of a copied
 * classifier. For more than one fold the constructor shuffles the copied data with the seeded
 * Random and stratifies it once, so every evaluateSubset call sees the same folds. Higher is
 * better: the score is the negated mean error rate.
 */
package weka.attributeSelection;

import java.util.BitSet;
import java.util.Random;

import org.ixrotra.utils.TideFSUtils;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.Classifier;
import weka.core.Instances;

public class Evaluator extends ASEvaluation implements SubsetEvaluator {
	private static final long serialVersionUID = 5275774502871902372L;

	private Classifier m_classifier;
	private Instances m_instances;
	private int m_folds;
	private Random m_rnd;

	public Evaluator(Classifier classifier, Instances instances, int folds, long randSeed) throws Exception {
		m_classifier = AbstractClassifier.makeCopy(classifier);

		m_instances = new Instances(instances);

		m_folds = folds;

		m_rnd = new Random(randSeed);
		if (m_folds > 1) {
			m_instances.randomize(m_rnd);
			m_instances.stratify(m_folds);
		}
	}

	public void buildEvaluator(Instances data) throws Exception {
		// everything is prepared in the constructor
	}

	@Override
	public double evaluateSubset(BitSet subset) throws Exception {

		// Fresh copies each call, so deleting attributes and training leave the stored data and
		// classifier as they were.
		Instances instances = new Instances(m_instances);
		Classifier c = AbstractClassifier.makeCopy(m_classifier);

		// remove unnecessary attributes
		for (int i = instances.numAttributes() - 1; i >= 0; i--) {
			if (!subset.get(i) && i != instances.classIndex()) {
				instances.deleteAttributeAt(i);
			}
		}

		// empty subset is the worst situation
		if (instances.numAttributes() == 1) {
			return -Double.MAX_VALUE;
		}

		double err = 0;
		for (int n = 0; n < m_folds; n++) {
			Instances train, test;
			// With one fold or fewer, the classifier is trained and tested on the whole set.
			if (m_folds > 1) {
				train = instances.trainCV(m_folds, n);
				test = instances.testCV(m_folds, n);
			} else {
				train = new Instances(instances);
				test = new Instances(instances);
			}

			c.buildClassifier(train);
			err += TideFSUtils.errorRate(c, test);
		}

		// Three folds with errors 0.1, 0.2 and 0.3 score -0.2.
		return -err / m_folds;
	}
}
