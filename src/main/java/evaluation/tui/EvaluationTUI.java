/*
 * Base for command-line evaluation programs: run takes a test number from the first argument or
 * asks for one on standard input, then hands it to the subclass's runTest. Static helpers format
 * arrays and build parameter sequences.
 */
package evaluation.tui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class that needs to be extended.
 * <p>
 * Make sure to override runTest and call run.
 */
public abstract class EvaluationTUI {

  private int noTests;
  public static final String DEL = "\t";

  public EvaluationTUI(int noTests) {
    this.noTests = noTests;
  }

  public void run(String[] args) {
    int testNo = 0;
    if (args.length > 0) {
      // Non-numeric input throws NumberFormatException, and the number is not range-checked
      // against noTests.
      testNo = Integer.parseInt(args[0]);
    } else {
      System.out.print("Which test (0-" + (noTests - 1) + ")? ");
      try {
        // Input at end of stream gives null and makes parseInt throw. A read error is printed and
        // leaves testNo at 0.
        testNo = Integer.parseInt(new BufferedReader(new InputStreamReader(System.in)).readLine());
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
    runTest(testNo);
  }

  public abstract void runTest(int testNo);

  public static void main(String[] args) {
    // A minimal two-test example showing the subclass contract.
    EvaluationTUI myTUI = new EvaluationTUI(2) {
      @Override
      public void runTest(int testNo) {
        System.out.println("Running test " + testNo + "... Done.");
      }
    };
    myTUI.run(args);
  }

  public static String arrayToString(Object[] array) {
    String result = "[";
    for (Object o : array) {
      result += o.toString() + ", ";
    }
    if (array.length > 0) {
      // Drops the trailing ", " so two elements give "[a, b]" and an empty array gives "[]".
      result = result.substring(0, result.length() - 2);
    }
    result += "]";
    return result;
  }

  public static Double[] generateUniform(double from, double to, double step) {
    List<Double> result = new ArrayList<>();

    // The values accumulate by repeated addition, and step must be positive for the loop to end.
    // (0, 1, 0.25) gives 0, 0.25, 0.5, 0.75, 1.0.
    for (double i = from; i <= to; i += step) {
      result.add(i);
    }
    return result.toArray(new Double[result.size()]);
  }

  public static Integer[] generatePowers(int base, int from, int to) {
    // generatePowers(2, 3, 5) gives [8, 16, 32], and to < from makes a negative array size.
    Integer[] result = new Integer[to - from + 1];

    int next = (int) Math.pow(base, from);
    for (int i = from; i <= to; i++) {
      result[i - from] = next;
      next *= base;
    }

    return result;
  }
}
