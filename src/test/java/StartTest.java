import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

		Phone.restart();
		List main = Phone.waitFor(List.class);
		assertEquals("River Riders", main.getTitle());
		assertArrayEquals(new String[] {"New game", "Highscore", "Options", "Help", "Quit"}, Phone.items(main));
	}
}
