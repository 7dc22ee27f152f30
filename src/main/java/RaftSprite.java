/*
 * Animates and moves the player's raft, a Sprite whose frame and mirror transform are chosen from
 * a 16-step direction index and a five-step paddling counter. A per-tick state machine in tick
 * drives paddling, bumping, flying off, sinking, spinning and a winning loop, while setDamage
 * turns collisions into damage and state changes. Movement happens in two phases: forward stores a
 * requested position, and the next requestMove applies it together with a relative shift.
 * requestMove also saves the previous position so that undoMove can restore it. Positions on
 * screen are kept relative to the parent canvas's myCurrentLeftX and myCurrentLeftY.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RaftSprite extends Sprite
{
	// Current direction the raft is facing (index into the 16-direction tables, 6 => straight)
	private int mDirection;
	// Counter for the 5-frame animation of the paddlers
	private int animCounter = 0;
	// Sprite motion divergence from whole-number position
	private int mKX;	    
	/**
	 * Together with mKX, the true position in thousandths of a pixel used by fineMove.
	 */
	private int mKY;
	// Half the height of the sprite
	private int myHeight;
	// Health left
	private int health = 61;
	// State of the raft: movable (=0), bumped (=1), flying off (=2),
	// sinking (=3), spinning in the current (=4), winning animation (=9)
	private int mStates = 0;
	// Screen position of the raft
	private int screenX = 24;
	private int screenY = 24;
	private RaftingCanvas mParent;
	/**
	 * Step of the latest turn, forward or spin; forward reuses it when it is called with 0.
	 */
	private int mLastDelta;
	private int motionModifier;
	/**
	 * Step index into whichever offset or frame table the current state plays; it is reset to 0
	 * when a bump, fly-off or sink starts.
	 */
	private int motionCounter = 0;
	private boolean undoDone;
	private boolean mLastWasTurn;
	private boolean moveModifierOn = false;
	private boolean moving;
	// Random source for the spin direction
	private Random myRandom = new Random();
	/**
	 * Spin step, +1 or -1, chosen on the first call to spin; 0 means it has not been chosen yet.
	 */
	private int spinEffect = 0;
	/**
	 * Compared with mDirection + 20 to end a spin: 26 stops at direction 6 and 31 at direction 11.
	 */
	private int spinFinal = 0;
	// Vertical position of the raft (its vertical centre)
	public int myZ;	
	// Coordinates before the last movement
	public int lastX;
	public int lastY;
	// Last direction the raft was facing
	public int lastDir;
	// Coordinates to move to
	public int reqX = 0;
	public int reqY = 0;
	// Horizontal screen position before the last step
	public int lastScreenX;
	
	///////////////
	// Constants //
	///////////////
	
	private static final int K_NUMFRAMES = 5;
	/**
	 * Directions 10 to 15 are drawn mirrored, reusing the images of directions on the other side
	 * of 8.
	 */
	private static final int[] K_TRANSFORMATIONS = { Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_NONE,
		Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_NONE,
		Sprite.TRANS_NONE, Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR,
		Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR };
	// Initialize a 2-dimensional array for the paddlers'
	// 5-frame animation for each raft direction
	private static final int[][] K_PADDLEFRAMES = 
		{
			{ 4, 9, 14, 4, 9 }, { 4, 9, 14, 4, 9 }, 
			{ 3, 8, 13, 3, 8 }, { 3, 8, 13, 3, 8 }, 
			{ 2, 7, 12, 2, 7 }, { 2, 7, 12, 2, 7 }, 
			{ 1, 6, 11, 1, 6 }, { 1, 6, 11, 1, 6 }, 
			{ 0, 5, 10, 0, 5 }, { 0, 5, 10, 0, 5 }, 
			{ 1, 6, 11, 1, 6 }, { 1, 6, 11, 1, 6 },
			{ 2, 7, 12, 2, 7 }, { 2, 7, 12, 2, 7 }, 
			{ 3, 8, 13, 3, 8 }, { 3, 8, 13, 3, 8 }
		};
	// Image frames for raft flying off (11)
	private static final int[] K_FLYOFF = { 15, 16, 17, 18, 19, 20, 20, 21, 21, 22, 22 };
	// Image frames for the raft sinking
	private static final int[] K_SINK = { 1, 6, 23, 24, 25, 26, 27, 27, 28, 28};
	// Offsets for the y-position of the sprite for motions caused by being bumped
	private static final int[] K_BUMPOFFSET = { 1, 2, 3, -3, -2, -2, -1 };
	// y-offsets for the raft being "pulled" by the current
	private static final int[] K_SLIDEOFFSET = { 1, 2, 3, -3, -2, -2, -1 };
	// Damage potential of objects according to K_OBJECTIDs (0-9)
	private static final int[] K_OBJECTDAMAGE = { 4, 4, 8, 8, 2, 0, 1, 1, 1, 1 };
	// States to move to upon collision with objects according to K_OBJECTIDs (0-9)
	private static final int[] K_OBJECTMODIFIER = { 1, 1, 0, 2, 4, 0, 0, 0, 2, 0 };
	// Image frames for the winning animation
	private static final int[] K_WINANIMATION = 
		{ 
			29, 29, 30, 30, 29, 
			29, 30, 30, 29, 29,
			30, 30, 29, 29, 30,
			30, 32, 32, 33, 33, 
			32, 32, 33, 33, 32, 
			32, 33, 33, 32, 32, 
			33, 33, 32, 32, 31,
			31, 32, 32, 31, 31
		};
	/**
	 * Values in thousandths over 16 steps of 22.5 degrees. K_COSINE peaks at index 4 and K_SINE at
	 * index 0.
	 */
	private static final int[] K_COSINE = { 0, 383, 707, 924, 1000,
		924, 707, 383, 0, -383, -707, -924, -1000, -924, -707, -383 };
	private static final int[] K_SINE = 
		{
			1000, 924, 707, 383, 0, -383, -707, -924,
			-1000, -924, -707, -383, 0, 383, 707, 924 
		};
		
	/**
	 * The reference pixel is the frame centre. Start direction 6 shows frame 1, which is
	 * K_PADDLEFRAMES[6][0]. myHeight keeps half the frame height for myZ.
	 */
	public RaftSprite(Image image, int width, int height, RaftingCanvas parent)
	{
		super( image, width, height);
		this.defineReferencePixel(width/2 , height/2);
		this.setFrame(1);
		mParent = parent;
		mDirection = 6;
		myHeight = height/2;		
	}

	// Rotates the raft, modifies its image accordingly
	// Happens only if it is 'movable' (=0)
	public void turn(int delta) 
	{		
		if( mStates == 0 )
	    {
			// Only results from 2 to 10 are accepted, so a turn past either limit is dropped; e.g.
			// at direction 10 a delta of 1 would give 11 and is ignored. Within that range the
			// wrap-around below never applies.
			if( (mDirection + delta < 11) && (mDirection + delta > 1))
			{
				lastDir = mDirection;
				mDirection += delta;
				if( mDirection < 0 )
					mDirection += 16;
				if( mDirection > 15 )
					mDirection %= 16;
				this.setFrame( K_PADDLEFRAMES[mDirection][animCounter] );
				this.setTransform( K_TRANSFORMATIONS[mDirection] );
				mLastDelta = delta;					
			}
			// Cleared even when the turn itself was refused.
			undoDone = false;
	    }
	}
	
	// Makes the raft automatically follow a stream, if it is allowed
	public void followStream()
	{
		if(mStates == 0)
		{
			// Steps one direction per call toward 6, the straight heading, so repeated calls
			// straighten the raft.
			if( mDirection > 6 )
			{
				mLastWasTurn = true;
				lastDir = mDirection;
				--mDirection;
				this.setFrame( K_PADDLEFRAMES[mDirection][animCounter] );
				this.setTransform( K_TRANSFORMATIONS[mDirection] );
			}
			else if(mDirection < 6)
			{
				mLastWasTurn = true;
				lastDir = mDirection;
				++mDirection;
				this.setFrame( K_PADDLEFRAMES[mDirection][animCounter] );
				this.setTransform( K_TRANSFORMATIONS[mDirection] );
			}				
		}
	}
	
	// Rotates the raft randomly for as long as it is
	// "seized" by the current; 50:50 chance of going
	// either clockwise or counterclockwise
	public void spin()
	{
		// The spin sense is drawn once, while spinEffect is still 0, and later calls keep it
		// because nothing in this class resets spinEffect.
		if( spinEffect == 0 )
		{
			if( getRandomInt(10) < 5)
			{
				spinFinal = 26;
				spinEffect = 1;
			}
			else
			{
				spinFinal = 31;
				spinEffect = -1;
			}
		}
		mDirection += spinEffect;
		if( mDirection < 0 )
			mDirection += 16;
		if( mDirection > 15 )
			mDirection %= 16;
		this.setFrame( K_PADDLEFRAMES[mDirection][animCounter] );
		this.setTransform( K_TRANSFORMATIONS[mDirection] );
		mLastDelta = spinEffect;
		mLastWasTurn = true;
		// Check if we have arrived
		if ((mDirection + 20 == spinFinal) && (mStates != 2) && (mStates != 3))
		{
				// A finished spin returns the raft to movable unless it is flying off or sinking;
				// e.g. clockwise from direction 3 the steps run 4, 5, 6, and 6 + 20 matches 26.
				mStates = 0;
		}
	}
		
	// Moves the raft ahead in the direction it is facing
	// Also rotates it as it advances if delta != 0
	public void forward(int delta)
	{
		if(mStates == 0)
		{
			if( delta == 0 )
			{
				delta = mLastDelta;
			}
			mLastWasTurn = false;
			mLastDelta = delta;
			// Before each step, screenX is nudged 2 back from 75 and from -18, so over several
			// calls it drifts back inside that band.
			if (screenX >= 75)
			{
				screenX -= 2;
			}
			if (screenX <= -18)
			{
				screenX += 2;
			}
			lastScreenX = screenX;
			screenX += delta;
			// The raft is turned against the sideways step, and turn refuses headings outside 2 to
			// 10.
			turn( -delta );
			// The vertical target falls as screenX rises, which keeps the raft on a diagonal; e.g.
			// screenX 30 gives posY 40 plus the canvas's left y.
			int posY = 70 - screenX + mParent.myCurrentLeftY;
			requestPosition(screenX + mParent.myCurrentLeftX, posY);
		}
	}

	/**
	 * Only stores the target; requestMove applies it.
	 */
	private void requestPosition(int x, int y)
	{
		reqX = x;
		reqY = y;
		moving = true;
	}

	/**
	 * Saves the current position for undoMove, jumps to any target still pending from forward,
	 * then shifts by (x, y) and clears the pending flag.
	 */
	public void requestMove(int x, int y)
	{
		lastX = getX();
		lastY = getY();
		if (moving)
			setPosition(reqX, reqY);
		move(x, y);
		moving = false;
	}

	public void undoMove(int x, int y)
	{
		// Restores the screenX saved by forward and the position saved by the last requestMove.
		screenX = lastScreenX;
		setPosition(lastX, lastY);
	}

	// Returns the default image (paddle forward frame 0) of the current direction
	public int getGhostFrame()
	{
		return K_PADDLEFRAMES[mDirection][0];			
	}
	
	// Returns the transformation constant for the default image
	// (paddle forward frame 0) of the current direction
	public int getGhostTransform()
	{
		return K_TRANSFORMATIONS[mDirection];		
	}
		
	public void tick( RaftingCanvas parent )
	{		
		switch( mStates )
		{
	        case 0: {
	        	// If movable, cycle through paddling animation
	        	animCounter++;
	        	animCounter %= K_NUMFRAMES;
	        	this.setFrame( K_PADDLEFRAMES[mDirection][animCounter] );	        	
	        	} break;
	        	        
	        case 1: {    
	        	// Bumped: bob the sprite up and down,
	        	// then become movable again (=0)
	        	move( 0, -K_BUMPOFFSET[ motionCounter ] );
		        motionCounter++;
		        // Only become movable when the routine is done
		        if( motionCounter >= K_BUMPOFFSET.length )
		        {          
		        	motionCounter = 0;
		        	// Become movable again
		        	mStates = 0;
		        }
        	} break;
		  
	        case 2: {
	    	// Flying off (corpsed), play the routine, but do not become movable again
	        	health = -100;
		        setFrame( K_FLYOFF[ motionCounter ] );
		        motionCounter++;
		        // Loop the last frames when the routine is done
		        if( motionCounter >= K_FLYOFF.length )
		        {
			        // Stepping back 4 replays indices 7 to 10 of K_FLYOFF indefinitely, holding
			        // each of the last two images for two ticks.
			        motionCounter -= 4;		        	
		        	// Remain stuck
		        }
        	} break;
	       
	        case 3: {
	    	// Sinking (corpsed), play the routine, do not become movable again
	        	setFrame( K_SINK[ motionCounter ] );
		        motionCounter++;
		        // Loop the last frames when the routine is done
		        if( motionCounter >= K_SINK.length )
		        {
			        // Indices 6 to 9 of K_SINK repeat, and damage is forced to -100 only after the
			        // sequence has run through once.
			        motionCounter -= 4;
		        	health = -100;
			        // Remain stuck
		        }	            
        	} break;
        
        	case 4: {
        	// Seized by the current, spinning aimlessly,
        	// become movable again (=0) when the final direction has been reached
	        spin();	        
        	} break;
	               
        	case 9: {
        	// Playing the final winning animation
	            motionCounter++;
	            motionCounter %= K_WINANIMATION.length;
	        	this.setFrame( K_WINANIMATION[ motionCounter ] );
        	} break;
		}
    	
		// After each state's moves, myZ is refreshed as the vertical centre: getY() plus half the
		// frame height.
		myZ = getY() + myHeight;		
	}
	
	/**
	 * Damage applies only while the raft is movable. health starts at 61, and each hit subtracts
	 * K_OBJECTDAMAGE[objectId]. The new state from K_OBJECTMODIFIER is assigned before health is
	 * checked, so on the sinking path a fly-off state already set is kept.
	 */
	public void setDamage( int objectId, ObjectSprite object ) 
	{
		if(!moveModifierOn) 
		{
            if( this.isMovable() )
            {
				// Apply damage
	            health -= K_OBJECTDAMAGE[ objectId ];
            	mStates = K_OBJECTMODIFIER[ objectId ];
	            	if( health > 0 )
	            	{
		            	// Set motion type according to objectId
				        mStates = K_OBJECTMODIFIER[ objectId ];
				        motionCounter = 0;
				        // Flying off (objectIds 3 and 8) happens only once health has dropped to
				        // 1..10. E.g. at health 9 an objectId 3 hit leaves 1 and the raft flies off;
				        // at health 40 the same hit leaves 32 and the raft stays movable.
				        if( mStates == 2 )
				        {
				        	if( health > 10 )
				        	{
					        	// Counter corpse status
					        	mStates = 0;						        
				        	}          	        	
				        }
				        else if( mStates == 4 )
				        {
				        	// Spinning (objectId 4) starts at a random step from 0 to 11.
				        	motionCounter = getRandomInt( 12 );
				        }
	            	}
	            	else
	            	{
					    // Sink, unless already flying off
	            		if( mStates != 2 )
	            		{
	            			// At zero health or below the raft sinks; e.g. health 4 and an objectId 2
	            			// hit give -4.
	            			mStates = 3;
	            		}
			            motionCounter = 0;			            
	            	}
            }          	     
		}
}

