import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class WaterEffects
{
    private int add1;
    private int add2;
    private int langd;
    private int xPos;
    private int yPos;
    private int scrollAdd;
    private static Random myRandom = new Random();

    public WaterEffects()
    {
        init();
    }
    
    private int getRandomInt( int max )
    {
    	// Java's remainder keeps the dividend's sign, so a negative value is shifted up into
    	// 0..max-1.
    	int newObstance = myRandom.nextInt() % max;
    
    	if(newObstance < 0)
    	{
    		newObstance += max;
    	}
    	
    	return newObstance;
    }    
    
    private void init()
    {
        // Streak length is 5 to 9.
        langd = getRandomInt(5) + 5;
        add1 = 0;
        add2 = 0;
        xPos = getRandomInt(150);
        // yPos ranges from 0 to 233, since xPos is at most 149.
        yPos = (xPos >> 1) + getRandomInt(160);
        scrollAdd = 1;
    }

    /**
     * Each call advances the head until it reaches langd, then the tail; once the tail catches up
     * the streak respawns elsewhere.
     */
    public void rita( Graphics g )
    {
        g.drawLine(xPos+add1+add1+scrollAdd+scrollAdd, yPos+add1+scrollAdd,
                   xPos+add2+add2+scrollAdd+scrollAdd, yPos+add2+scrollAdd);
        if ( add2 < langd )
            add2 += 2;
        else
            add1 += 2;
        if ( add1 >= langd )
            init();
    }
    
}
