/*
 * Drives the menus through Phone on the emulated phone and checks what the game keeps in its
 * Settings and Highscore record stores. Each test restarts the MIDlet to see that a stored choice
 * is read back at the next start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenusTest
{
	@Test
	public void theChosenLanguageIsStoredAndTheNextStartSkipsTheLanguageMenu() throws Exception
	{
		Phone.startOnMainMenu();
		// Record 1 already reads "0" once English is picked on the first start.
		assertEquals("0", Phone.record("Settings", 1));
		Phone.select("Options");
		Phone.waitFor("Options");
		Phone.select("Language");
		Phone.waitFor("Language");
		Phone.select("English");
		Phone.waitFor("Options");

		// Waiting for the main menu title straight after the restart fails after Phone.WAIT if the
		// language menu shows again.
		Phone.restart();
		List main = (List) Phone.waitFor("River Riders");
		assertEquals("New game", main.getString(0));
	}

	@Test
	public void vibrationOffAndOnIsStoredInRecordTenAndReadAtTheNextStart() throws Exception
	{
		Phone.startOnMainMenu();
		Phone.select("Options");
		Phone.waitFor("Options");
		Phone.select("Vibration");
		Phone.waitFor("Vibration");
		Phone.select("Off");
		Phone.waitFor("Options");
		// Off is stored as "0" and On, below, as "100", the same number the game then holds in its
		// vibration field.
		assertEquals("0", Phone.record("Settings", 10));

		Phone.restart();
		Phone.waitFor("River Riders");
		assertEquals(0, Phone.game().vibration);
		Phone.select("Options");
		Phone.waitFor("Options");
		Phone.select("Vibration");
		List vibration = (List) Phone.waitFor("Vibration");
		// The vibration list opens with the stored choice selected.
		assertEquals("Off", vibration.getString(vibration.getSelectedIndex()));
		Phone.select("On");
		Phone.waitFor("Options");
		assertEquals("100", Phone.record("Settings", 10));
		assertEquals(100, Phone.game().vibration);
	}

	@Test
	public void helpShowsTheHelpTextAndBackReturnsToTheMainMenu() throws Exception
	{
		Phone.startOnMainMenu();
		Phone.select("Help");
		Form help = (Form) Phone.waitFor("Help");
		assertTrue(Phone.text(help), Phone.text(help).startsWith("Ride the raft down the river"));
		Phone.command("Back");
		Phone.waitFor("River Riders");
	}

	@Test
	public void theHighscoreTableShowsAndClearEmptiesItOnYesOnly() throws Exception
	{
		Phone.startOnMainMenu();
		// The rows are written while the game runs and a restart follows, so the table shown is
		// expected to hold them.
		Phone.highscores(new String[] {"ABC;29;1811", "XY;27;90", "   ;0;0", "   ;0;0", "   ;0;0"});
		Phone.restart();
		Phone.waitFor("River Riders");
		Phone.select("Highscore");
		HighscoreCanvas table = Phone.waitFor(HighscoreCanvas.class);
		// Painting into an off-screen 176 by 220 image runs the table's drawing code on these
		// rows.
		table.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics());
		assertEquals("ABC", Phone.game().highscoreData[0][0]);
		assertEquals("90", Phone.game().highscoreData[1][2]);

		Phone.command("Clear");
		Phone.waitFor("Clear highscores");
		Phone.command("No");
		Phone.waitFor(HighscoreCanvas.class);
		// No leaves the first stored row as it was.
		assertEquals("ABC;29;1811", Phone.record("Highscore", 1));

		Phone.command("Clear");
		Phone.waitFor("Clear highscores");
		Phone.command("Yes");
		Phone.waitFor(HighscoreCanvas.class);
		// Yes empties the rows in memory at once; after the restart below, the store holds the
		// empty row too.
		assertEquals("0", Phone.game().highscoreData[0][1]);
		Phone.command("Back");
		Phone.waitFor("River Riders");

		Phone.restart();
		Phone.waitFor("River Riders");
		assertEquals("   ;0;0", Phone.record("Highscore", 1));
		assertEquals("0", Phone.game().highscoreData[0][2]);
	}

	@Test
	public void quitInTheMainMenuEndsTheMidlet() throws Exception
	{
		Phone.startOnMainMenu();
		Phone.select("Quit");
		// Half a second is given for the MIDlet to end, by the list item here and by the Quit
		// command below.
		Phone.sleep(500);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SEGameController);

		Phone.restart();
		Phone.waitFor("River Riders");
		Phone.command("Quit");
		Phone.sleep(500);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SEGameController);
	}
}
