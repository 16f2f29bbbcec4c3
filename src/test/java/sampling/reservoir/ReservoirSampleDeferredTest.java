package sampling.reservoir;

import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.MainOutput;
import evaluation.io.VirtualDisk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math.stat.inference.TestUtils;
import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that a deferred reservoir sample stays uniform over the tuples 1..6, whether the log holds
 * every insert or only the candidates, across two refreshes, and with the refresh that needs no
 * extra memory.
 */
public class ReservoirSampleDeferredTest {

	private static final int TUPLES = 6;
	private static final int RUNS = 30000;

	@Test
	public void mainPrintsUniformCounts() throws Throwable {
		String[] lines = MainOutput.lines(ReservoirSampleDeferred.class);
		Assert.assertEquals(TUPLES, lines.length);
		long[] counts = new long[TUPLES];
		for (int i = 0; i < TUPLES; i++) {
			String[] cells = lines[i].trim().split("\t");
			Assert.assertEquals(Integer.toString(i + 1), cells[0]);
			counts[i] = Long.parseLong(cells[1]);
		}
		assertUniform(counts);
	}

	@Test
	public void candidateLogIsUniform() throws Exception {
		// Only the candidates are logged: the skip after each one must count from the next tuple.
		assertUniform(draw(false, 1, 0, ReservoirSampleDeferred.REFRESH_IMPL.SIMPLE));
	}

	@Test
	public void fullLogIsUniformOverTwoRefreshes() throws Exception {
		// The skip and the population count carry over the first refresh, which may find no
		// candidate.
		assertUniform(draw(true, 1, 3, ReservoirSampleDeferred.REFRESH_IMPL.SIMPLE));
	}

	@Test
	public void nomemRefreshFillsALargerReservoir() throws Exception {
		assertUniform(draw(true, 2, 3, ReservoirSampleDeferred.REFRESH_IMPL.NOMEM));
		assertUniform(draw(false, 3, 0, ReservoirSampleDeferred.REFRESH_IMPL.NOMEM));
	}

	@Test
	public void arrayRefreshReadsTheLogInAscendingOrder() {
		ReservoirSampleDeferred sample = new ReservoirSampleDeferred(null, 10, false);
		sample.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.ARRAY);
		for (int i = 0; i < 10; i++) {
			sample.add(TupleFactory.getFixedSchemaTuple(i));
		}
		final List<Integer> reads = new ArrayList<Integer>();
		sample.setLogDisk(new VirtualDisk(1) {
			@Override
			public void read(int index) {
				reads.add(index);
			}
		});
		for (int run = 0; run < 20; run++) {
			reads.clear();
			for (int i = 0; i < 10; i++) {
				sample.addCandidate(TupleFactory.getFixedSchemaTuple(100 + i));
			}
			sample.refresh();
			// The seats are sorted, so the log is read front to back.
			for (int k = 1; k < reads.size(); k++) {
				Assert.assertTrue(reads.toString(), reads.get(k - 1) < reads.get(k));
			}
		}
	}

	/** Counts how often each tuple ends in the sample, refreshing after refreshAt and at the end. */
	private static long[] draw(boolean fullLog, int size, int refreshAt,
			ReservoirSampleDeferred.REFRESH_IMPL impl) {
		long[] counts = new long[TUPLES];
		for (int run = 0; run < RUNS; run++) {
			ReservoirSampleDeferred sample = new ReservoirSampleDeferred(null, size, fullLog);
			sample.setRefreshImpl(impl);
			for (int i = 1; i <= TUPLES; i++) {
				sample.add(TupleFactory.getFixedSchemaTuple(i));
				if (i == refreshAt) {
					sample.refresh();
				}
			}
			sample.refresh();
			Iterator<Tuple> it = sample.getIterator();
			while (it.hasNext()) {
				counts[it.next().getValue(0).getInt() - 1]++;
			}
		}
		return counts;
	}

	private static void assertUniform(long[] counts) throws Exception {
		long total = 0;
		for (long c : counts) {
			total += c;
		}
		double[] expected = new double[TUPLES];
		Arrays.fill(expected, total / (double)TUPLES);
		Assert.assertFalse(Arrays.toString(counts),
				TestUtils.chiSquareTest(expected, counts, 0.001));
	}
}
