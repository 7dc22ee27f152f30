/*
 * Runs one level of a rafting game on a full-screen canvas, with a background thread that paces
 * frames to about 80 ms and, after a short intro, polls keys, advances the raft along a 2:1
 * diagonal, recycles obstacle sprites from the level data as they pass the left edge, resolves
 * collisions with a hidden mask sprite, then paints water, layers, HUD and overlays. generateLevel
 * must run before start, because tick and render use the raft, boards, object slots and water
 * array it builds. The view offset is pulled back periodically by wrapMap, while objectsX and
 * objectsY keep the unwrapped distance that is compared with winCondition to end the level.
 * mRunning and mLoop are shared between the loop thread and the show, hide, start and stop calls.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class RaftingCanvas extends GameCanvas
  implements Runnable
{
	private boolean mRunning;
	/**
	 * Each loop pass checks that it is still the thread stored here, so a start() that replaces
	 * this field makes any older loop thread leave at its next check.
	 */
	private volatile Thread mLoop;
	public boolean gameOver;
	public boolean levelComplete;
	/**
	 * Set only when the parent's unlockNextLevel accepts the final score; it picks which
	 * end-of-level text and follow-up drawLevelComplete uses.
	 */
	public boolean hasHighscore = false;
	private RaftSprite mRaft;
	/**
	 * Mask sprite kept on the raft's position and pose; it is made visible only inside tick,
	 * because MIDP pixel collision reports nothing for an invisible sprite.
	 */
	private Sprite mRaftGhost; 
	/**
	 * Small splash shown for three frames on a grinder hit, driven by splashCounter.
	 */
	private Sprite mCollSplash; 
	/**
	 * Board tested by checkRaft; it is appended last in generateLevel, so it has the highest
	 * LayerManager index.
	 */
	private TiledLayer mBoardA;
	private TiledLayer mBoardB;
	private LayerManager mLayerManager;
	private LevelData mLevelData;
	private ObjectSprite[] mObjects;
	/**
	 * The first waterPower entries are drawn dark and the rest white, so deeper levels show more
	 * dark streaks.
	 */
	private WaterEffects[] water;
	private Random myRandom = new Random();
	/**
	 * Same unwrapped units as objectsX: the end is reached once total travel passes this value.
	 */
	private int winCondition;
	/**
	 * Tileset index 0 to 2, written by createBoard and reused to pick the matching HUD image.
	 */
	private int aTileset;
	private SonyEricssonTextLabels SELabels;
	/**
	 * While myIntro is true the loop only renders; drawReadyGo counts myIntroDelay up and clears
	 * the flag.
	 */
	private boolean myIntro = true;
	private int myIntroDelay = 0;	
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);	
	private static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Loaded once for the class; createObject indexes these by the tens digit of a level object
	 * code.
	 */
	private static final Image[] gameImages = new Image[5];
	private static final Image[] collisionImages = new Image[5];
	private static final Image[] tileImages = new Image[3];	
	private static final Image[] interfaceImages = new Image[3];
	public static Image raftImage;
	private static Image ghostImage;
	private static Image collSplash;
	
	/**
	 * Counts how many times wrapMap pulled the view back.
	 */
	private int repeater;
	/**
	 * Next row of the level data to spawn when an object slot is recycled.
	 */
	private int objectMarker;
	private int level;
	/**
	 * Counts slow-grind ticks across all grinders; damage is applied once it exceeds 5, so on
	 * every seventh grinding tick.
	 */
	private int grindDamage = 0;
	/**
	 * Level offset plus 5, e.g. 5 on the first river and 8 three levels later; it also sizes the
	 * water array.
	 */
	private int waterPower = 0;	
	/**
	 * Top-left of the view window in layer coordinates; wrapMap subtracts 128 and 64 from it each
	 * time it wraps.
	 */
	public int myCurrentLeftX, myCurrentLeftY;
	/**
	 * Total movement without wrapping, used to place new objects and test the win condition;
	 * initAlways sets both to 0 before use.
	 */
	public int objectsX = -11*16, objectsY = -11*16;
	private int mX, mY;
	/**
	 * Speed in eighths: moveY is raftVel>>3 and moveX twice that, so 16 gives 4 and 2 pixels a
	 * tick, and anything under 8 gives no movement.
	 */
	private int raftVel;
        private int maxSpeed;
	/**
	 * Frames since an end screen appeared; drawGameOver and drawLevelComplete use it to switch
	 * screens after a delay.
	 */
	private int scoreCountDown = 0;
	/**
	 * gameTimeNow adds up milliseconds only while playing; gameDuration is the time between two
	 * frame starts, sleep included.
	 */
	private long gameTime,gameTimeNow,gameDuration;		
	private SEGameController mParent;
	private Display display;
	/**
	 * -1 means no splash; 2, 1 and 0 select the splash frames on successive ticks.
	 */
	private int splashCounter = -1;
	
	static {

		// One IOException or OutOfMemoryError ends the whole block, so that image and every later
		// one in this list stay null; the error is only printed.
		try {
                        //small objects...
			gameImages[0] = Image.createImage("/small_static_1.png");
                        //two segments of a long animated object...
			gameImages[1] = Image.createImage("/log_anim_1.png");
			gameImages[2] = Image.createImage("/log_anim_2.png");
                        //large static object...
			gameImages[3] = Image.createImage("/large_static_1.png");
                        //single tile effect...
			gameImages[4] = Image.createImage("/whirlTiles.png");
                        //collision masks for the objects above...
			collisionImages[0] = Image.createImage("/small_mask.png");
			collisionImages[1] = Image.createImage("/log1_mask.png");
			collisionImages[2] = Image.createImage("/log2_mask.png");
			collisionImages[3] = Image.createImage("/large_mask.png");
			collisionImages[4] = Image.createImage("/whirlTiles.png");
                        //Tiles for the three environments...
			tileImages[0] = Image.createImage("/rockyTileSet.png");
			tileImages[1] = Image.createImage("/forestTileSet.png");
			tileImages[2] = Image.createImage("/mountainTileSet.png");
			//Environment HUD elements...
			interfaceImages[0] = Image.createImage("/gui_r.png");
			interfaceImages[1] = Image.createImage("/gui_f.png");
			interfaceImages[2] = Image.createImage("/gui_m.png");

			//Load the raft & collision detection
			//masks...
			raftImage = Image.createImage("/raft.png");
			ghostImage = Image.createImage("/raft_mask.png");
			
			//The splash image...
			collSplash = Image.createImage("/collSplash.png");

		} catch (IOException e) {
			System.out.println("Image loading error:"+e);
		}catch (OutOfMemoryError e) {
			System.out.println("Not enough memory:"+e);
		}
	}

	/**
	*	Used to create the GameCanvas. 
	*	Param: levelNumber, a reference to the SEGameController, and to the text labels
	*/
	public RaftingCanvas(int levelNumber, SEGameController parent, SonyEricssonTextLabels theseLabels) throws IOException
	{ 
		// Passing true suppresses key events, so keys are read only by polling getKeyStates in
		// input.
		super (true);
		setFullScreenMode(true);
		mParent = parent;
		SELabels = theseLabels;
		// The Display of the parent MIDlet is kept for vibrate calls in tick.
		display = Display.getDisplay(mParent);
		
		// A failed level build is only printed, so the canvas can be left with some fields still
		// unset.
		try{
			generateLevel(levelNumber);
		} catch (IOException e) {
			System.out.println("Error: Level Creation Failed!");
		}	
		
	}
	/**
	 * Leaves myIntro, splashCounter and grindDamage as they are; only scroll, speed, timers and
	 * end flags are reset.
	 */
	private void initAlways() //Resets most of the game state
	{	
		repeater = 0;
		myCurrentLeftX = 0;
		myCurrentLeftY = 0;
		objectsX = 0;
		objectsY = 0;
                maxSpeed = 16;
		raftVel = 0;
		mX = 0;
		mY = 0;
		scoreCountDown = 0;
		gameTime = 0;
		gameTimeNow = 0;
		gameDuration = 0;
		gameOver = false;
		levelComplete = false;
		hasHighscore = false;					
	}	
	/**
	 * The order matters: initAlways must reset maxSpeed before it is raised, the level data must
	 * exist before winCondition and the objects, and layers are appended back to front by index.
	 */
	public void generateLevel(int level) throws IOException
	{	

		initAlways();
		System.out.println("Level nr:" + level);
		//Adapt the water power effects & slow down effect...
                maxSpeed += level - SonyEricssonTextLabels.RIVER1;
		this.level = level;
		// With waterPower 8 the water array below gets 8*2+8 = 24 effects.
		waterPower = (level-SonyEricssonTextLabels.RIVER1)+5;
		
		//Create the Raft and append it to the display...
		mRaft = createRaft();
		
		mRaftGhost = createGhost();
		
		//Create the gameboards...
		mBoardA = createBoard(level,0);
		mBoardB = createBoard(level,1);
		
		//Create a new Layer Manager
		mLayerManager = new LayerManager();
		
		System.out.println("Loading level:"+(level-SonyEricssonTextLabels.RIVER1));
		//Load the X, Y data for this level...
		mLevelData = new LevelData(level-SonyEricssonTextLabels.RIVER1);
		//Establish the win condition for this level...
		winCondition = (mLevelData.currLevData[mLevelData.currLevData.length-1][0])+22*8;
	
		//Set the initial layer (board nr.1), Make home!		
		mBoardB.setPosition(0,144);
                mRaft.setPosition(0,24);
		mRaft.forward(0);
		mRaft.requestMove(0,0);			
		mRaftGhost.setPosition(0,24);
		mRaftGhost.setVisible(false);
		// LayerManager treats index 0 as frontmost and append adds behind, so this order starts
		// with this board in front and mBoardA at the back; doZSort then reorders each tick.
		mLayerManager.append(mBoardB);		
		mLayerManager.append(mRaft);
		mLayerManager.append(mRaftGhost);
		
        //Clean up & append the specific level's water effects...
        water = null;
        // Setting null first lets the old array be collected before the new one is allocated.
        water = new WaterEffects[(waterPower*2)+8];
        for(int i=0;i<water.length; i++) {
	    water[i] = new WaterEffects();
        }
		
        //Clean up & append the specific level's objects...
		mObjects = new ObjectSprite[10];
		for (int i=0;i<mObjects.length; i++) {
		mObjects[i] = createObject(mLevelData.currLevData[i][1]);
		mObjects[i].setPosition(mLevelData.currLevData[i][0],mLevelData.currLevData[i][2]);
		mLayerManager.append(mObjects[i]);
		}
                //Alright at this stage all sprites have been appended...
                
                //Clean up & add the collision splash...
                mCollSplash = createCollSplash();
                mCollSplash.setVisible(false);
                mCollSplash.setPosition(0,24);
                mLayerManager.append(mCollSplash);			
	
                //And now append the foreground layer...
		mLayerManager.append(mBoardA);
		
		// Rows 0 to 9 are already on screen, so recycling starts at row 10.
		objectMarker = mObjects.length;  //objects appeard so far...
		
		gameOver = false;
		levelComplete = false;
	}
	private RaftSprite createRaft() throws IOException
	{
		// The raft gets this canvas, so it can call back into it.
		return (new RaftSprite(raftImage,64,64,this));
	}
        
    private Sprite createCollSplash() throws IOException
    {                
        return (new Sprite(collSplash,22,22));
    }
    
	private Sprite createGhost() throws IOException
	{
		return (new Sprite(ghostImage,64,64));	
	}
	
	/**
	 * The code splits into a tens digit for image and frame size and a units digit for animation;
	 * e.g. 31 gives type 3, anim 1 and a 32x32 frame of the large image.
	 */
	private ObjectSprite createObject(int ObjectType) throws IOException 
	{
		int sizeX = 0;
		int sizeY = 0;
		int typeNr = ObjectType/10;
		int animNr = ObjectType%10;
		switch (typeNr) {
				case 0:{
					sizeX = 16;
					sizeY = 16;
					break;
				}
				case 1:
				{
					sizeX = 36;
					sizeY = 26;
					break;
				}
				case 2:
				{
					sizeX = 24;
					sizeY = 26;
					break;
				}
				case 3:
				{
					sizeX = 32;
					sizeY = 32;
					break;
				}
				case 4:
				{
					sizeX = 32;
					sizeY = 16;
					break;
				}
				default:{
					sizeX = 16;
					sizeY = 16;
					break;
				}
		}
		return (new ObjectSprite(gameImages[typeNr],sizeX,sizeY,typeNr,animNr));
	}
	private TiledLayer createBoard(int level, int which) throws IOException
	{
		// Tileset rotates with the level number, e.g. level 4 uses tileset 1.
		int thisTileSet = level%3;
		aTileset = thisTileSet;
		// 22 columns by 9 rows of 16-pixel tiles make a 352x144 board.
		TiledLayer aBoard = new TiledLayer(22, 9, tileImages[thisTileSet], 16, 16);
		
		//The layer data is filled row by row, 22 tiles per row.
		int[] tileRow = null;
		if (which == 0) {
			short [] tileRowStaticFG = {0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 6, 3,
					2, 4, 5, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5, 5, 5, 5, 5,
					5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 1, 5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 6, 3, 2, 4, 5, 13, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5,
					1, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 6};
			tileRow = new int[tileRowStaticFG.length];					
                        for(int j = 0; j < tileRowStaticFG.length; j++)
                        {
				tileRow[j] = tileRowStaticFG[j];
                        }  	
		}
		else {
		       short [] tileRowStaticBG = {12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 10, 12, 11, 0, 0, 0, 0,
						   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						   0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 9,
						   8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0,
						   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
						   0, 0, 0, 0, 0, 7, 7, 7, 9, 8, 10, 12, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 7,
						   9, 8, 10, 12, 11, 0, 0, 0, 0};

			tileRow = new int[tileRowStaticBG.length];					
			for(int j = 0; j < tileRowStaticBG.length; j++)
			{
				tileRow[j] = tileRowStaticBG[j];
			}        
		}
		// Cells fill row by row: entry 25 goes to column 3, row 1; a value of 0 leaves the cell
		// empty.
		for (int i=0; i<tileRow.length; i++){
				aBoard.setCell(i%22,i/22,tileRow[i]);
		}
		return (aBoard);
	}
	
	//Canvas specific stuff...
	public void start()
	{
		// The flag must be true before the thread starts, or the loop would exit on its first
		// check.
		mRunning = true;
		mLoop = new Thread(this);
		mLoop.start();
	}
	public void run()
	{	
		// Target frame length in milliseconds; a frame that takes longer is not made up later.
		int timePerTick = 80;
		// One off-screen Graphics serves the whole loop; render shows it with flushGraphics.
		Graphics GFX = getGraphics();

		long lastTime = System.currentTimeMillis();
				
		while (mRunning && mLoop == Thread.currentThread()) {	
                    long beginTime = System.currentTimeMillis();
                    // On the first pass this is near 0, since lastTime was just taken.
                    gameDuration = beginTime - lastTime;
                    lastTime = System.currentTimeMillis();

                    // During the intro no input, tick or timer runs; only the ready and go text
                    // animates.
                    if (myIntro) {
                        //Play the "ready go" animation...
                        render(GFX);
                    }
                    else{
                        if (!gameOver && !levelComplete) {
                            gameTimeNow += gameDuration;
                        }

                        if (!gameOver && !levelComplete) {
                                input();
                        }
                        // tick still runs after the game ends so the raft can animate, but it
                        // moves the raft only while playing.
                        tick();
                        render(GFX);
                    }
                        // A 30 ms frame sleeps the remaining 50 ms; an interrupt just cuts the
                        // sleep short.
                        int duration = (int)(System.currentTimeMillis() - beginTime);
                        if (duration < timePerTick) {
                            try {
			  			  Thread.sleep(timePerTick - duration);
			  			} catch (InterruptedException e){
						};
                        }
		}				
	}
    //Returns whether the raft's collision mask touches the foreground board...
	public boolean checkRaft () 
	{					
		// The ghost is visible only inside tick, so this returns true only when called during a
		// tick.
		if (mRaftGhost.collidesWith(mBoardA, true )) {
			return true;
		}
		else {				
			return false;
		}
	}		
	private void tick()
	{
		// A value of 1 triggers a short vibration at the end of the tick.
		int colliding = 0; //Set on a hard hit, triggers vibration...
		int moveX = 0, moveY = 0; //Raft movement for this tick...
		boolean collisionBad = false;
                
                //Accelerate if not at maxSpeed. Raft Velocity is in eigth:s, hence the scaling...
                if(raftVel < maxSpeed) raftVel++;
                
		// The 2:1 ratio matches the 128:64 step used by wrapMap.
		moveX = (raftVel>>3)*2;
		moveY = (raftVel>>3);
                
		if (!gameOver && !levelComplete) {
                    // The move is requested before mRaft.tick so the raft applies it this tick.
                    mRaft.requestMove(moveX,moveY);
                    myCurrentLeftX += moveX;
		    myCurrentLeftY += moveY;
		    objectsX += moveX;
		    objectsY += moveY;		
		    mRaftGhost.setVisible(true);
		    // Copying frame and transform makes the mask match the raft's current pose for pixel
		    // tests.
		    mRaftGhost.setFrame(mRaft.getGhostFrame());		
		    mRaftGhost.setTransform(mRaft.getGhostTransform());
		}	
                mRaft.tick(this);		
		mRaftGhost.setPosition(mRaft.getX(), mRaft.getY());
                
                // Objects more than 32 pixels left of the view are recycled.
                int replaceCheck = myCurrentLeftX - 16*2;
                			
		//Check collision; detect the streams & set effects...
                //Also, replace objects outside the left screen edge...
		for (int i=0;i<mObjects.length; i++) {		
			// A recycled slot is refilled from the next level row; once rows run out the slot
			// keeps its old object, which is no longer ticked or tested.
			if (mObjects[i].getX() < (replaceCheck)) {			
				if (objectMarker < (mLevelData.currLevData.length)){
					mLayerManager.remove(mObjects[i]);
					try {
						mObjects[i] = createObject(mLevelData.currLevData[objectMarker][1]);
						// Level coordinates are unwrapped, so they are shifted into layer
						// coordinates: with objectsX 1000, myCurrentLeftX 40 and row x 1100 the
						// object lands at 140, 100 ahead of the view as in the level.
						mObjects[i].setPosition(mLevelData.currLevData[objectMarker][0] - objectsX+myCurrentLeftX
								       ,mLevelData.currLevData[objectMarker][2]- objectsY +myCurrentLeftY);
					        mLayerManager.append(mObjects[i]);
					        objectMarker++;
					} catch (IOException e) { e.printStackTrace(); }
				}			
			}
			else {			
				// Collision is tested only when the object's tick returns false.
				if (!mObjects[i].tick()){
					if (mRaftGhost.collidesWith(mObjects[i], true)) {						
                                            				
						mObjects[i].hit();
						// Types 2 and 3 are grinders: any contact stops the raft this tick, so the
						// move is undone after the loop.
						if (mObjects[i].objectType == 3 || mObjects[i].objectType == 2) { //grinders
                            collisionBad = true;
                            // Above one pixel of drift per tick the hit is a hard one: full damage
                            // and a splash placed between the object and the raft.
                            if (raftVel > 8){
								//Chunky collision!!
								colliding = 1;
								mRaft.setDamage(mObjects[i].objectType, mObjects[i]);
                                splashCounter = 2;
                                mCollSplash.setVisible(true);  
                                mCollSplash.setPosition(mObjects[i].getX(), (mObjects[i].getY()+mRaft.getY())/2 + 4);                               
							}
							else { //Softer, slow grind...							
								if (splashCounter < 0) {
                                             splashCounter = 2;
                                             mCollSplash.setVisible(true);
								}                                                                                                 
								// grindDamage climbs 0 to 6 and the seventh grinding tick applies
								// the softer type+4 damage and resets it.
								if (grindDamage > 5){
									mRaft.setDamage(mObjects[i].objectType+4, mObjects[i]); //for smooth grind!!!
									grindDamage = 0;
								}
								else {
									grindDamage++;
								}                            
							}							
						}										
						else {  
                            // Other objects slow the raft by half a pixel step and damage it; a
                            // negative speed is clamped after the loop.
                            colliding = 1;						
							raftVel -= 4; //bad velocity hit...
							mRaft.setDamage(mObjects[i].objectType, mObjects[i]);
						}						
					}
				}
			}
			
		}
		
		// The raft had already ticked with the move, so its position and both offsets are rolled
		// back by the same amounts.
		if (collisionBad) {			
			raftVel = 0;			
			mRaft.undoMove(-moveX,-moveY);
			myCurrentLeftX -=moveX;
         	myCurrentLeftY -=moveY;
		    objectsX -= moveX;
		    objectsY -= moveY;				
		}
		else if (raftVel < 0) {
		raftVel = 0; //can not be slower than 0...
		}
		
        // Shows splash frames 0, 1 and 2 on three ticks, then hides the sprite once the counter
        // reaches -1.
        if (splashCounter >= 0) {
        mCollSplash.setFrame(2 - splashCounter);
        splashCounter--;
        }
        else {
        	mCollSplash.setVisible(false);
        }
		
		// Hidden again so the mask is never painted.
		mRaftGhost.setVisible(false);
		
                //No health left: game over...
                if(mRaft.getHealth() < 1)
                {
                    gameOver = true;                                        
                    mRaft.setDeath();
                }

		// vibrate(0) stops any vibration, and it repeats on every tick after game over.
		if (colliding != 0 && !gameOver ) { display.vibrate(mParent.vibration); }
		if (gameOver) { display.vibrate(0); }
		
		//In any case, lets do the z sort to see if anything has
		//moved below or above the raft... 
		doZSort();		
		
	}
	private void doZSort() 
	{		
		// insert removes a layer before re-adding it, so this puts the raft just behind index 0,
		// and each grinder at or below the raft's depth is put in front of it.
		mLayerManager.insert( mRaft, 1); //We always have...      
		for (int i=0;i<mObjects.length; i++) {
			if (mObjects[i].objectType == 3 || mObjects[i].objectType == 2) {	//paint all above the raft
				if (mObjects[i].myZ >= mRaft.myZ) {			
					mLayerManager.insert(mObjects[i],0);		
				}
			}
		}
        // Inserted at 0 after the grinders, the splash and then mBoardB end up frontmost.
        mLayerManager.insert(mCollSplash, 0); 
	    mLayerManager.insert( mBoardB, 0); //so just to push it below the "danger objects"...                                                                        
	}	
	/**
	 * Only one direction counts per frame, in the order left, right, up, down; each turn costs one
	 * eighth of speed.
	 */
	private void input()
	{	//Handle keyboard including dpad for sonyEricsson 176*220 resolution:
		//Take care to ignore simultaneous presses, right...
		int keyState = getKeyStates();	
		int amount = 1;
                
		// Fire doubles the turn step from 1 to 2.
		if ((keyState & FIRE_PRESSED)!=0) amount++;
                
		if ((keyState & LEFT_PRESSED) !=0){
                    mRaft.forward(-amount);
                    raftVel--;
		}                
		else if ((keyState & RIGHT_PRESSED) !=0){
                    mRaft.forward(amount);
                    raftVel--;
		}                
		else if ((keyState & UP_PRESSED) !=0) {
                    mRaft.forward(amount);
                    raftVel--;
		}
		else if ((keyState & DOWN_PRESSED) !=0) {
                    mRaft.forward(-amount);
                    raftVel--;
		}
		else {
                    // With no direction pressed the raft follows the stream and keeps its speed.
                    mRaft.followStream();
		}		
                // Turning can only brake the raft to a stop, never below 0.
                if(raftVel<=0) { raftVel=0; }
	}
    /**
     * The top 24 pixels are left for the HUD; the playfield below is 176 by 196.
     */
    private void render(Graphics graphics)
    {        
        int screenWidth = getWidth();
        int screenHeight = getHeight();

        graphics.setColor(0x4380BC); //Background blue!
        graphics.fillRect(0, 24, screenWidth, screenHeight-24);
                			                
	
	//Paint the water, the darker first and then the fresh lighter...
	graphics.setColor(0x284680); 
        for (int i = 0;i<waterPower;i++) {
            water[i].draw(graphics);
        }
        graphics.setColor(0xFFFFFF); 
        for (int i = waterPower;i<water.length; i++) {
            water[i].draw(graphics);
	}
        
        //Paint the sprites...
        mLayerManager.setViewWindow(myCurrentLeftX,myCurrentLeftY, 176, 196);
        mLayerManager.paint(graphics, 0, 24);	
	
	drawHUD(graphics);
	
	if (gameOver) { drawGameOver(graphics); }
	if (levelComplete) { drawLevelComplete(graphics); }
	if (myIntro) { drawReadyGo(graphics); }        
	
	flushGraphics();
	// Wrapping after the flush means the pulled-back coordinates first appear on the next frame.
	wrapMap();
    }
    private void wrapMap () //Wrap the map to the left...
	{		
		// When the view has gone 64 down, the view, the raft and the objects are moved back by a
		// fixed 128 and 64, which keeps the 2:1 drift, and objectsX and objectsY are left as they
		// are to carry the true distance.
		if (myCurrentLeftY >= 64) {
			// The boards are not moved; only objects, raft and view shift.
			for (int j = 0; j < mObjects.length; j++){
			mObjects[j].move(-128, -64);	
			}
			mRaft.move(-128,-64);
			myCurrentLeftX -=128;
			myCurrentLeftY -=64;
			repeater++;		
        	}			
			//End condition check...
			if (objectsX > winCondition && !levelComplete) {

				// State 9 is passed to the raft, and levelComplete stops input, the timer and
				// further scoring.
				mRaft.setState(9);
				levelComplete = true;
				//Set highscore and completion state, if better scoring...
				int tempScore = ((level-SonyEricssonTextLabels.RIVER1)*1000)-((int) (gameTimeNow/100))+mRaft.getHealth()*2;
				// Score is 1000 per level step minus tenths of seconds plus twice the health, e.g.
				// step 2, 45000 ms and health 40 give 2000-450+80 = 1630; a negative total becomes
				// twice the health.
				if (tempScore < 0) { 
					tempScore = 0+mRaft.getHealth()*2; 
				}				
				// A true result from the parent marks a new high score.
				if (mParent.unlockNextLevel(tempScore)) {
					hasHighscore = true;
				}
			}
        }	
	public void stop()
	{
		mRunning = false;
	}
	public int getRandomInt(int upperLimit)
	{
			int tempRnd = 0;
			// Moves the remainder into 0 to upperLimit-1, e.g. -7 % 5 = -2 becomes 3; upperLimit
			// must be positive.
			tempRnd = myRandom.nextInt()%(upperLimit);
			if(tempRnd<0) {tempRnd+=upperLimit;}
		
			return (tempRnd);
	}
     
    /**
     * Text is drawn twice, black 2 pixels down and right as a shadow, then white; from frame 45
     * the parent is asked to switch menu on every frame.
     */
    private void drawGameOver(Graphics graphics)
    {
        graphics.setFont(font);
        graphics.setColor(0x000000);
        graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_GAME_OVER_TXT), getWidth()/2 + 2, getHeight()/2 + 2, Graphics.HCENTER | Graphics.BOTTOM); 
        graphics.setColor(0xFFFFFF);
        graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.MENU_GAMES_GAME_OVER_TXT), getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM); 
        if (scoreCountDown >= 45) { //auto change to main level menu on death...
            mParent.setGametypeMenu(); } 
        scoreCountDown++;
        
    }
    /**
     * Frames 1 to 29 blink the ready text, frames 30 to 39 show go, and frame 40 ends the intro.
     */
    private void drawReadyGo(Graphics graphics)
    {
        myIntroDelay += 1;
        if(myIntroDelay<30) 
        {
            // The text shows on frames where myIntroDelay % 6 is 0 to 2, e.g. 1, 2, 6, 7, 8.
            if (myIntroDelay%6 < 3){
                graphics.setFont(font);
                graphics.setColor(0x000000);
                graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_READY_TXT), getWidth()/2 + 2, getHeight()/2 + 2, Graphics.HCENTER | Graphics.BOTTOM); 
                graphics.setColor(0xFFFFFF);
                graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_READY_TXT), getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        else if(myIntroDelay<40) 
        {
            graphics.setFont(font);
            graphics.setColor(0x000000);
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_GO_TXT), getWidth()/2 + 2, getHeight()/2 + 2, Graphics.HCENTER | Graphics.BOTTOM); 
            graphics.setColor(0xFFFFFF);
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.GAMES_GO_TXT), getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else
        {
            myIntroDelay = 0;
            myIntro = false;
        }
    }
    /**
     * Counts frames from when the level ends; the high-score case switches sooner, at 25 frames
     * instead of 45.
     */
    private void drawLevelComplete(Graphics graphics)
    {
        graphics.setFont(font);
        graphics.setColor(0x000000);
        if (hasHighscore) {
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.LEVEL_COMP), getWidth()/2 + 2, getHeight()/2 + 2, Graphics.HCENTER | Graphics.BOTTOM); 
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.NEW_SCORE), getWidth()/2 + 2, getHeight()/2 + 22, Graphics.HCENTER | Graphics.BOTTOM); 
            graphics.setColor(0xFFFFFF);
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.LEVEL_COMP), getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM); 
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.NEW_SCORE), getWidth()/2, getHeight()/2 + 20, Graphics.HCENTER | Graphics.BOTTOM); 
            // Once reached, the save request repeats on every later frame.
            if (scoreCountDown >= 25) { //auto change to enter name form after a moment.
                mParent.requestSaveScore();
            }
        }
        else
        {
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.LEVEL_COMP), getWidth()/2 + 2, getHeight()/2 + 2, Graphics.HCENTER | Graphics.BOTTOM);             
            graphics.setColor(0xFFFFFF);
            graphics.drawString(SELabels.getTextLabel( SELabels.getCurrentLanguage(), SonyEricssonTextLabels.LEVEL_COMP), getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM); 
            if (scoreCountDown >= 45) { //auto change to main level menu after a moment...
            mParent.setGametypeMenu(); } 
        }        
        scoreCountDown++;
    }
    /**
     * Anchor 20 is TOP|LEFT.
     */
    private void drawHUD(Graphics graphics)        
    {
        graphics.setFont(fontSmall);
        graphics.setColor(0x000000); //black font
        //draw the HUD image, timer and health bar:
        graphics.drawImage(interfaceImages[aTileset],0,0,20);
        
        // Milliseconds shown in tenths of seconds.
        long drawTime = gameTimeNow/100;
        graphics.drawString((""+drawTime), 170, 19 , Graphics.RIGHT | Graphics.BOTTOM);
        int drawHealth = mRaft.getHealth();                
        if (drawHealth > 0){ 
            // Bar width in pixels equals health; e.g. health 30 gives colour (195, 160, 0),
            // greener as health rises.
            int colourLoRed = (drawHealth)<<1;
            graphics.setColor(255-colourLoRed, 100+colourLoRed,0); //the less damage, the greener
            graphics.fillRect(32, 7, mRaft.getHealth(), 11); 
        }        
    }   
    /**
     * Leaving the screen stops the loop, and showNotify starts a new thread only when the old one
     * has been stopped; an old thread still sleeping then ends, as it is no longer the loop.
     */
    protected void hideNotify()
    {
        stop();
    }
    protected void showNotify() 
    {
            // The flag guard keeps a second loop thread from starting while one is running.
            if(!mRunning){
              start();
          }
    }        
}
