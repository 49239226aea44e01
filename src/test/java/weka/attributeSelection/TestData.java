package weka.attributeSelection;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import weka.core.Instances;

/**
 * The small data set the tests share: two attributes that predict the class, three of noise and a
 * nominal class {a, b} as the last attribute, 24 rows of a and 16 of b.
 */
public final class TestData {

  /** The data set as ARFF text, the same on every call. */
  public static String arff() {
    Random rnd = new Random(7);
    StringBuilder sb = new StringBuilder("@relation small\n");
    for (String name : new String[] { "good0", "good1", "noise0", "noise1", "noise2" }) {
      sb.append("@attribute ").append(name).append(" numeric\n");
    }
    sb.append("@attribute class {a,b}\n@data\n");
    for (int i = 0; i < 40; i++) {
      int c = (i % 5 < 3) ? 0 : 1;
      sb.append(c * 4 + rnd.nextGaussian()).append(',').append(c * 4 + rnd.nextGaussian());
      for (int j = 0; j < 3; j++) {
        sb.append(',').append(rnd.nextGaussian() * 4);
      }
      sb.append(c == 0 ? ",a\n" : ",b\n");
    }
    return sb.toString();
  }

  /** The data set with the last attribute as the class. */
  public static Instances instances() throws Exception {
    Instances data = new Instances(new StringReader(arff()));
    data.setClassIndex(data.numAttributes() - 1);
    return data;
  }

  /** Writes the data set to small.arff in dir. */
  public static File write(File dir) throws IOException {
    File file = new File(dir, "small.arff");
    Files.write(file.toPath(), arff().getBytes(StandardCharsets.UTF_8));
    return file;
  }
}
