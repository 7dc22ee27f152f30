/*
 * Persists game settings and a five-entry highscore table in MIDP record stores. The "Settings"
 * store is treated as a fixed array of ten string records, ids 1 to 10, which checkSettings
 * creates on first run. Every other settings method writes by id and does nothing when the store
 * is empty, so checkSettings must have run once before their writes take effect. Highscores live
 * in a separate "Highscore" store of "a;b;c" records, rebuilt whole on save and seeded with blanks
 * on first read. All record-store errors are swallowed and show up only as a false, default or
 * partly filled return value.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RaftRMS {
	public RaftRMS()
	{
	}
	
	/**
	 * Writes the language as decimal text to record 1 and the current-language labels 51 and 54 to
	 * records 5 and 6. It also copies those labels into raftSettings[4] and [5], so the in-memory
	 * settings match what checkSettings would read back. Returns true even when the store was
	 * empty and nothing was written, and false only when a record-store call throws.
	 */
	public static boolean storeSettings(int language, SonyEricssonTextLabels SETL, SEGameController SGC)
	{
		RecordStore settings;
		String a,loginMessage,loginHelp;
		try
		{
			settings = RecordStore.openRecordStore("Settings", true );
			if(settings.getNumRecords()!=0)
			{
			    a=""+language;
			    loginMessage = SETL.getTextLabel(SETL.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_LOGIN_MESSAGE_TXT);
			    loginHelp = SETL.getTextLabel(SETL.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_LOGIN_HELP);
			    SGC.raftSettings[4] = loginMessage;
			    SGC.raftSettings[5] = loginHelp;
			    settings.setRecord(1, a.getBytes(), 0, a.length());
			    settings.setRecord(5, loginMessage.getBytes(), 0, loginMessage.getBytes().length);
			    settings.setRecord(6, loginHelp.getBytes(), 0, loginHelp.getBytes().length);
			}
			settings.closeRecordStore();
			return true;
		}
		catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
	    } 
	    return false;
	}
	
	/**
	 * Stores the unlocked level in record 2 and the level playing in record 9, both as decimal text;
	 * e.g. level 3 is written as the one-character string "3".
	 */
	public static boolean setLevelUnlocked(int unlocked, int playing)
	{
		RecordStore settings;
		String a;
		try
		{
			settings = RecordStore.openRecordStore("Settings", true );
			if(settings.getNumRecords()!=0)
			{
			    a=""+unlocked;
			    settings.setRecord(2, a.getBytes(), 0, a.length());
			    a=""+playing;
			    settings.setRecord(9, a.getBytes(), 0, a.length());
			}
			settings.closeRecordStore();
			return true;
		}
		catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
	    } 
	    return false;
	}
	
	/**
	 * Stores the vibration value in record 10 and returns the text that was written. If the store
	 * has no records, or a record-store call fails, "100" is returned instead, the same value
	 * checkSettings uses as its default.
	 */
	public static String setVibration(int vibValue)
	{
		RecordStore settings;
		String a="100";
		try
		{
			settings = RecordStore.openRecordStore("Settings", true );
			if(settings.getNumRecords()!=0)
			{
			    a=""+vibValue;
			    settings.setRecord(10, a.getBytes(), 0, a.length());
			}
			settings.closeRecordStore();
			return a;
		}
		catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
	    } 
	    return "100";
	}
	
	/**
	 * Writes the server's key, its login message and help and the user name to records 4 to 7 and
	 * resets record 8 to "0"; setHighscoreData later sets record 8 back to "1".
	 */
	public static boolean setKey(String key, String loginMessage, String loginHelp, String userName)
	{
		RecordStore settings;
		String a = "0";
		try
		{
			settings = RecordStore.openRecordStore("Settings", true );
			if(settings.getNumRecords()!=0)
			{			    
			    settings.setRecord(4, key.getBytes(), 0, key.getBytes().length);
			    settings.setRecord(5, loginMessage.getBytes(), 0, loginMessage.getBytes().length);
			    settings.setRecord(6, loginHelp.getBytes(), 0, loginHelp.getBytes().length);
			    settings.setRecord(7, userName.getBytes(), 0, userName.getBytes().length);
			    settings.setRecord(8, a.getBytes(), 0, a.length());
			}
			settings.closeRecordStore();
			return true;
		}
		catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
	    } 
	    return false;
	}
	
	/**
	 * Returns the ten settings as strings, with index i holding record i+1. On first run the store
	 * is empty, so the defaults below are written as records 1 to 10 in that order, which fixes
	 * the ids the setters rely on, and the defaults are returned. If a record-store call fails,
	 * the array is returned as it stands, holding defaults and any values already read.
	 */
	public static String[] checkSettings(SonyEricssonTextLabels SETL, int cheatMode)
	{
		RecordStore secureRMS;
		byte[] item;
		String bu1, loginMessage, loginHelp;		
		// Defaults by index: 0 the language, 1 the level, 4 and 5 the label texts filled in below, 9
		// the vibration value.
		String[] atsReturn = new String[]{"-1", "0", "0", " ", " ", " ", " ", "1", "2", "100"};		

		// With cheatMode 1 the default unlocked level is "11" instead of "0".
		if (cheatMode == 1)
	    	atsReturn[1] = "11";
		
		loginMessage = SETL.getTextLabel(SETL.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_MESSAGE_TXT);
		loginHelp = SETL.getTextLabel(SETL.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_LOGIN_HELP);
		atsReturn[4] = loginMessage;
		atsReturn[5] = loginHelp;
		
		
		try {
			// RMS for Settings //
			secureRMS = RecordStore.openRecordStore("Settings", true);
			// Does the first record exist? //
			if (secureRMS.getNumRecords() == 0) {				
				// Record 1 is seeded with "0", while the returned language default stays "-1".
				bu1 = "0";
				// On a freshly created store addRecord hands out ids in sequence from 1, so these
				// ten calls produce ids 1 to 10.
				secureRMS.addRecord(bu1.getBytes(), 0, bu1.length());
				secureRMS.addRecord(atsReturn[1].getBytes(), 0, atsReturn[1].length());
				secureRMS.addRecord(atsReturn[2].getBytes(), 0, atsReturn[2].length());
				secureRMS.addRecord(atsReturn[3].getBytes(), 0, atsReturn[3].length());
				secureRMS.addRecord(atsReturn[4].getBytes(), 0, atsReturn[4].getBytes().length);
				secureRMS.addRecord(atsReturn[5].getBytes(), 0, atsReturn[5].getBytes().length);
				secureRMS.addRecord(atsReturn[6].getBytes(), 0, atsReturn[6].length());
				secureRMS.addRecord(atsReturn[7].getBytes(), 0, atsReturn[7].length());
				secureRMS.addRecord(atsReturn[8].getBytes(), 0, atsReturn[8].length());
				secureRMS.addRecord(atsReturn[9].getBytes(), 0, atsReturn[9].length());
										
				secureRMS.closeRecordStore();
				return atsReturn;
			}

			// RMS - extract language //
			item = secureRMS.getRecord(1);
			// Records are decoded with the platform default encoding, the counterpart of the
			// getBytes() calls used when writing.
			atsReturn[0] = new String(item);

			// RMS - extract level //
			item = secureRMS.getRecord(2);
			atsReturn[1] = new String(item);

			item = secureRMS.getRecord(3);
			atsReturn[2] = new String(item);
			
			item = secureRMS.getRecord(4);
			atsReturn[3] = new String(item);

			// RMS - extract user text 1 //
			item = secureRMS.getRecord(5);
			atsReturn[4] = new String(item);
			
			// RMS - extract user text 2 //
			item = secureRMS.getRecord(6);
			atsReturn[5] = new String(item);
			
			item = secureRMS.getRecord(7);
			atsReturn[6] = new String(item);

			item = secureRMS.getRecord(8);
			atsReturn[7] = new String(item);

			item = secureRMS.getRecord(9);
			atsReturn[8] = new String(item);
			
			item = secureRMS.getRecord(10);
			atsReturn[9] = new String(item);
			
			secureRMS.closeRecordStore();
			return atsReturn;
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		return atsReturn;
	}
	
	/**
	 * Replaces the whole "Highscore" store: it is deleted, reopened empty and refilled so that row
	 * i becomes record i+1, joined as "a;b;c" from its first three columns. Afterwards record 8 of
	 * the settings store is set to "1". Any record-store exception ends the method silently and
	 * skips the steps not yet done.
	 */
	public void setHighscoreData(String[][] highscoreData)
	{
		System.out.println("Saving highscore to RMS");
		RecordStore hsRMS = null;
		String bu1;
		
		// recreate the highscore RMS //
		try {
			RecordStore.deleteRecordStore("Highscore");
			
			hsRMS = RecordStore.openRecordStore("Highscore", true);
			for (int i = 0; i < highscoreData.length; ++i)
				{
				// set highscore text to RMS //
				
				bu1 = highscoreData[i][0] + ";" + highscoreData[i][1] + ";" + highscoreData[i][2];
				System.out.println((highscoreData[i][2]));
				hsRMS.addRecord(bu1.getBytes(), 0, bu1.getBytes().length);
			}
			
			hsRMS.closeRecordStore();
			
			// reset hs check in settings to 1 //
			RecordStore settings = RecordStore.openRecordStore("Settings", true );			
			bu1 = "1";
			settings.setRecord(8, bu1.getBytes(), 0, bu1.length());
			settings.closeRecordStore();
		} catch (RecordStoreFullException e) {
			// A store left open could not be deleted by the next save or clear
			try { hsRMS.closeRecordStore(); } catch (Exception e2) { }
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
	    } 
	}

	/**
	 * Reads records 1 to 5 and splits each at its first two semicolons; e.g. "ABC;3;120" becomes
	 * {"ABC", "3", "120"}, and everything after the second semicolon goes to column 2. If the
	 * store holds some records but fewer than five, getRecord throws a RecordStoreException
	 * subclass, and the partly filled array, with null entries, is returned.
	 */
	public String[][] getHighscoreData()
	{
		RecordStore hsRMS = null;
		byte[] item;
		String bu1;
		String[][] highscoreData = new String[5][3];
				
		try {
			// open highscore RMS //
			hsRMS = RecordStore.openRecordStore("Highscore", true);
			if(hsRMS.getNumRecords()>0){
				item = hsRMS.getRecord(1);
				byte[] item2 = hsRMS.getRecord(2);
				byte[] item3 = hsRMS.getRecord(3);
				byte[] item4 = hsRMS.getRecord(4);
				byte[] item5 = hsRMS.getRecord(5);
				bu1 = new String(item);
				System.out.println(bu1);
				int first = bu1.indexOf(';');
				highscoreData[0][0] = bu1.substring(0, first);
				int second = bu1.indexOf(';', first+1);
				highscoreData[0][1] = bu1.substring(first+1, second);
				highscoreData[0][2] = bu1.substring(second+1, bu1.length());
				
				bu1 = new String(item2);
				System.out.println(bu1);
				first = bu1.indexOf(';');
				highscoreData[1][0] = bu1.substring(0, first);
				second = bu1.indexOf(';', first+1);
				highscoreData[1][1] = bu1.substring(first+1, second);
				highscoreData[1][2] = bu1.substring(second+1, bu1.length());
				
				bu1 = new String(item3);
				System.out.println(bu1);
				first = bu1.indexOf(';');
				highscoreData[2][0] = bu1.substring(0, first);
				second = bu1.indexOf(';', first+1);
				highscoreData[2][1] = bu1.substring(first+1, second);
				highscoreData[2][2] = bu1.substring(second+1, bu1.length());
				
				bu1 = new String(item4);
				System.out.println(bu1);
				first = bu1.indexOf(';');
				highscoreData[3][0] = bu1.substring(0, first);
				second = bu1.indexOf(';', first+1);
				highscoreData[3][1] = bu1.substring(first+1, second);
				highscoreData[3][2] = bu1.substring(second+1, bu1.length());
				
				bu1 = new String(item5);
				System.out.println(bu1);
				first = bu1.indexOf(';');
				highscoreData[4][0] = bu1.substring(0, first);
				second = bu1.indexOf(';', first+1);
				highscoreData[4][1] = bu1.substring(first+1, second);
				highscoreData[4][2] = bu1.substring(second+1, bu1.length());
			
			}
			else {
				// An empty store is seeded with five blank rows "   ;0;0", while the returned
				// table uses "000" in its third column for the same rows.
				bu1 = "   ;0;0";
				for (int i = 0; i < highscoreData.length; ++i)
				{
					hsRMS.addRecord(bu1.getBytes(), 0, bu1.length());
				}
				
				
				
				highscoreData = new String[][]
					{ 
						{ "   ", "0", "000" },
					  	{ "   ", "0", "000" },
					  	{ "   ", "0", "000" },
					  	{ "   ", "0", "000" },
					  	{ "   ", "0", "000" }
					};
			}
			hsRMS.closeRecordStore();
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			// A store left open could not be deleted by the next save or clear
			try { hsRMS.closeRecordStore(); } catch (Exception e2) { }
	    }
		return highscoreData; 
	}
	
	/**
	 * After deletion, the next getHighscoreData call reseeds the store with blank rows. A store
	 * that does not exist is ignored.
	 */
	public void clearHighscore()
	{
		try {
			RecordStore.deleteRecordStore("Highscore");
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
	    }
	}
	
}