/**
 * Sets any state code directly, bypassing the checks in setDamage; tick acts only on states 0 to 4
 * and 9.
 */
public void setState( int newState )
{
	mStates = newState;			
}
	
public void setDeath()
{
	// Sinking never overrides flying off, and starts its table from the first step.
	if( mStates != 2 && mStates != 3 )
	{
		mStates = 3;
		motionCounter = 0;
	}
}

public int getHealth()
{
	return health;
}

public boolean isMovable()
{
	boolean value = false;

	if( mStates == 0 )
	{
		value = true;
	}	        		
	return value;
}

/**
 * Moves by fractional amounts using the fixed-point position mKX, mKY in thousandths of a pixel,
 * with the x step doubled. If that position has drifted more than one pixel from the sprite's
 * actual place, it is resynced first. E.g. at x 10 with mKX 10000, deltaX 300 gives 10600, still
 * pixel 10, and the next call gives 11200, pixel 11.
 */
private void fineMove( int deltaX, int deltaY )
{
	final int multiplierInverse = 1000;
	final int xMod = 2;
	
	int currentX;
	int currentY;
	
	// Retrieve current screen position
	currentX = getX();
	currentY = getY();

	// Work out x_Offset and y_Offset from true position! (top-left)
	// And reset kXOffset and yOffset if either has deviated more than 1.x pixels
	// True screen position
	currentX *= multiplierInverse;
	currentY *= multiplierInverse;
	// Disparity between screen position and true position
	int kXDisparity = Math.abs( mKX - currentX );
	int kYDisparity = Math.abs( mKY - currentY );
	// If the disparity between true and screen position is greater than 1.x pixels,
	if( kXDisparity > multiplierInverse || kYDisparity > multiplierInverse )
	{
		mKX = currentX;
		mKY = currentY;
	}
	
	mKX += ( deltaX * xMod );
	mKY += deltaY;	
	
	// Work out actual whole-pixel screen position from mKXOffset and mKYOffset
	currentX = mKX / multiplierInverse;
	currentY = mKY / multiplierInverse;
	// Move to the new position
	setPosition( currentX, currentY );
	
	// Make sure we don't leave the screen
	currentX = getX();
	currentY = getY();
	int relativeX = currentX - mParent.myCurrentLeftX;
	int relativeY = currentY - mParent.myCurrentLeftY;
	
	// The result is clamped into a 0 to 128 window measured from the canvas's left x and y.
	if (relativeX < 0)
	{
		currentX = 0 + mParent.myCurrentLeftX;
	}
	if (relativeX > 128)
	{
		currentX = 128 + mParent.myCurrentLeftX;
	}
	if (relativeY < 0)
	{
		currentY = 0 + mParent.myCurrentLeftY;
	}
	if (relativeY > 128)
	{
		currentY = 128 + mParent.myCurrentLeftY;
	}
	
	setPosition(currentX, currentY);
}

public int getRandomInt(int upperLimit)
{
    // nextInt() % upperLimit can be negative, so negatives are shifted up: -7 % 10 is -7, which
    // becomes 3. For a positive limit this gives 0..upperLimit-1.
    int result = (myRandom.nextInt() % upperLimit );
    if ( result < 0 )
        result += upperLimit;
    return result;
}
	
} // END CLASS DEFINITION - RAFTSPRITE
