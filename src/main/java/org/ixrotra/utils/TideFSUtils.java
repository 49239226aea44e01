package org.ixrotra.utils;

import weka.classifiers.Classifier;
import weka.core.Instances;

/**
 * Static helpers for feature selection on Weka instances.
 */
public final class TideFSUtils {
    /***
     * Distributed instances according to its class.
     */
    public static void distributeInstancesByClassesEvenly(Instances all) {
        int[] nInsPerClass = all.attributeStats(all.classIndex()).nominalCounts;
        int nClasses = nInsPerClass.length;
        double[] ratioPerClass = new double[nClasses];

        for (int i = 0; i < nClasses; i++) {
            ratioPerClass[i] = (double)nInsPerClass[i] / all.numInstances();
        }

        // current counter
        int[] currCount = new int[nInsPerClass.length];
        // Position 0 is forced to class 0 by the loop below, so class 0 starts counted once.
        currCount[0] = 1;

        // first instance are class 0
        int i = 1;
        while (i < all.numInstances() && (int)all.instance(0).classValue() != 0) {
            all.swap(0, i);
            i++;
        }

        i = 1; // restart position
        int j, k;
        while (i < all.numInstances()) {
            // the next one is one of a certain class.
            for (j = 0; j < nClasses; j++) {
                // Picks the first class whose share so far lags its overall share. With 30 of
                // class 0 and 70 of class 1, at i=1 class 0 has 1/2 = 0.5, not below 0.3, so
                // position 1 goes to class 1.
                if ((double)currCount[j] / (i + 1) < ratioPerClass[j]) {
                    currCount[j]++;

                    // the (i+1)th, class should be j
                    k = i + 1; // find next j class instance to the (i+1)th position
                    // Swaps later instances into position i until one of class j lands there.
                    while (k < all.numInstances() && (int)all.instance(i).classValue() != j) {
                        all.swap(i, k);
                        k++;
                    }
                    break;
                }
            }
            i++;
        }
    }

    /**
     * Make the error rate of one classifier for one test data.
     *
     * @return error rate
     */
    public static double errorRate(Classifier classifier, Instances test) throws Exception {
        double err = 0.0;
        for (int i = 0; i < test.numInstances(); i++) {
            int a = (int)classifier.classifyInstance(test.instance(i));
            int b = (int)test.instance(i).classValue();
            if (a != b) {
                err += 1.0;
            }
        }
        return err / test.numInstances();
    }

    /***
     * Copies the instances, keeping only the selected features and the class attribute.
     */
    public static Instances instancesBySelectedFeatures(Instances instances, int[] features) {
        Instances newInstances = new Instances(instances);

        int tmp = features.length - 1;
        // Walks from the last attribute down so deleting index i leaves lower indices unchanged.
        for (int i = instances.numAttributes() - 1; i >= 0; i--) {
            // The class attribute is kept whether or not features lists it.
            if (i == features[(tmp > 0) ? tmp : 0])
                tmp--;
            else if (i != instances.classIndex()) {
                newInstances.deleteAttributeAt(i);
            }
        }
        return newInstances;
    }
}
