import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

public class SendTest
{
	private HighscoreServer server;
	private HttpServer broken;
	private ServerSocket silent;

	@After
	public void stopServer() throws Exception
	{
		if (server != null)
		{
			server.stop();
		}
		if (broken != null)
		{
			broken.stop(0);
		}
		if (silent != null)
		{
			silent.close();
		}
	}

	// The stand-in server at the JAD's downloadAdress, or at another path; the game on the login form
	private Form loginForm(String path) throws Exception
	{
		server = new HighscoreServer(8642, path, new String[] {"rider@example.com:paddle"});
		Phone.startOnMainMenu();
		Phone.highscores(new String[] {"ABC;29;1811", "XY;27;90", "   ;0;0", "   ;0;0", "   ;0;0"});
		Phone.restart();
		// The rows written before the restart give the table scores to send.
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
		// Text fields 1 and 2 of the login form take the user and the password.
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
		// The best row sent is 1811, the only score the fresh server holds for its river, so its
		// rank is 1.
		assertEquals("Your highscore is number 1 on Pine Rapids", send(login, "rider@example.com", "paddle", "Success").trim());
		// Record 4 keeps the srl key; as none was sent, the server made one beginning with RR.
		assertTrue(Phone.record("Settings", 4).startsWith("RR"));
		Phone.command("OK");

		// A new highscore saved since offers Send again
		Phone.setRecord("Settings", 8, "1");
		Phone.restart();
		login = sendFromTheTable();
		// The login form now shows the server's infLogin prompt and the user of the first send.
		assertTrue(Phone.text(login), Phone.text(login).startsWith("Log in to the River Riders highscore server.\nrider@example.com\n"));
		Phone.command("Help");
		assertTrue(Phone.text((Form) Phone.waitFor("Help")).startsWith("Use the e-mail and password"));
	}

	@Test
	public void aWrongPasswordShowsTheAuthenticationErrorAndYesLogsInAgain() throws Exception
	{
		Form login = loginForm("/riverriders/highscore");
		// The server answers 401 with a body, which PhoneHttp lets the game read.
		send(login, "rider@example.com", "oar", "Authentication error");
		Phone.command("Yes");
		Phone.waitFor("Login");
	}

	@Test
	public void anAddressTheServerDoesNotServeABrokenReplyAndNoServerFailAndCancelCancels() throws Exception
	{
		Form login = loginForm("/elsewhere");
		// HttpServer answers 404 for a path with no context.
		send(login, "rider@example.com", "paddle", "Failed");
		// OK on Failed leads back to the main menu, where sendFromTheTable begins.
		Phone.command("OK");
		server.stop();
		server = null;
		// Nothing listens on the port now, so the connection itself fails.
		send(sendFromTheTable(), "rider@example.com", "paddle", "Failed");
		Phone.command("OK");

		// A reply with no form feed after its value
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
		broken.createContext("/riverriders/highscore", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("pos=1".getBytes());
			exchange.close();
		});
		broken.start();
		send(sendFromTheTable(), "rider@example.com", "paddle", "Failed");
		Phone.command("OK");
		broken.stop(0);
		broken = null;

		// A server that doesn't answer: Cancel while sending
		silent = new ServerSocket(8642, 1, InetAddress.getByName("127.0.0.1"));
		sendFromTheTable();
		Phone.command("OK");
		Phone.waitFor("Sending");
		Phone.command("Cancel");
		Phone.waitFor("Cancelled");
	}
}
