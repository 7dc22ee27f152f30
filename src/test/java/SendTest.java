import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

public class SendTest
{
	private HighscoreServer server;

	@After
	public void stopServer()
	{
		if (server != null)
		{
			server.stop();
		}
	}

	// The stand-in server at the JAD's downloadAdress, or at another path; the game on the login form
	private Form loginForm(String path) throws Exception
	{
		server = new HighscoreServer(8642, path, new String[] {"rider@example.com:paddle"});
		Phone.startOnMainMenu();
		Phone.highscores(new String[] {"ABC;29;1811", "XY;27;90", "   ;0;0", "   ;0;0", "   ;0;0"});
		Phone.restart();
		return sendFromTheTable();
	}

	private static Form sendFromTheTable() throws Exception
	{
		Phone.waitFor("River Riders");
		Phone.select("Highscore");
		Phone.waitFor(HighscoreCanvas.class);
		Phone.command("Send");
		return (Form) Phone.waitFor("Login");
	}

	private static String send(Form login, String user, String password, String answer) throws Exception
	{
		Phone.type(login, 1, user);
		Phone.type(login, 2, password);
		Phone.command("OK");
		return Phone.text((Form) Phone.waitFor(answer));
	}

	@Test
	public void aSendShowsTheRankAndTheRiverAndTheNextLoginShowsTheServersPromptAndTheUser() throws Exception
	{
		Form login = loginForm("/riverriders/highscore");
		assertTrue(Phone.text(login), Phone.text(login).startsWith("Log in to send your highscores."));
		assertEquals("Your highscore is number 1 on Pine Rapids", send(login, "rider@example.com", "paddle", "Success").trim());
		assertTrue(Phone.record("Settings", 4).startsWith("RR"));
		Phone.command("OK");

		// A new highscore saved since offers Send again
		Phone.setRecord("Settings", 8, "1");
		Phone.restart();
		login = sendFromTheTable();
		assertTrue(Phone.text(login), Phone.text(login).startsWith("Log in to the River Riders highscore server.\nrider@example.com\n"));
		Phone.command("Help");
		assertTrue(Phone.text((Form) Phone.waitFor("Help")).startsWith("Use the e-mail and password"));
	}

	@Test
	public void aWrongPasswordShowsTheAuthenticationErrorAndYesLogsInAgain() throws Exception
	{
		Form login = loginForm("/riverriders/highscore");
		send(login, "rider@example.com", "oar", "Authentication error");
		Phone.command("Yes");
		Phone.waitFor("Login");
	}

	@Test
	public void anAddressTheServerDoesNotServeFailsAndNoServerCancels() throws Exception
	{
		Form login = loginForm("/elsewhere");
		send(login, "rider@example.com", "paddle", "Failed");
		Phone.command("OK");
		server.stop();
		server = null;
		send(sendFromTheTable(), "rider@example.com", "paddle", "Cancelled");
	}
}
