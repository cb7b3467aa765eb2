/*
 * Runs the AllTest suite from the command line through JUnitCore.
 */
package unit_tests;

import org.junit.runner.JUnitCore;

public class MainJUnit {

  public static void main(String[] args) {
    JUnitCore.main("unit_tests.AllTest");
  }

}
