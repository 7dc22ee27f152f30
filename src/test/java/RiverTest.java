/*
 * Plays rivers on the emulated phone: career and free-ride starts, the end of a river, a crash,
 * the highscore name form, pausing and resuming, and the raft's damage rules. Canvas state is read
 * from public fields or, for the private level, by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RiverTest
{
	// Starts with English chosen, on the mode menu
	private static void modeMenu() throws Exception
	{
		Phone.startOnMainMenu();
		Phone.select("New game");
		Phone.waitFor("New game");
	}

	private static int level(RaftingCanvas river) throws Exception
	{
		Field f = RaftingCanvas.class.getDeclaredField("level");
		f.setAccessible(true);
		return f.getInt(river);
	}

	@Test
	public void careerStartsTheCareerRiverAndFinishingItMovesTheCareerOnAndUnlocksIt() throws Exception
	{
		modeMenu();
		Phone.select("Career");
		RaftingCanvas river = Phone.waitFor(RaftingCanvas.class);
		// On a first start the career begins at level 29.
		assertEquals(29, level(river));

		// Left alone the raft drifts down the middle of the river to its end
		Phone.waitFor("Highscore");
		assertTrue(river.levelComplete);
		// Finishing the river leaves records 9 and 2 of Settings at "3" and "2"; the crash test
		// below leaves record 2 at "0".
		assertEquals("3", Phone.record("Settings", 9));
		assertEquals("2", Phone.record("Settings", 2));

		Phone.restart();
		Phone.waitFor("River Riders");
		Phone.select("New game");
		Phone.waitFor("New game");
		Phone.select("Free ride");
		List rivers = (List) Phone.waitFor("Free ride");
		// After the finished career river a third river is listed; on a first start only two are,
		// as the next test shows.
		assertArrayEquals(new String[] {"Mill Creek", "Otter Run", "Pine Rapids"}, Phone.items(rivers));
		Phone.command("Back");
		Phone.waitFor("River Riders");
		Phone.select("New game");
		Phone.waitFor("New game");
		Phone.select("Career");
		// The next career start is one level on, 30.
		assertEquals(30, level(Phone.waitFor(RaftingCanvas.class)));
	}

	@Test
	public void freeRideListsTheUnlockedRiversAndPlaysThePickedOne() throws Exception
	{
		modeMenu();
		Phone.select("Free ride");
		List rivers = (List) Phone.waitFor("Free ride");
		assertArrayEquals(new String[] {"Mill Creek", "Otter Run"}, Phone.items(rivers));
		Phone.select("Otter Run");
		// Otter Run is level 28; the Mill Creek row stored in the highscore test carries 27.
		assertEquals(28, level(Phone.waitFor(RaftingCanvas.class)));
	}

	@Test
	public void steeringIntoAGrinderEndsInGameOverAndBackOnTheModeMenu() throws Exception
	{
		modeMenu();
		Phone.select("Free ride");
		Phone.waitFor("Free ride");
		Phone.select("Otter Run");
		RaftingCanvas river = Phone.waitFor(RaftingCanvas.class);
		// Ready, Go, and the raft up to speed; then up, towards the boulders by the far bank
		Phone.sleep(5000);
		// UP stays held until the mode menu appears, so the raft keeps steering until the crash
		// ends the river.
		Phone.key(river, Canvas.UP, true);
		Phone.waitFor("New game");
		Phone.key(river, Canvas.UP, false);
		assertTrue(river.gameOver);
		assertFalse(river.levelComplete);
		assertEquals("0", Phone.record("Settings", 2));
	}

	@Test
	public void aNewHighscoreOpensTheNameFormWhoseOkStoresItAndShowsTheTable() throws Exception
	{
		modeMenu();
		Phone.select("Free ride");
		Phone.waitFor("Free ride");
		Phone.select("Mill Creek");
		Form name = (Form) Phone.waitFor("Highscore");
		// The form's first line is the label "Score" followed by the number, so cutting off the
		// label leaves the score.
		String score = Phone.text(name).split("\n")[0].substring("Score".length());
		assertTrue(score, Integer.parseInt(score) > 0);
		// A name with a non-ASCII letter, expected back unchanged in the stored row.
		Phone.type(name, 1, "ÅSA");
		Phone.command("OK");
		HighscoreCanvas table = Phone.waitFor(HighscoreCanvas.class);
		assertEquals("ÅSA;27;" + score, Phone.record("Highscore", 1));
		assertEquals("ÅSA", Phone.game().highscoreData[0][0]);
		assertArrayEquals(new String[] {"Back", "Send", "Clear"}, Phone.commands(table));
		Phone.command("Back");
		// Back from a table reached after a river leads to the mode menu, not the main menu.
		Phone.waitFor("New game");
	}

	@Test
	public void backDuringARiverPausesItAndResumeGoesOnWithTheSameRiver() throws Exception
	{
		modeMenu();
		Phone.select("Career");
		RaftingCanvas river = Phone.waitFor(RaftingCanvas.class);
		Phone.sleep(6000);
		Phone.command("Back");
		List main = (List) Phone.waitFor("River Riders");
		// objectsX grows while the river plays, so holding still for a second here shows the
		// paused game stands.
		Phone.sleep(200);
		int at = river.objectsX;
		assertTrue(at > 0);
		assertEquals("Resume game", main.getString(1));
		Phone.sleep(1000);
		assertEquals(at, river.objectsX);

		Phone.select("Resume game");
		// Resume shows the same canvas object, so the river goes on rather than starting again.
		assertSame(river, Phone.waitFor(RaftingCanvas.class));
		Phone.sleep(1000);
		assertTrue(river.objectsX > at);

		// The phone pausing the MIDlet, and starting it again
		MIDletBridge.getMIDletAccess(Phone.game()).pauseApp();
		MIDletBridge.getMIDletAccess(Phone.game()).startApp();
		main = (List) Phone.waitFor("River Riders");
		assertEquals("Resume game", main.getString(1));
		Phone.select("Resume game");
		assertSame(river, Phone.waitFor(RaftingCanvas.class));

		// The phone hides the river and shows it again at once: still one game loop
		river.hideNotify();
		river.showNotify();
		Phone.sleep(500);
		// A second loop started by showNotify before the first ended would make this 2.
		assertEquals(1, loops());
	}

	// The game loops running
	private static int loops()
	{
		// Counts every stack frame of RaftingCanvas.run over all live threads; a thread running
		// one loop counts once.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
		{
			for (int i = 0; i < stack.length; i++)
			{
				if (stack[i].getClassName().equals("RaftingCanvas") && stack[i].getMethodName().equals("run"))
				{
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void theRaftTakesDamageOnlyWhileMovableAndSinksFromTheFirstFrame() throws Exception
	{
		Phone.start();
		RaftSprite raft = new RaftSprite(RaftingCanvas.raftImage, 64, 64, null);
		// A rock bumps the raft; a whirl hit while it is bumped costs nothing
		raft.setDamage(0, null);
		assertEquals(57, raft.getHealth());
		raft.setDamage(4, null);
		assertEquals(57, raft.getHealth());
		// Two ticks pass before setDeath; the frame is then checked after only one more.
		raft.tick(null);
		raft.tick(null);
		raft.setDeath();
		raft.tick(null);
		assertEquals(1, raft.getFrame());
	}
}
