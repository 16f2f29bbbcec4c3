package sampling.reservoir.geometric;

import data.type.TupleFactory;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that a geometric file keeps its sample at the target size once it is full.
 */
public class GeometricFileTest {

	@Test
	public void mainPrintsTheTargetSizeAfterEachPhase() throws Throwable {
		String[] lines = MainOutput.lines(GeometricFile.class);
		Assert.assertEquals(3, lines.length);
		String target = lines[0].substring("actual target size: ".length());
		Assert.assertEquals(target + " : " + target, lines[1]);
		Assert.assertTrue(lines[2], lines[2].endsWith(" : " + target));
	}

	@Test
	public void flushesKeepTheSizeWhenASubsampleLosesMoreThanItsLargestSegment() {
		// With a block of 8 most segments are on disk, and a subsample often loses more tuples
		// than its largest segment holds.
		GeometricFile sample = new GeometricFile(1000, 100, 8);
		int i = 0;
		while (i < sample.getTargetSize()) {
			sample.add(TupleFactory.getFixedSchemaTuple(i++));
		}
		int flushes = sample.getNoBufferFlushes();
		while (sample.getNoBufferFlushes() < flushes + 20) {
			sample.add(TupleFactory.getFixedSchemaTuple(i++));
			Assert.assertEquals(sample.getTargetSize(), sample.size());
		}
	}
}
