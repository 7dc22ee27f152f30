/*
 * An object in the river: a rock, a log segment, a grinder or a whirl, placed from a LevelData
 * row. objectType is the tens digit of the row's object code (0 small, 1 and 2 log segments,
 * 3 large, 4 whirl; 2 and 3 are grinders), animNr its ones digit: the number of ticks each frame
 * of the image is shown, looping, or 0 for a still object.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ObjectSprite extends Sprite
{
	// Object type 0 to 4, as coded in LevelData
	public int objectType;
	// Vertical position of the object (its vertical centre), for the z sort
	public int myZ;
	// Ticks per animation frame, 0 for a still object
	private int animNr;
	private int animCounter = 0;
	// Half the height of the sprite
	private int myHeight;
	// Set by a hit on an object that does not grind: it is then out of play for collisions
	private boolean outOfPlay = false;

	public ObjectSprite(Image image, int width, int height, int type, int anim)
	{
		super(image, width, height);
		objectType = type;
		animNr = anim;
		myHeight = height/2;
		myZ = getY() + myHeight;
	}

	// Plays the animation; returns true once the object is out of play
	public boolean tick()
	{
		if (animNr > 0)
		{
			animCounter++;
			setFrame((animCounter / animNr) % getFrameSequenceLength());
		}
		myZ = getY() + myHeight;
		return outOfPlay;
	}

	// A hit takes the object out of play, so it costs the raft one hit; grinders stay solid
	public void hit()
	{
		if (objectType != 2 && objectType != 3)
		{
			outOfPlay = true;
		}
	}
}
