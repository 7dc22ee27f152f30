/*
 * Runs a river-rafting game as a MIDlet: it reads application properties, loads the language text
 * and the stored settings, builds the menu screens, and routes commands from the menus, forms and
 * game screen through commandAction. The constructor loads settings first, and startApp then calls
 * initArrays, initMenus and displayFirstMenu in that order, because each list copies its labels
 * from the item arrays when it is built. After a language change, a pause or a saved score, both
 * are run again so labels and the Resume entry match the new state. Menu entries pair a text-label
 * id with its localized label, so selections switch on the id. The game path runs from startGame
 * through pausing or resuming, and through unlockNextLevel and checkHighscore into the name-entry
 * form and saveHighscore.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Holds all shared navigation and game state. The game canvas and the highscore canvas receive
 * this instance and call back into its public methods.
 */
public class SEGameController extends MIDlet implements CommandListener 
{

	/**
	 * Used as the main menu title, so it is not translated with the other labels.
	 */
	private static final String GAME_NAME = "River Riders";
	private static final String HELP_STRING = 	"Help text.";

	private Runtime runner;

	/**
	 * All four are recreated in the current language by each initMenus call. commandAction
	 * compares by reference, so only the instances from the latest call are matched.
	 */
	private Command exitCommand;
	private Command backCommand;
	private Command continueCommand;
	private Command okCommand;
	
	/**
	 * Each size is set by initArrays and fixes the length of the matching item array.
	 */
	private int mainMenuSize;
	private int languageMenuSize;
	private int optionMenuSize;
	private int soundMenuSize;
	private int vibrationMenuSize;
	private int highscoreMenuSize;
	private int riverMenuSize;
	private int gametypeMenuSize;
	private int onOffMenuSize;
	
	/**
	 * Of these flags, initArrays reads hasPausedGame and hasSoundMenu and sets hasResumeGameMenu
	 * from hasPausedGame.
	 */
	private boolean hasMainMenu = true;
	private boolean hasLanguageMenu = true;
	private boolean hasOptionMenu = true;
	private boolean hasSoundMenu = false;
	private boolean hasVibrationMenu = true;
	private boolean hasHighscoreMenu = true;
	private boolean hasRiverMenu = true;
	private boolean hasEnglishLanguage = true;
	private boolean hasFrenchLanguage = false;
	private boolean hasGermanLanguage = false;
	private boolean hasItalianLanguage = false;
	private boolean hasSpanishLanguage = false;
	private boolean hasChineseLanguage = false;
	private boolean hasTradTWChineseLanguage = false;
	private boolean hasTradHKChineseLanguage = false;
	private boolean hasNewGameMenu = true;
	private boolean hasResumeGameMenu = false;
	private boolean hasHelpMenu = true;
	private boolean hasQuit = true;
	private boolean hasGametypeMenu = true;
	/**
	 * Set when a running game is left before it is over. The next initArrays then adds a Resume
	 * entry to the main menu.
	 */
	private boolean hasPausedGame = false;
	/**
	 * Set by loadSettings on first run so that the language menu opens first. Cleared when the
	 * first language is picked.
	 */
	private boolean doFirstTimer = false;
	
	private SonyEricssonTextLabels sonyEricssonTextLabels;
	private RaftingCanvas game;
	/**
	 * Guards startGame against starting twice, and tells the back command whether the game screen
	 * is being left.
	 */
	private boolean gameIsRunning = false;
	
	private StringItem helpTextBox;
	private Form helpTextForm;

	private SEListObject mainMenu;
	private SEListObject languageMenu;
	private SEListObject optionMenu;
	private SEListObject soundMenu;
	private SEListObject vibrationMenu;
	private HighscoreCanvas highscoreMenu;
	private SEListObject riverMenu;
	private SEListObject gametypeMenu;

	private SEItemIdentifier[] mainMenuArray;
	private SEItemIdentifier[] languageMenuArray;
	private SEItemIdentifier[] optionMenuArray;
	private SEItemIdentifier[] soundMenuArray;
	private SEItemIdentifier[] vibrationMenuArray;
	private SEItemIdentifier[] highscoreMenuArray;
	private SEItemIdentifier[] riverMenuArray;
	private SEItemIdentifier[] onOffMenuArray;
	private SEItemIdentifier[] gametypeMenuArray;

