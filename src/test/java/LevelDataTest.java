/*
 * Builds LevelData for rivers 0 to 11 and checks each row of currLevData, read as x, object code
 * and y, against its river's order, length and banks.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelDataTest
{
	/**
	 * Width and height for each object type, the tens digit of the object code.
	 */
	private static final int[][] SIZES = {{16, 16}, {36, 26}, {24, 26}, {32, 32}, {32, 16}};

	@Test
	public void everyRiverHoldsTenSortedRowsOfKnownObjectsAllInTheWater()
	{
		int length = 0;
		for (int level = 0; level < 12; level++)
		{
			int[][] rows = new LevelData(level).currLevData;
			assertTrue("river " + level, rows.length >= 10);
			assertTrue("river " + level + " is longer than the one before", rows[rows.length - 1][0] > length);
			length = rows[rows.length - 1][0];
			for (int i = 0; i < rows.length; i++)
			{
				int x = rows[i][0], type = rows[i][1] / 10, y = rows[i][2];
				assertTrue("river " + level + " row " + i, i == 0 || rows[i - 1][0] <= x);
				assertTrue("river " + level + " row " + i, type < SIZES.length);
				int w = SIZES[type][0], h = SIZES[type][1];
				// Both banks climb half a pixel per pixel of x: a 16 by 16 rock at x 200 needs y
				// from 68 to 212.
				assertTrue("river " + level + " row " + i + " by the far bank", y >= (x + w) / 2 - 40);
				assertTrue("river " + level + " row " + i + " by the near bank", y + h <= x / 2 + 128);
			}
		}
	}
}
