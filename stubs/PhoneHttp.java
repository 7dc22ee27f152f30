/*
 * Stand-in for a phone's HTTP behaviour in MicroEmulator: its HttpConnection.openInputStream
 * throws for a 4xx or 5xx status, where a MIDP phone hands over the reply body. Passed to the
 * emulator as --impl PhoneHttp, it registers a connection for "http" that falls back to the
 * error stream, so RaftSender gets the status and the body.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class PhoneHttp implements ImplementationInitialization
{
	public void registerImplementation(Map parameters)
	{
		ImplFactory.registerGCF("http", new ConnectorAdapter()
		{
			public Connection open(String name, int mode, boolean timeouts) throws IOException
			{
				return new Reply().openConnection(name, mode, timeouts);
			}
		});
	}

	public void notifyMIDletStart()
	{
	}

	public void notifyMIDletDestroyed()
	{
	}

	public static class Reply extends org.microemu.cldc.http.Connection
	{
		public InputStream openInputStream() throws IOException
		{
			try
			{
				return super.openInputStream();
			}
			catch (IOException e)
			{
				InputStream error = ((HttpURLConnection) cn).getErrorStream();
				if (error == null)
				{
					throw e;
				}
				return error;
			}
		}
	}
}
