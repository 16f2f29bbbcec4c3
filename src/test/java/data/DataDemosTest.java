package data;

import data.iterator.random.RandomNumberIterator;
import data.structures.HeapAscending;

import evaluation.MainOutput;

import java.util.Comparator;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstrations of the random number iterator and of the heap.
 */
public class DataDemosTest {

	@Test
	public void randomNumberIteratorMainRepeatsItsNumbersAfterReset() throws Throwable {
		// Each run is a header, 20 numbers, an empty line and the count; a second empty line
		// separates the runs.
		String out = MainOutput.of(RandomNumberIterator.class);
		String[] lines = out.split("\n");
		Assert.assertEquals(49, lines.length);
		for (int i = 0; i < 24; i++) {
			Assert.assertEquals(lines[i], lines[i + 25]);
		}
		Assert.assertEquals("RANDOM", lines[0].trim());
		Assert.assertEquals("20 tuples.", lines[23]);
		for (int i = 2; i < 22; i++) {
			Assert.assertTrue(lines[i], lines[i].startsWith("0."));
		}
	}

	@Test
	public void heapAscendingMainKeepsTheHeapOrder() throws Throwable {
		String[] lines = MainOutput.lines(HeapAscending.class);
		Assert.assertEquals("1-->(2-->(4-->(8-->(,),9-->(,)),5-->(,)),3-->(6-->(,),7-->(,)))", lines[0]);
		for (int i = 1; i <= 9; i++) {
			Assert.assertEquals("Item " + i + " is at position " + (i - 1) + "; at position " + (i - 1)
					+ " is item " + i, lines[i]);
		}
		// 3 and 8 removed, then the top replaced by 10 and by 11.
		Assert.assertEquals("1-->(2-->(4-->(,),5-->(,)),6-->(9-->(,),7-->(,)))", lines[10]);
		Assert.assertEquals("4-->(5-->(10-->(,),11-->(,)),6-->(9-->(,),7-->(,)))", lines[11]);
	}

	@Test
	public void heapRemoveMovesTheLastItemAboveALargerParent() {
		HeapAscending<Integer> heap = new HeapAscending<Integer>(Comparator.<Integer>naturalOrder());
		for (int i : new int[] { 1, 10, 2, 11, 12, 3, 4 })
			heap.add(i);
		heap.remove(Integer.valueOf(11));
		Assert.assertTrue(heap.remove(Integer.valueOf(4)));
	}
}
