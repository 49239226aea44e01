/*
 * Checks one step of each particle update rule against hand-computed numbers. Positions are
 * clamped to [0, 1], while velocities keep their unclamped values.
 */
package weka.attributeSelection;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PSOParticleTest {

  /**
   * The particle's dimension is taken from the number of positions given.
   */
  private static PSOParticle particle(double... positions) {
    PSOParticle p = new PSOParticle(positions.length);
    p.setPositions(positions);
    return p;
  }

  @Test
  public void updateMovesTowardBestsAndClampsToRange() {
    PSOParticle p = particle(0.5, 0.5);
    p.setVelocities(new double[] { 0.1, -0.1 });
    // Going by the trace below, 0.5 scales the old velocity, 1.0 times 0.4 scales the pull toward
    // the first particle, and 2.0 times 0.5 the pull toward the second.
    p.update(0.5, 1.0, 0.4, particle(1.0, 0.0), 2.0, 0.5, particle(0.7, 0.0));
    // v0 = 0.05 + 0.2 + 0.2 = 0.45 -> 0.95; v1 = -0.05 - 0.2 - 0.5 = -0.75 -> clamped to 0
    assertArrayEquals(new double[] { 0.95, 0.0 }, p.getPositions(), 1e-12);
    assertArrayEquals(new double[] { 0.45, -0.75 }, p.getVelocities(), 1e-12);
  }

  @Test
  public void updateCSOMovesTowardWinnerAndMeanAndClampsToRange() {
    PSOParticle p = particle(0.2, 0.8);
    p.setVelocities(new double[] { 0.1, 0.5 });
    // Going by the trace below, 0.5 scales the old velocity, 0.5 times 1.0 scales the pull toward
    // the first array, and 0.1 the pull toward the second.
    p.updateCSO(0.5, 0.5, 1.0, 0.1, new double[] { 0.6, 1.0 }, new double[] { 0.4, 0.2 });
    // v0 = 0.05 + 0.2 + 0.02 = 0.27 -> 0.47; v1 = 0.25 + 0.1 - 0.06 = 0.29 -> clamped to 1
    assertArrayEquals(new double[] { 0.47, 1.0 }, p.getPositions(), 1e-12);
    assertArrayEquals(new double[] { 0.27, 0.29 }, p.getVelocities(), 1e-12);
  }
}
