/*
 * Submits a highscore string to a server by HTTP POST on a background thread and reports the
 * outcome to a HighScoreRecords object. start spawns a thread that executes run, which calls send
 * for the exchange and then dispatches on the HTTP status. Status 200 parses five values from the
 * reply and passes them to initSendSuccess, 401 calls initAuthError, and any other status calls
 * initSendFailed, as does a reply that can't be had or read. A stop call made before the result
 * is handled leads to initCancelSend instead. The connection and the response code are fields
 * shared between send and run.
 */
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RaftSender implements Runnable 
{
	private HttpConnection conn; 
	private DataOutputStream dos; 
	private String body; 
	private String pAdress; 
	private HighScoreRecords HSR; 
	/**
	 * Checked between the steps of send and again in run. stop only sets this flag, so a read
	 * already in progress still runs to its end.
	 */
	private boolean isCancelled = false; 
	private int responsecode; 
	private String language; 

	public RaftSender(String body, String URL, HighScoreRecords HSR, String language) 
	{ 
		super(); 
		this.pAdress = URL; 
		this.body = body; 
		this.HSR = HSR; 
		this.language = language; 
	} 

	public void stop() 
	{ 
		this.isCancelled = true;
	} 

	public void start() 
		{ 
			Thread t1 = new Thread(this); 
			this.isCancelled = false; 
			t1.start(); 
		} 

	public void run()
	{
		try 
		{
			// Reset on each run so that a status left over from an earlier send is not reused.
			this.responsecode = 500;
			System.out.println("Starting HS send to adress: "+pAdress);
			System.out.println("Sending["+body+"]");
			String reply = send();
			try { conn.close(); } catch (Exception e) { }
			System.out.println("Receiving["+reply+"]");
			System.out.println("Response Code : "+responsecode);
			if (this.isCancelled)
			{
				this.HSR.initCancelSend();
			}
			else
			{
				switch (responsecode) 
				{

				case 200: 
					// values are terminated by form feed characters
					int rankStart = reply.indexOf("=",reply.indexOf("pos="))+1; 
					int rankEnd = reply.indexOf(12,rankStart); 
					String rank=reply.substring(rankStart,rankEnd);
					
					int riverStart = reply.indexOf("=",reply.indexOf("d="))+1; 
					int riverEnd = reply.indexOf(12,riverStart); 
					String river=reply.substring(riverStart,riverEnd);
					
					int keyStart = reply.indexOf("=",reply.indexOf("srl="))+1; 
					int keyEnd = reply.indexOf(12,keyStart); 
					String key=reply.substring(keyStart,keyEnd);
					
					int loginStart = reply.indexOf("=",reply.indexOf("infLogin="))+1; 
					int loginEnd = reply.indexOf(12,loginStart); 
					String loginMessage=reply.substring(loginStart,loginEnd);
					
					int helpStart = reply.indexOf("=",reply.indexOf("infHelp="))+1; 
					int helpEnd = reply.indexOf(12,helpStart); 
					String loginHelp=reply.substring(helpStart,helpEnd);
					
					HSR.initSendSuccess(key,rank,river,loginMessage,loginHelp);
					break; 
					
				case 401: 
					HSR.initAuthError(); 
					System.out.println("Authentication failed"); 
					break; 
					
				default: 
					HSR.initSendFailed(); 
					System.out.println("An error accured please try again later"); 
					break; 

				} 
					
			}
		} 
		catch (Exception e1) 
		{ 
			// A reply that could not be read, or that lacks a value or its terminator
			HSR.initSendFailed();
		}
	}
	
	/**
	 * Performs one POST and returns the reply body, or null if the request could not be written or
	 * the send was cancelled. writeUTF puts a two-byte length prefix before the UTF-8 text, so the
	 * server receives that framing. The reply is read one byte at a time, up to Content-Length
	 * bytes when the server gives a length and otherwise to end of stream. Each byte is stored as
	 * one char, and the buffer is turned back into the same bytes with ISO-8859-1 and then decoded
	 * as UTF-8.
	 */
	public String send() 
	{ 
		OutputStream os = null;
		InputStream is = null; 
		String result = null;
		try 
		{ 
			conn = (HttpConnection) Connector.open(pAdress); 
			conn.setRequestMethod(HttpConnection.POST); 
			conn.setRequestProperty("Content-Type", "text/plain"); 
			conn.setRequestProperty("User-Agent", System.getProperty("microedition.platform")); 
			conn.setRequestProperty("Content-Language", this.language); 
			os = conn.openOutputStream(); 
			this.dos = new DataOutputStream(os); 
			dos.writeUTF(new String(body.getBytes("UTF-8"),"UTF-8")); 
			dos.close(); 
			dos = null; 
		} 
		catch (Exception e1) 
		{ 
			if(isCancelled)
				return null;
			try 
			{ 
				if(os!=null)
					os.close();
			} 
			catch (Exception e) 
			{ 
				e1.printStackTrace(); 
			} 
			if(isCancelled)
				return null;
			return null;
		}
		if(isCancelled)
			return null;
		try 
		{ 
			is = conn.openInputStream(); 
			// The status is stored for run before the body is read.
			responsecode= conn.getResponseCode();
			StringBuffer b = new StringBuffer(); 
			int ch;
			long length = conn.getLength();
			if(length!=-1)
			{
				 for (int i = 0; i < length; i++) {
	                
					 if ((ch = is.read())!=-1) {
		                    // always cast explicitly 
		                   b.append((char)ch);
					 }
	                    
	                }
			}
			else
			{
				 while ((ch = is.read()) != -1) {
	                // always cast explicitly 
	                b.append((char)ch); 
	            } 
			}
               
	        result = new String(b.toString().getBytes("ISO-8859-1"), "UTF-8"); 
	        
	        // close the opened data stream 
			is.close();
			
		} 
		catch (Exception e) 
		{ 
			try { if (is != null) is.close(); } catch (Exception e2) { }
			if(isCancelled)
				return null;
		} 
		return result;
	} 
}
