package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The packed tables Actor reads from its data string, and the rules their callers rest on. */
public class PackedTablesTest {
	@Test
	public void valuesAboveTheMaskDecodeAsNegatives() {
		assertArrayEquals(new int[] { 3, 15, -5 }, Actor.parseIntTable(1, "x\u0003\u0004\u0003\u000f\u0014"));
		assertArrayEquals(new short[] { 7, 32767, -7233 }, Actor.parseShortTable(0, "\u0003\u0007\u7fff\u9c40"));
	}

	@Test
	public void theTargetSpotsAlwaysLetTheSearchEnd() {
		// the search retries spots of rows 0-6 (10 away from home) until one is on screen and 32 from the dog
		assertEquals(10, Actor.targetSpots.length);
		int farthest = 0;
		for (int a = 0; a < 10; a++) {
			assertEquals(2, Actor.targetSpots[a].length);
			assertTrue(Actor.targetSpots[a][1] >= 0);
			for (int b = 0; b < 7 && a < 7; b++) {
				int dx = Actor.targetSpots[a][0] - Actor.targetSpots[b][0];
				int dy = Actor.targetSpots[a][1] - Actor.targetSpots[b][1];
				farthest = Math.max(farthest, dx * dx + dy * dy);
			}
		}
		assertTrue("some spot is 32 from wherever the dog stands", farthest > 64 * 64);
	}

	@Test
	public void everyStateHasAScriptOfMovesAndCommands() {
		assertEquals(27, Actor.stateScripts.length);
		for (int[] script : Actor.stateScripts) {
			assertTrue((script[1] & ~7) == 0);
			for (int step = 2; step < script.length; step++) {
				assertTrue(script[step] <= 0 || (script[step] & ~0x200) < 256);
			}
		}
	}
}
