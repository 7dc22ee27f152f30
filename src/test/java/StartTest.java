/*
 * Checks what the first two starts show, and that BsIoUtil.getParsedLanguage reads a long language
 * file to its end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest
{
	@Test
	public void firstStartShowsTheLanguageMenuAndTheNextTheMainMenu() throws Exception
	{
		Phone.start();
		List languages = Phone.waitFor(List.class);
		assertEquals("Language", languages.getTitle());
		assertArrayEquals(new String[] {"English"}, Phone.items(languages));

		// The second start shows the main menu though no language was picked on the first.
		Phone.restart();
		List main = Phone.waitFor(List.class);
		assertEquals("River Riders", main.getTitle());
		assertArrayEquals(new String[] {"New game", "Highscore", "Options", "Help", "Quit"}, Phone.items(main));
	}

	@Test
	public void aLanguageFileOfMoreThanThreeKilobytesIsReadWhole() throws Exception
	{
		StringBuffer file = new StringBuffer("\uFEFF");
		// A byte order mark, then 87 labels each ended by $: 10 of 43 bytes and 77 of 44, about
		// 3800 bytes of UTF-8. Written under target/test-classes, it is read as the resource
		// /lang_long.dat.
		for (int i = 0; i < 87; i++)
		{
			file.append("Label ").append(i).append(" of a language file with long texts$");
		}
		FileOutputStream out = new FileOutputStream("target/test-classes/lang_long.dat");
		out.write(file.toString().getBytes("UTF-8"));
		out.close();
		String[] labels = BsIoUtil.getParsedLanguage("/lang_long.dat", "UTF-8", 87);
		assertEquals("Label 86 of a language file with long texts", labels[86]);
	}
}
