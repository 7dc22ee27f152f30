/*
 * Stand-in for the game maker's highscore server, which can't be had: a small HTTP server on this
 * machine. It reads the frame that HighScoreRecords builds and RaftSender posts (writeUTF: two
 * length bytes, then form-feed separated key=value fields), checks usr and pwd against the
 * accounts it was started with (401 when they don't match), keeps the scores in memory by river,
 * and answers pos, d, srl, infLogin and infHelp, each ended by a form feed.
 *
 * java HighscoreServer PORT PATH USER:PASSWORD...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighscoreServer
{
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, List<Integer>> scores = new HashMap<String, List<Integer>>();
	private final HttpServer server;
	private int keys = 0;

	public HighscoreServer(int port, String path, String[] accounts) throws IOException
	{
		for (String account : accounts)
		{
			int colon = account.indexOf(':');
			this.accounts.put(account.substring(0, colon), account.substring(colon + 1));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, this::handle);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String frame = new DataInputStream(exchange.getRequestBody()).readUTF();
		Map<String, String> fields = new HashMap<String, String>();
		for (String field : frame.split("\f"))
		{
			int eq = field.indexOf('=');
			if (eq > 0)
			{
				fields.put(field.substring(0, eq), field.substring(eq + 1));
			}
		}
		int status = 200;
		String body;
		String password = accounts.get(fields.get("usr"));
		if (password == null || !password.equals(fields.get("pwd")))
		{
			status = 401;
			body = "error=unknown user or wrong password\f";
		}
		else
		{
			body = answer(fields);
			if (body == null)
			{
				status = 400;
				body = "error=no scores\f";
			}
		}
		byte[] reply = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	// Keeps the scores sent and answers the rank of the best one among all held for its river
	private synchronized String answer(Map<String, String> fields)
	{
		String bestRiver = null;
		int best = -1;
		for (int i = 0; fields.containsKey("s" + i); i++)
		{
			String river = fields.get("d" + i);
			int score = Integer.parseInt(fields.get("s" + i));
			List<Integer> held = scores.get(river);
			if (held == null)
			{
				held = new ArrayList<Integer>();
				scores.put(river, held);
			}
			held.add(score);
			if (score > best)
			{
				best = score;
				bestRiver = river;
			}
		}
		if (bestRiver == null)
		{
			return null;
		}
		int pos = 1;
		for (int score : scores.get(bestRiver))
		{
			if (score > best)
			{
				pos++;
			}
		}
		String key = fields.containsKey("srl") ? fields.get("srl").trim() : "";
		if (key.length() == 0)
		{
			key = "RR" + System.currentTimeMillis() % 100000 + "-" + (++keys);
		}
		return "pos=" + pos + "\fd=" + bestRiver + "\fsrl=" + key
			+ "\finfLogin=Log in to the River Riders highscore server.\finfHelp=Use the e-mail and password of your River Riders account.\f";
	}

	public static void main(String[] args) throws IOException
	{
		String[] accounts = new String[args.length - 2];
		System.arraycopy(args, 2, accounts, 0, accounts.length);
		new HighscoreServer(Integer.parseInt(args[0]), args[1], accounts);
		System.out.println("Highscore server stand-in on port " + args[0] + ", path " + args[1]);
	}
}