	private Display display;
	/**
	 * currentLevel is the river's offset from RIVER1, as computed in startGame. levelPlaying is
	 * the career river to start, and begins at 2.
	 */
	private int levelUnlocked = 0;
	private int currentLevel = 0;
	private int levelPlaying = 2;
	
	/**
	 * unlockNextLevel does nothing once levelUnlocked reaches this value.
	 */
	private static int K_NUMLEVELS = 12;
	
	private RaftRMS mRaftRMS;
	
	/**
	 * pAdress comes from the downloadAdress property. sKeyCode is " " unless settings entry 3
	 * holds something else.
	 */
	public String pAdress;
	public String sKeyCode;
	
	private boolean hasSubmitted = false;
	
	private boolean careerMode = false;

	/**
	 * Each row is {name, river label id, score} as strings, in the layout that saveHighscore
	 * writes.
	 */
	public String[][] highscoreData;

	private Form signF;

	private TextField signTF;
	
	private StringItem signSI;
	
	/**
	 * scoreToSave and setIndex are filled by checkHighscore. setIndex is the first table row that
	 * the new score beats.
	 */
	private int scoreToSave;

	private int setIndex;

	private boolean hasHighscore = false;

	/**
	 * Indices used here: 0 language, 1 unlocked level, 3 key code, 7 set to "1" after a score is
	 * saved, 8 career level, 9 vibration.
	 */
	public String[] raftSettings;

	/**
	 * Either 100 (on) or 0 (off), matching what the vibration menu stores.
	 */
	public int vibration = 100;

	private int NumOfLanguages;
	
	/**
	 * Taken from the cheatMode property, defaulting to 0, and passed to the settings store.
	 */
	private int cheatMode;
	
	private String[] LanguageFiles;



	/**
	 * Constructor for SEGameController.
	 */
	public SEGameController() 
	{
		runner = Runtime.getRuntime();
		
		// The Languages property gives the language file count. For example, "3" reads
		// Language-File0 to Language-File2. A non-numeric value makes parseInt throw, and a
		// missing property falls back to one built-in file.
		String NumOfLans = this.getAppProperty("Languages");
		
		if (NumOfLans != null)
		{
			this.NumOfLanguages = Integer.parseInt(NumOfLans);
			pAdress = this.getAppProperty("downloadAdress");
			LanguageFiles = new String[this.NumOfLanguages];
			
			for (int i = 0; i < this.NumOfLanguages; i++)
			{
				LanguageFiles[i] = this.getAppProperty("Language-File" + i);
			}
		}
		else
		{
			this.NumOfLanguages = 1;
			this.pAdress = "http://127.0.0.1";
			this.LanguageFiles = new String[1];
			LanguageFiles[0] = "lang_eng.dat";
		}
		
		// Same pattern as above: parsed from the property when present, otherwise 0.
		String Cheats = this.getAppProperty("cheatMode");
		if (Cheats != null)
		{
			this.cheatMode = Integer.parseInt(Cheats);
		}
		else
		{
			this.cheatMode = 0;
		}
		
		
		// The labels and the settings store must exist before loadSettings, which sets the current
		// language and reads stored values through them.
		sonyEricssonTextLabels = new SonyEricssonTextLabels();
		sonyEricssonTextLabels.loadLanguages(LanguageFiles);
		mRaftRMS = new RaftRMS();
		display = Display.getDisplay(this);
		loadSettings();
		
		
	}




	/*
	 * Starts the application's services. init arrays and initializing the menus.
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp()
	{
		// The arrays must be filled first, because each list appends its labels when constructed.
		// Calling startApp again after a pause rebuilds everything and shows the first menu.
		initArrays();
		initMenus();
		
		displayFirstMenu();
		
		
	}




	/*
	 * Pauses the running game.
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp()
	{
		pauseGame();
	}
	
	
	/*
	 * If the game is running, this method will stop the game
	 */
	public void pauseGame()
	{
		// Does nothing if no game is running. The back command is removed from the canvas, and
		// resumeGame adds it back.
		if (gameIsRunning)
		{
			game.stop();
			gameIsRunning = false;
			
			// If the game isn't already over, keep it and offer resume..
			if (!game.gameOver)
			{
				hasPausedGame = true;
			}
			game.removeCommand(backCommand);
		}
	}




