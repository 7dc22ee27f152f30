/*
 * The phone for the tests: MicroEmulator, headless, starts SEGameController from the JAD, with
 * the game's classes from the test class path and the phone's HTTP stand-in (stubs/PhoneHttp).
 * The player's moves go through the emulator: list selections, soft-key commands and keys.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

class Phone
{
	static final long WAIT = 90000;

	// First start: empty record stores
	static void start() throws Exception
	{
		if (MIDletBridge.getCurrentMIDlet() != null)
		{
			MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).destroyApp(true);
		}
		Headless.main(new String[] {"--propertiesjad", "target/RiverRiders.jad", "--appclassloader", "system",
			"--impl", "PhoneHttp", "SEGameController"});
		waitFor((String) null);
	}

	// First start with English chosen, on the main menu
	static List startOnMainMenu() throws Exception
	{
		start();
		waitFor("Language");
		select("English");
		return (List) waitFor("River Riders");
	}

	// The next start of the MIDlet, with the same record stores
	static void restart() throws Exception
	{
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		MIDletBridge.getMIDletAccess(old).destroyApp(true);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		long end = System.currentTimeMillis() + WAIT;
		while (MIDletBridge.getCurrentMIDlet() == old && System.currentTimeMillis() < end)
		{
			sleep(50);
		}
		waitFor((String) null);
	}

	static SEGameController game()
	{
		return (SEGameController) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(game()).getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	// Waits until the screen's title is the one given (null: any screen); returns the screen
	static Displayable waitFor(String title)
	{
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end)
		{
			Displayable d = MIDletBridge.getCurrentMIDlet() == null || display() == null ? null : current();
			if (d != null && (title == null || title.equals(d.getTitle())))
			{
				return d;
			}
			sleep(50);
		}
		fail("no screen " + title + ", showing " + (current() == null ? null : current().getTitle()));
		return null;
	}

	static <T extends Displayable> T waitFor(Class<T> kind)
	{
		long end = System.currentTimeMillis() + WAIT;
		while (!kind.isInstance(current()) && System.currentTimeMillis() < end)
		{
			sleep(50);
		}
		assertTrue("showing " + current(), kind.isInstance(current()));
		return kind.cast(current());
	}

	static String[] items(List list)
	{
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = list.getString(i);
		}
		return items;
	}

	// Moves to the list item and presses the centre of the d-pad
	static void select(String item)
	{
		List list = (List) current();
		int i = java.util.Arrays.asList(items(list)).indexOf(item);
		assertTrue(item + " not in " + list.getTitle(), i >= 0);
		list.setSelectedIndex(i, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}

	static String[] commands(Displayable d) throws Exception
	{
		Vector v = commandVector(d);
		String[] labels = new String[v.size()];
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = ((Command) v.elementAt(i)).getLabel();
		}
		return labels;
	}

	private static Vector commandVector(Displayable d) throws Exception
	{
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	// Presses the soft key of the command with this label on the current screen
	static void command(String label) throws Exception
	{
		Displayable d = current();
		Vector v = commandVector(d);
		for (int i = 0; i < v.size(); i++)
		{
			if (((Command) v.elementAt(i)).getLabel().equals(label))
			{
				display().commandAction((Command) v.elementAt(i), d);
				return;
			}
		}
		fail("no command " + label + " on " + d.getTitle());
	}

	// A game key (Canvas.UP, ...) of the canvas pressed or released
	static void key(Canvas canvas, int gameAction, boolean down)
	{
		int code = canvas.getKeyCode(gameAction);
		if (down)
		{
			display().keyPressed(code);
		}
		else
		{
			display().keyReleased(code);
		}
	}

	// The texts of a form's items, joined by new lines
	static String text(Form form)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < form.size(); i++)
		{
			if (form.get(i) instanceof StringItem)
			{
				StringItem s = (StringItem) form.get(i);
				sb.append(s.getLabel() == null ? "" : s.getLabel()).append(s.getText()).append('\n');
			}
			else if (form.get(i) instanceof TextField)
			{
				sb.append(((TextField) form.get(i)).getString()).append('\n');
			}
		}
		return sb.toString();
	}

	// Types into the form's text field number i
	static void type(Form form, int i, String text)
	{
		((TextField) form.get(i)).setString(text);
	}

	static String record(String store, int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try
		{
			return new String(rs.getRecord(id));
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	static void setRecord(String store, int id, String value) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, false);
		rs.setRecord(id, value.getBytes(), 0, value.length());
		rs.closeRecordStore();
	}

	// Rows "name;river label;score" in the "Highscore" store, as saveHighscore leaves them
	static void highscores(String[] rows) throws Exception
	{
		RecordStore.deleteRecordStore("Highscore");
		RecordStore rs = RecordStore.openRecordStore("Highscore", true);
		for (int i = 0; i < rows.length; i++)
		{
			rs.addRecord(rows[i].getBytes(), 0, rows[i].length());
		}
		rs.closeRecordStore();
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			fail();
		}
	}
}
