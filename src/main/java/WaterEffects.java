/*
 * Draws short diagonal streaks at random screen positions. Each streak grows from its start point,
 * then shrinks from the back before respawning, and all instances share one Random.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class WaterEffects
{
    private int tail;
    private int head;
    private int length;
    private int xPos;
    private int yPos;
    private int scrollAdd;
    private static Random myRandom = new Random();

    public WaterEffects()
    {
        init();
    }
    
    /**
     * Maps nextInt() into 0 to max-1 by shifting a negative remainder up by max, so -7 % 5 = -2
     * becomes 3.
     */
    private int getRandomInt( int max )
    {
    	int value = myRandom.nextInt() % max;
    
    	if(value < 0)
    	{
    		value += max;
    	}
    	
    	return value;
    }    
    
    private void init()
    {
        length = getRandomInt(5) + 5;
        tail = 0;
        head = 0;
        xPos = getRandomInt(150);
        yPos = (xPos >> 1) + getRandomInt(160);
        scrollAdd = 1;
    }

    /**
     * Each call advances the head until it reaches length, then the tail; once the tail catches up
     * the streak respawns elsewhere.
     */
    public void draw( Graphics g )
    {
        // Each step moves x by 2 and y by 1, so every streak slopes down at the same 2:1 angle.
        g.drawLine(xPos+tail+tail+scrollAdd+scrollAdd, yPos+tail+scrollAdd,
                   xPos+head+head+scrollAdd+scrollAdd, yPos+head+scrollAdd);
        if ( head < length )
            head += 2;
        else
            tail += 2;
        if ( tail >= length )
            init();
    }
    
}
