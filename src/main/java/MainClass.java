/*
 * Runs a batch of feature-selection tests on one dataset, each on its own thread. It reads the
 * dataset path and optional test count, population size and iteration limit from the arguments,
 * makes a timestamp-named log folder beside the dataset, then starts one FeatureSelection per test
 * with the same six jobs and its own test-i.txt log. main starts the threads and returns without
 * waiting for them.
 */
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainClass {
    public static void completed() {
        System.out.println("Completed");
    }

    private static String checkFile(String path) throws Exception {
        String ret = path;

        // A path starting with '.' is resolved against the folder holding this class's code
        // location, e.g. ./data/x.arff becomes that folder followed by /data/x.arff.
        if (path.charAt(0) == '.') {
            ret = new File(MainClass.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile() + path.substring(1);
        }
        return ret;
    }

    public static void main(String[] args) throws Exception {
        String paraData = checkFile(args[0]);
        int paraNumTest = 20;
        int popSize = 100;
        int maxIter = 200;

        if (args.length > 1) {
            paraNumTest = Integer.valueOf(args[1]);
        }
        if (args.length > 2) {
            popSize = Integer.valueOf(args[2]);
        }
        if (args.length > 3) {
            maxIter = Integer.valueOf(args[3]);
        }

        String dsPath, logId, logPath;
        // Keeps everything up to and including the last '/', so the log folder sits beside the
        // dataset; with no '/' the index is -1 and dsPath is empty, meaning the working directory.
        dsPath = paraData.substring(0, paraData.lastIndexOf('/') + 1);
        logId = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // make sure to create a log folder that has a unique name
        File logFolder = new File(dsPath + logId);
        // Folder names change only once per second, so a clash is resolved by waiting a second and
        // reading the clock again.
        while (logFolder.exists()) {
            try {
                Thread.sleep(1000); // wait one second each time
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            logId = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            logFolder = new File(dsPath + logId);
        }
        logFolder.mkdir();
        logPath = dsPath + logId + "/";

        for (int i = 0; i < paraNumTest; i++) {
            String logFile = logPath + "test-" + i + ".txt";
            System.out.println(paraData); // for debug
            System.out.println(logFile); // for debug

            FeatureSelection fs = new FeatureSelection(paraData, logFile);

            fs.setMaxIter(maxIter);
            fs.setPopSize(popSize);
            fs.addJob("PSO", true, true);
            fs.addJob("CSO", true, true);
            fs.addJob("Xue1", true, true);
            fs.addJob("Xue2", true, true);
            fs.addJob("Xue3", true, true);
            fs.addJob("Xue4", true, true);

            Thread thread = new Thread(fs, logFile);
            thread.start();
        }
    }
}
