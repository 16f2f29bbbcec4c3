/*
 * Checks that SetList over a LinkedHashSet keeps the set's first-insertion order without the
 * duplicate 3, and that positional reads follow removals by object.
 */
package data.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

public class SetListTest {

	@Test
	public void keepsSetOrderAcrossRemovals() {
		List<Integer> list = new SetList<Integer>(new LinkedHashSet<Integer>(Arrays.asList(5, 3, 9, 3, 1)));
		assertEquals(Arrays.asList(5, 3, 9, 1), list);
		assertEquals(Integer.valueOf(5), list.get(0));
		// removal by object, as the outlier candidates do, and positions follow
		assertTrue(list.remove(Integer.valueOf(5)));
		assertFalse(list.remove(Integer.valueOf(7)));
		assertEquals(Integer.valueOf(3), list.get(0));
		// After 5 is removed the list is [3, 9, 1], so subList(1, 3) is [9, 1], read through get.
		assertEquals(Arrays.asList(9, 1), list.subList(1, 3));
		assertEquals(3, list.size());
	}
}
