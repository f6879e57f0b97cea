/*
 * Tests PlayList movement, shuffle and completed flags. PlayList is one shared instance, so list
 * resets its items, position, flags and shuffle before every test.
 */
package org.lannozo.kodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
	PlayList list(int pos, String... items) {
		PlayList list = PlayList.getinstance();
		list.setStatusList(new ArrayList<Boolean>(Arrays.asList(false, false, false)));
		list.setlist(new ArrayList<String>(Arrays.asList(items)), pos);
		list.setShuffle(false);
		return list;
	}

	@Test
	public void nextAndPreviousWrapAround() {
		// From index 2, next wraps to 0 ("a"), and two steps back go from 0 to 2 to 1 ("b").
		PlayList list = list(2, "a", "b", "c");
		list.movenext();
		assertEquals("a", list.getcur());
		list.moveprev();
		list.moveprev();
		assertEquals("b", list.getcur());
	}

	@Test
	public void shufflePicksEveryOtherItemInTurn() {
		PlayList list = list(0, "a", "b", "c", "d");
		list.setShuffle(true);
		Set<String> seen = new HashSet<String>();
		// In 200 random moves none stays on the same item, and all four items turn up.
		for (int i = 0; i < 200; i++) {
			String before = list.getcur();
			list.moveprev();
			assertFalse(before.equals(list.getcur()));
			seen.add(list.getcur());
		}
		assertEquals(4, seen.size());
	}

	@Test
	public void theCompletedFlagBelongsToTheCurrentItem() {
		PlayList list = list(1, "a", "b", "c");
		list.setCurStatus(true);
		assertTrue(list.getCurStatus());
		list.movenext();
		assertFalse(list.getCurStatus());
	}

	@Test
	public void anEmptyListHasNoCurrentItem() {
		// With no items, moving does nothing and there is no current item or flag.
		PlayList list = list(0);
		list.movenext();
		assertNull(list.getcur());
		assertFalse(list.getCurStatus());
	}
}
