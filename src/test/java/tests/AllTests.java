/*
 * Collects the Bernoulli, reservoir and random-pairing sample tests into one JUnit 4 suite.
 * suite() wraps that suite in a JUnit4TestAdapter so JUnit 3 runners can run it.
 */
package tests;

import junit.framework.JUnit4TestAdapter;
import junit.framework.Test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import tests.sampling.bernoulli.BernoulliSampleTest;
import tests.sampling.reservoir.RandomPairingSampleTest;
import tests.sampling.reservoir.ReservoirSampleTest;

@RunWith(Suite.class)
@Suite.SuiteClasses( {BernoulliSampleTest.class,
		ReservoirSampleTest.class, RandomPairingSampleTest.class })
public class AllTests {
	public static Test suite() {
		return new JUnit4TestAdapter(AllTests.class);
	}
}