	/*
	 * Stops and cleans up all of the MIDlet's services.
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(
		boolean unconditional)
	{
		// game stays null until the first startGame, hence the check.
		if(game != null)
		{
			game.stop();
		}
	}
	
	
	
	
	
	/**
	* This method initializes the arrays and fills the menus
	*
	*/
	public void initArrays()
	{
		// Five fixed entries (New Game, Highscore, Options, Help, Quit), plus Resume as the second
		// entry when a game is paused, giving six.
		mainMenuSize = 5;
		if (hasPausedGame)
		{
			mainMenuSize++;
			hasResumeGameMenu = true;
		}
		else
		{
			hasResumeGameMenu = false;
		}
		
		languageMenuSize = NumOfLanguages; 
		optionMenuSize = 2;
		vibrationMenuSize = 2;
		gametypeMenuSize = 2;
		
		// The river list shows rivers 0 through levelUnlocked. For example, levelUnlocked 4 gives
		// 5 entries, while 0 or 1 gives the two first rivers.
		if (levelUnlocked > 1)
		{
			riverMenuSize = levelUnlocked + 1;
		}
		else
		{
			riverMenuSize = 2;
		}
		
		mainMenuArray = new SEItemIdentifier[mainMenuSize];
		languageMenuArray = new SEItemIdentifier[languageMenuSize];
		optionMenuArray = new SEItemIdentifier[optionMenuSize];
		soundMenuArray = null;
		vibrationMenuArray = new SEItemIdentifier[vibrationMenuSize];
		highscoreMenuArray = new SEItemIdentifier[highscoreMenuSize];
		riverMenuArray = new SEItemIdentifier[riverMenuSize];
		gametypeMenuArray = new SEItemIdentifier[gametypeMenuSize];
		
		int tempcount = 0;
		
		mainMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.NEWGAME ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.NEWGAME));
		if(hasResumeGameMenu)
		{
			mainMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.RESUMEGAME ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.RESUMEGAME));
		}
		mainMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.HIGHSCORE ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HIGHSCORE));
		mainMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.OPTIONS ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.OPTIONS));
		mainMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.HELP ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HELP));
		mainMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.QUIT ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.QUIT));
		
		
		tempcount=0;
		// The language index itself serves as each entry's id, and a selection hands it straight
		// to setCurrentLanguage.
		for (int i=0;i<sonyEricssonTextLabels.NUMBEROFAVAILABLELANGUAGES;i++)
		{
			languageMenuArray[tempcount++] = 
				new SEItemIdentifier(i,sonyEricssonTextLabels.getTextLabel(i,SonyEricssonTextLabels.LANGUAGENAME));
		}
		
		// With sound disabled, the options list holds just Language and Vibration, matching
		// optionMenuSize 2.
		tempcount=0;
		optionMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.LANGUAGE ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.LANGUAGE));
		if (hasSoundMenu)
		{
			optionMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.SOUND ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SOUND));
		}
		optionMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.VIBRATION ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATION));
		
		// The sound array is only filled when hasSoundMenu is set. Otherwise it stays null.
		tempcount=0;
		if (hasSoundMenu)
		{
			soundMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.SOUNDON ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SOUNDON));
			soundMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.SOUNDOFF ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SOUNDOFF));
		}
		else
		{
			soundMenuArray = null;
		}
		
		tempcount=0;
		// On is index 0 and Off is index 1. commandAction relies on this order when preselecting
		// the current vibration state.
		vibrationMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.VIBRATIONON ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATIONON));
		vibrationMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.VIBRATIONOFF ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATIONOFF));
		
		
		tempcount=0;
		
		// River labels start at text label 27
		for (int i=0;i<riverMenuSize;i++)
		{
			// Each entry's id is its river's label id, RIVER1 + i, which becomes startGame's
			// levelpick.
			riverMenuArray[tempcount++] = new SEItemIdentifier((SonyEricssonTextLabels.RIVER1 + i) ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.RIVER1 + i));
		}
		
		tempcount=0;
		// Career comes first and Free ride second. Selection switches on the id, so this order
		// only affects display.
		gametypeMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.CAREER ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.CAREER));
		gametypeMenuArray[tempcount++] = new SEItemIdentifier(SonyEricssonTextLabels.FREERIDE ,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.FREERIDE));

	}
	
	
	
	
	
	
	
	
	/**
	* This method initializes the menus by
	* adding controls to them
	*
	*/
	public void initMenus()
	{

		// Commands are rebuilt in the current language. Every list below is replaced as well, so
		// any screen reference held from an earlier call goes stale.
		backCommand = new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.BACK), Command.BACK, 2);
		continueCommand = new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.CONTINUECAREER), Command.OK, 2);
		okCommand = new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.OK), Command.OK, 2);
		exitCommand = new Command(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.QUIT), Command.BACK, 2);

		// Language menu
		languageMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(), sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.LANGUAGE), languageMenuArray);
		languageMenu.addCommand(backCommand);
		languageMenu.setCommandListener(this);
		
		// Highscore entry form
		signF = new Form(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HIGHSCORE));

		
		
		// Main menu
		mainMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(), GAME_NAME, mainMenuArray);
		mainMenu.addCommand(exitCommand);
		mainMenu.setCommandListener(this);
		
		
		
		// Options
		optionMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(), sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.OPTIONS), optionMenuArray);
		optionMenu.addCommand(backCommand);
		optionMenu.setCommandListener(this);
		
		vibrationMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(), sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.VIBRATION), vibrationMenuArray);
		vibrationMenu.addCommand(backCommand);
		vibrationMenu.setCommandListener(this);
		
		
		// The highscore screen is a canvas, not a list. It gets the display so it can manage its
		// own drawing and navigation.
		highscoreMenu = new HighscoreCanvas(this,sonyEricssonTextLabels,mRaftRMS,display);
		
		
		// Titled with the New Game label because it is the screen shown after choosing New Game.
		gametypeMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(), sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.NEWGAME), gametypeMenuArray);
		gametypeMenu.addCommand(backCommand);
		gametypeMenu.setCommandListener(this);
		

		
		// River selection menu
		riverMenu = new SEListObject(this, sonyEricssonTextLabels.getCurrentLanguage(), sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.FREERIDE), riverMenuArray);
		riverMenu.addCommand(backCommand);
		riverMenu.setCommandListener(this);
	}
	

	/**
	* This method displays the first menu
	* either the language menu or main menu
	* based on first time load.
	*
	*/
	public void displayFirstMenu()
	{
		// doFirstTimer is set by loadSettings when no language has been stored yet.
		if (doFirstTimer)
		{
			display.setCurrent(languageMenu);
		}
		else
		{
			display.setCurrent(mainMenu);
		}
	}


	public void loadSettings() 
	{
		
		
		// The store takes the labels and cheat mode and returns the settings as strings. The loop
		// prints each entry for debugging.
		this.raftSettings = mRaftRMS.checkSettings(this.sonyEricssonTextLabels,this.cheatMode);
		for (int i=0;i<this.raftSettings.length;i++)
		{
			System.out.println("Setting [" + i + "]:" + this.raftSettings[i]);
		}
		
		// A first entry of "-1" takes the first-run branch: English is set and the language menu
		// is shown first.
		if (this.raftSettings[0] == "-1")
		{
			sonyEricssonTextLabels.setCurrentLanguage(SonyEricssonTextLabels.ENGLISH);
			this.levelUnlocked = Integer.parseInt(this.raftSettings[1]);
			this.levelPlaying = Integer.parseInt(this.raftSettings[8]);
			this.vibration = Integer.parseInt(this.raftSettings[9]);
			doFirstTimer = true;
			
			this.sKeyCode = " ";
		}
		else
		{
			sonyEricssonTextLabels.setCurrentLanguage(Integer.parseInt(this.raftSettings[0]));
			this.levelUnlocked = Integer.parseInt(this.raftSettings[1]);
			this.sKeyCode = " ";
			this.levelPlaying = Integer.parseInt(this.raftSettings[8]);
			this.vibration = Integer.parseInt(this.raftSettings[9]);
			// The stored key code replaces the " " default only when the entry is not " ".
			if (this.raftSettings[3] != " ")
			{
				this.sKeyCode = this.raftSettings[3];
			}
		}
		
		// The highscore table is loaded once here. Later saves update this array in place.
		this.highscoreData = mRaftRMS.getHighscoreData();
	}

	public void setMainMenu() 
	{
		display.setCurrent(mainMenu);
	}

	/**
	 * Abandons the current game completely. Clearing hasPausedGame before initArrays keeps Resume
	 * off the main menu. This assumes a game exists.
	 */
	public void setGametypeMenu()
	{
		game.stop();
		gameIsRunning = false;
		hasPausedGame = false;
		game.removeCommand(backCommand);
		initArrays();
		initMenus();
		display.setCurrent(gametypeMenu);
	}

	/**
	* This method creates a new instance of the game
	* and displays it
	*/
	public void startGame(int levelpick)
	{
		
		// Prevent the game from getting started more than once
		if (!gameIsRunning)
		{
			try
			{
				gameIsRunning = true;
	
				// Any previous canvas is stopped and its reference dropped before System.gc, so it
				// can be reclaimed before the new one is allocated.
				if (game != null)
				{
					game.stop();
				}
				game = null;
				
				System.gc();
				// levelpick is a river label id, so subtracting RIVER1 gives the river offset. For
				// example, RIVER1 + 3 gives currentLevel 3.
				currentLevel = (levelpick - SonyEricssonTextLabels.RIVER1);
				
				// The canvas constructor may throw IOException. The catch then clears
				// gameIsRunning so a later attempt can start again.
				game = new RaftingCanvas(levelpick,this,sonyEricssonTextLabels);
				
				game.addCommand(backCommand);
				game.setCommandListener(this);
				
				game.start();
				System.out.println(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),levelpick) + ":" + levelpick);
				display.setCurrent(game);
				// A fresh game begins without a pending score or a paused game.
				this.hasHighscore = false;
				hasPausedGame = false;
				
			}
			catch (IOException error)
			{
				gameIsRunning = false;
				System.out.println(error);
			}
		}
		
	}

	/**
	 * Called with the finished run's score. The return value tells the caller whether a highscore
	 * is pending.
	 */
	public boolean unlockNextLevel(int tempScore) 
	{
		boolean newHighscore = false;
		// At K_NUMLEVELS or above, neither the highscore check nor any unlock happens, and false
		// is returned.
		if(levelUnlocked < K_NUMLEVELS)
		{
			// Check if a highscore is to be registered..
			if (checkHighscore(tempScore,currentLevel) )
			{
				newHighscore = true;
			}
			
			// If you are player in career mode..
			if (careerMode)
			{
				// Career moves on one river and wraps past 11 back to 2. For example, currentLevel
				// 11 gives levelPlaying 12, which becomes 2.
				levelPlaying = currentLevel + 1;
				if (levelPlaying > 11)
				{
					levelPlaying = 2;
				}
				// levelUnlocked only grows, and it takes the finished river's offset. For example,
				// unlocked 3 and a finished river 5 give 5, and both values are persisted.
				if (currentLevel >= levelUnlocked)
				{
					levelUnlocked = currentLevel;
				}
				// ..store the current level as the next unlocked
				System.out.println("Unlocking:" + levelUnlocked);
				mRaftRMS.setLevelUnlocked(levelUnlocked,levelPlaying);
			}
				
		}
		return newHighscore;
	}
	
	/**
	 * The score must strictly beat a row's stored score. The first row beaten becomes the insert
	 * position. For example, with table scores 500, 300, 100 and a score of 350, rows 1 and 2 are
	 * beaten and setIndex is 1. An empty table never qualifies.
	 */
	private boolean checkHighscore(int completedScore,int completedLevel)
	{
		boolean newHighscore = false;
		boolean doMove = true, InTable = false;
		int savePOS = 0, minor = 0;
		int tempScore = 1000000;
		
		// Check if it is a highscore..
		for ( int i = 0 ; i < highscoreData.length; i++ )
		{
			// ** Try to get score **
			try 
			{
				// If a row fails to parse, tempScore keeps the previous row's score, or 1000000
				// for the first row, and that value is compared instead.
				tempScore = Integer.parseInt(highscoreData[i][2]);
			}
			catch (NumberFormatException exc)
			{
				exc.printStackTrace();
			}
			//  *********************
			if ( completedScore > tempScore )
			{
				if (doMove)
				{
					savePOS = i;
					doMove = false;
				}
				newHighscore = true;
			}
		}

		
		// -------------------------------
		// Score made it into the table
		// -------------------------------

		if ( newHighscore )
		{
			if ( InTable ){	setIndex = (minor * 100); }
			else
			{
				setIndex = savePOS;
			}
			
			// ** Score to be saved **
			scoreToSave = completedScore;
			// scoreToSave and hasHighscore are read later by requestSaveScore.
			hasHighscore = true;
			
		}
		return newHighscore;
	}

	public void resumeGame()
	{
		if (game != null)
		{
			
			// Restores the command and listener that pauseGame or the back command removed. Does
			// nothing when no game exists.
			game.addCommand(backCommand);
			game.setCommandListener(this);
			hasPausedGame = false;
			gameIsRunning = true;
			game.start();
			display.setCurrent(game);

		}
	}
	
	private void saveHighscore()
	{
	    // Builds a table one row longer and appends the new entry. Sorting and trimming back to
	    // the old length drops the lowest score.
	    String[][] tempsHighscores = new String[highscoreData.length + 1][3];
	    
	    // Copy oldlist
	    for (int i = 0;i < highscoreData.length;i++)
	    {
			tempsHighscores[i][0] = highscoreData[i][0];
			tempsHighscores[i][1] = highscoreData[i][1];
			tempsHighscores[i][2] = highscoreData[i][2];
	    }
	    
	    // Add highscore for current river
	    tempsHighscores[highscoreData.length][0] = signTF.getString();
		// Stores the river's label id. The okCommand branch increments currentLevel only after
		// this method returns, so the played river is recorded.
		tempsHighscores[highscoreData.length][1] = ""+(currentLevel + SonyEricssonTextLabels.RIVER1);
		tempsHighscores[highscoreData.length][2] = ""+scoreToSave;
	    
	    int p = 0;
	    
	    //Sort for score
		for (int h = 0;h < tempsHighscores.length; h++)
		{
			for (p = 0;p < tempsHighscores.length - 1; p++)
		    {
				if (Integer.parseInt(tempsHighscores[p][2]) < Integer.parseInt(tempsHighscores[p+1][2]))
				{
		    		String temp;
		    		temp = tempsHighscores[p+1][0];
		    		tempsHighscores[p+1][0] = tempsHighscores[p][0];
		    		tempsHighscores[p][0] = temp;
		    		
		    		temp = tempsHighscores[p+1][1];
		    		tempsHighscores[p+1][1] = tempsHighscores[p][1];
		    		tempsHighscores[p][1] = temp;

		    		temp = tempsHighscores[p+1][2];
		    		tempsHighscores[p+1][2] = tempsHighscores[p][2];
		    		tempsHighscores[p][2] = temp;

				}
		    }
		}
		
    	// Copy temp into new hisghscores
	    for (int i = 0; i < highscoreData.length; i++)
	    {
			highscoreData[i][0] = tempsHighscores[i][0];
			highscoreData[i][1] = tempsHighscores[i][1];
			highscoreData[i][2] = tempsHighscores[i][2];
	    }
	    
	    // The array is overwritten in place and then handed to the store to persist.
	    mRaftRMS.setHighscoreData(highscoreData);
	    raftSettings[7] = "1";
		
	    initArrays();
	    initMenus();

	}
	
	private void initSaveHighscore(int Score)
	{
		// The game is stopped before the name form takes the screen.
		if (game != null)
		{
			game.stop();
		}
		
		
		hasHighscore = false;
		signF = new Form(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HIGHSCORE));
		signSI = new StringItem(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.SCORE),""+Score);
		// The name field accepts at most 3 characters. That text becomes the first column of the
		// saved row.
		signTF = new TextField(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.GAMES_SIGN_TXT),"",3,TextField.ANY);
		signF.append(signSI);
		signF.append(signTF);
		signF.addCommand(okCommand);
		signF.setCommandListener(this);
		display.setCurrent(signF);
		// Moves focus to the name field so the player can type straight away.
		display.setCurrentItem(signTF);

	}
	
	
	
	private void showHelp()
	{
		// A new form is built on each call, so the help text follows the current language.
		helpTextForm = new Form(sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HELP));
		helpTextBox = new StringItem(null,sonyEricssonTextLabels.getTextLabel(sonyEricssonTextLabels.getCurrentLanguage(),SonyEricssonTextLabels.HELPTEXT_GAME));
		helpTextForm.append(helpTextBox);
		helpTextForm.addCommand(backCommand);
		helpTextForm.setCommandListener(this);
		display.setCurrent(helpTextForm);
	}
	
	public void requestSaveScore()
	{
		this.hasHighscore = false;
		// Uses the score kept by checkHighscore. hasHighscore is cleared here and again inside
		// initSaveHighscore.
		this.initSaveHighscore(this.scoreToSave);
	
	}


	private void showHighscore(boolean highscore) 
	{

		
		// The flag is passed to the highscore canvas: true right after a save, false when opened
		// from the main menu.
		highscoreMenu.updateTable(highscore);
		display.setCurrent(highscoreMenu);
		
	}


	/*
	 * Handles the commands of all menus, forms and the game screen.
	 * @see javax.microedition.lcdui.CommandListener#commandAction(Command, Displayable)
	 */
	public void commandAction(
		Command c,
		Displayable s) 
	{

		
		// Quit only acts while the main menu is shown. This command object is also the main menu's
		// only added command.
		if ( (c == exitCommand) && (mainMenu.isShown()) )
		{
			destroyApp(true);
			notifyDestroyed();
		}
		
		// Return (to previous)
		else if (c == backCommand)
		{
			// Not showing main menu 
			if(!mainMenu.isShown())
			{
				// Game is running
				if(gameIsRunning)
				{
					
					// Do Back command in game..
					game.stop();
					// Pauses like pauseGame, then rebuilds the menus so a Resume entry appears
					// when the game was not over.
					gameIsRunning = false;
					
					// If the game isn't already over, keep it and offer resume..
					if (!game.gameOver)
					{
						hasPausedGame = true;
					}
					game.removeCommand( backCommand );
					initArrays();
					initMenus();
					display.setCurrent(mainMenu);
				}

				// From language menu
				else if (languageMenu.isShown())
				{
					display.setCurrent(optionMenu);
				}

				// From options menu
				else if (optionMenu.isShown())
				{
					display.setCurrent(mainMenu);
				}
				
				// From vibration menu
				else if (vibrationMenu.isShown())
				{
					display.setCurrent(optionMenu);
				}
				
				// From highscore menu
				else if (highscoreMenu.isShown())
				{
					display.setCurrent(mainMenu);
				}
				
				// From river menu
				else if (riverMenu.isShown())
				{
					display.setCurrent(mainMenu);
				}

				// From mode selection menu
				else if (gametypeMenu.isShown())
				{
					display.setCurrent(mainMenu);
				}

				// From help screen
				else if (helpTextForm.isShown())
				{
					display.setCurrent(mainMenu);
				}

			}
			
		}
		else if ( (c == okCommand) && (signF.isShown()) )
		{
		    // Save new highscores
		    this.saveHighscore();
			
	    	// Show the new table with activated controls
			currentLevel++;
			
		    // saveHighscore has already rebuilt the menus, and they are rebuilt again here after
		    // the game state is cleared.
		    game.stop();
		    game.removeCommand(backCommand);
		    initArrays();
		    initMenus();
		    gameIsRunning = false;
		    hasPausedGame = false;
			showHighscore(true);
			
		}
		// Main menu is showing and Select is pressed
		else if ( (c == SEListObject.SELECT_COMMAND) && (mainMenu.isShown()) )
		{
			// Switches on the id rather than the index because Resume shifts positions. For
			// example, Highscore is index 2 with Resume and index 1 without it.
			switch( mainMenuArray[mainMenu.getSelectedIndex()].getId() )
			{
				case SonyEricssonTextLabels.NEWGAME:	display.setCurrent(gametypeMenu);
													break;
				case SonyEricssonTextLabels.RESUMEGAME: resumeGame(); break;
				case SonyEricssonTextLabels.HIGHSCORE:	showHighscore(false); break;
				case SonyEricssonTextLabels.OPTIONS: 	display.setCurrent(optionMenu); break;
				case SonyEricssonTextLabels.HELP: 		showHelp(); break;
				case SonyEricssonTextLabels.QUIT:		destroyApp(true);
    													notifyDestroyed();
    													break;
				default: 	destroyApp(true);
    						notifyDestroyed();
							break;
			}
		}
		else if ( (c == SEListObject.SELECT_COMMAND) && (languageMenu.isShown()) )
		{
			// Labels are rebuilt in the new language before the choice is stored. On first run,
			// the player goes on to the main menu instead of back to options.
			sonyEricssonTextLabels.setCurrentLanguage( (languageMenuArray[languageMenu.getSelectedIndex()].getId()));
			initArrays();
			initMenus();
			mRaftRMS.storeSettings(sonyEricssonTextLabels.getCurrentLanguage(),sonyEricssonTextLabels,this);
			
			if (doFirstTimer)
			{
				doFirstTimer = false;
				display.setCurrent(mainMenu);
			}
			else
			{
				display.setCurrent(optionMenu);
			}
		}
		else if ( (c == SEListObject.SELECT_COMMAND) && (optionMenu.isShown()) )
		{
			switch ( optionMenuArray[optionMenu.getSelectedIndex()].getId() )
			{
				case SonyEricssonTextLabels.LANGUAGE:
					// Preselects the entry whose id matches the active language.
					for (int i = 0; i<languageMenuArray.length;i++)
					{
						if (languageMenuArray[i].getId() == sonyEricssonTextLabels.getCurrentLanguage())
						{
							languageMenu.setSelectedIndex(i,true);
						}
					}
					display.setCurrent(languageMenu);break;
					
				case SonyEricssonTextLabels.SOUND:
					break;
					
				case SonyEricssonTextLabels.VIBRATION:
					// Preselects Off (index 1) when vibration is 0, and On (index 0) otherwise.
					if (vibration == 0)
					{
						vibrationMenu.setSelectedIndex(1,true);
					}
					else
					{
						vibrationMenu.setSelectedIndex(0,true);
					}
					display.setCurrent(vibrationMenu);break;
				default:
					destroyApp(true);
    				notifyDestroyed();
				break;
			}
		}
		else if ( (c == SEListObject.SELECT_COMMAND) && (vibrationMenu.isShown()) )
		{
			switch ( vibrationMenuArray[vibrationMenu.getSelectedIndex()].getId() )
			{
			
				case SonyEricssonTextLabels.VIBRATIONON:
					// The store returns the value to keep in settings entry 9, so the in-memory
					// settings stay in step.
					raftSettings[9] = mRaftRMS.setVibration(100);
					vibration = 100;
					display.setCurrent(optionMenu);
					break;

				case SonyEricssonTextLabels.VIBRATIONOFF:
					raftSettings[9] = mRaftRMS.setVibration(0);
					vibration = 0;
					display.setCurrent(optionMenu);
					break;
				default:
					destroyApp(true);
    				notifyDestroyed();
				break;
			}
		}
		
		
		
		else if ( (c == SEListObject.SELECT_COMMAND) && (riverMenu.isShown()) )
		{
			
			// The selected entry's id is the river label id, and careerMode is already false from
			// the Free ride choice.
			startGame(riverMenuArray[riverMenu.getSelectedIndex()].getId() );
			
			
		}
		
		// *************
		// Gametype menu
		// *************
		else if ( (c == SEListObject.SELECT_COMMAND) && (gametypeMenu.isShown()) )
		{
			switch ( gametypeMenuArray[gametypeMenu.getSelectedIndex()].getId() )
			{
				case SonyEricssonTextLabels.FREERIDE:
					careerMode = false;
					display.setCurrent(riverMenu);				
					break;
				
				case SonyEricssonTextLabels.CAREER:
					careerMode = true;
					// Career starts the stored career river. For example, levelPlaying 2 starts
					// RIVER1 + 2, and startGame again derives currentLevel 2 from that.
					currentLevel = levelPlaying;
					this.startGame(SonyEricssonTextLabels.RIVER1 + levelPlaying);
					break;

				case SonyEricssonTextLabels.CONTINUECAREER:
					careerMode = true;
					// Starts from the highest unlocked river, in the same way as the career case.
					currentLevel = levelUnlocked;
					this.startGame(SonyEricssonTextLabels.RIVER1 + levelUnlocked);
					break;
				default:
					destroyApp(true);
    				notifyDestroyed();
    			break;
			}
		}
		
		
	}
	

	
	
	// **************************************************************	
	// ** Inner classes													**
	// **************************************************************
	// **************************************************************
	
	// * Inner List class *
	
	/**
	* This is the inner class of our menu system
	*/
	
	private static class SEListObject extends List
	{
		private final SEGameController controller;
		
		public SEListObject(SEGameController controller, int language, String title, SEItemIdentifier[] menuText)
		{
			super(title, List.IMPLICIT);
			this.controller = controller;
			

			for(int i = 0; i < menuText.length; i++)
			{
				this.append(menuText[i].getLabel(), null);
			}
			
		}
	}
	
	// * Inner ID + Label identifier class *
	
	private class SEItemIdentifier
	{
		private int intId;
		private String stringLabel;
		
		public SEItemIdentifier()
		{
			this.intId = 0;
			this.stringLabel = null;
		}
		public SEItemIdentifier(int id,String label)
		{
			this.intId = id;
			this.stringLabel = label;
		}
		
		
		public void setId(int id)
		{
			this.intId = id;
		}
		public void setLabel(String label)
		{
			this.stringLabel = label;
		}
		
		public int getId()
		{
			return this.intId;
		}
		public String getLabel()
		{
			return this.stringLabel;
		}
	}
}
