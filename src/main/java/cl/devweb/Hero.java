/*
 * An Actor that plays either the player hero or a boss, chosen by the type passed to init. setup
 * must run first, because it fills the shared static image sets that constructors and init read.
 * Collisions and damage only raise the muriendo flag. cycle then acts on that flag: it removes
 * non-player actors from the world and tells GameScreen. For bosses, cycle also patrols left and
 * right and fires one pooled bullet each time the AI timer arms firing. render maps the facing
 * direction to an image state and draws nothing while muriendo is set.
 */
package cl.devweb;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends Actor {
	
	/**
	 * Shared by every instance and filled only by setup: 12 single-frame states for the hero, 6
	 * for the boss, and one frame for the hole.
	 */
	private static ImageSet heroImageSet;
	private static ImageSet bossImageSet;
	private static ImageSet holeImageSet;
	
	private static final int ENEMY_IGNORE_DISTANCE = 70;
	
	private Sprite heroSprite;    
	private Sprite holeSprite;    
	/**
	 * When true, the next cycle that is not muriendo takes one bullet from the pool and clears the
	 * flag.
	 */
	private boolean firing;
	private boolean muriendo;
    private Sprite muriendoSprite;
    private int msPerAIUpdate;
    /**
     * Grows by each cycle's deltaMS until it reaches msPerAIUpdate (1000 after init), then drops
     * by that amount.
     */
    private long msSinceLastAIUpdate;
	
	
        
	public Hero(World worldArg) {
		super(worldArg);

		// A null set means setup has not run, so the constructor returns with holeSprite left
		// null.
		if (heroImageSet == null) {
			System.out.println("oops, ship used but imageset not initialized.");
			return;
		}
                       
                holeSprite = new Sprite(holeImageSet, 0, 0);		
	}     
        
public static final ImageSet getHoleImageSet() {
	return holeImageSet;
}     
public static ImageSet getHeroImageSet() {
	return heroImageSet;		
}
        
/**
 * For types other than PLAYER_HERO and BOSS_PLY, heroSprite keeps whatever an earlier init
 * assigned. A boss starts armed, so it fires on its first cycle.
 */
public final void init(int typeArg, int x, int y) {
	muriendo = false;
	setType(typeArg);
		
	switch (getType()) {
		// hero
		case PLAYER_HERO:
			heroSprite = new Sprite(heroImageSet, 0, 0);
			break;

		// boss
		case BOSS_PLY:
			heroSprite = new Sprite(bossImageSet, 0, 0);
                        firing = true;
                        break;
		
	}
                
	msPerAIUpdate = 1000;
	// reset clears muriendo before super.init places the actor at x, y.
	reset();
	super.init(null, x, y);
	
}
        
public static final void setup() {
    
        Image holeImage = ImageSet.loadClippedImage("/wall.png", 0, 0);
        heroImageSet = new ImageSet(12);
        bossImageSet = new ImageSet(6);
        holeImageSet = new ImageSet(1);
        
        // Cuts one 18×18 frame at (576,0). It is given 200 ms, but Sprite never animates a state
        // with a single frame.
        Image [] holeImages = ImageSet.extractFrames(holeImage, 576, 0, 1, 1, 18, 18);

        String fheroe = "/mxsprites.png";
    
       
        // State index is j*4+i, and each 17×17 frame sits on an 18-pixel pitch. For example, j=1,
        // i=2 gives state 6, cut at (36,18).
        for (int j=0;j<3;j++){
            for (int i=0;i<4;i++){  
               Image[] heroFramepre = {ImageSet.loadClippedImageHero(fheroe, i*18, (j*18), 17, 17)};
               heroImageSet.addState(heroFramepre, 0);
            }
        }

        
        String boss = "/boss.png";
    
       
        // Boss states 0–5 are 35×35 cuts taken every 36 pixels along the top row.
        for (int i=0;i<6;i++){
            Image[] bossFramepre = {ImageSet.loadClippedImageHero(boss, i*36, 0, 35, 35)};
            bossImageSet.addState(bossFramepre, 0);
        }
    
        holeImageSet.addState(holeImages, 200);
        
	
	}	
        
/**
 * Reported as 18 for both types, although boss frames are 35 pixels wide.
 */
public final int getWidth() {
	return 18;
}
public final int getHeight() {
	return getWidth();
}
        
public final void setFiring(boolean isFiring) {
	firing = isFiring;
}

public boolean isExploding() {
	return muriendo;
}
                        
/**
 * A bullet from another owner deals its damage and is made non-collidable so it can't hit again.
 * Touching a hole deals 250. For any type other than PLAYER_HERO, any collision at all marks it
 * muriendo, turns off its collisions and adds 100 to the score.
 */
public final void onCollision(Actor other) {

	if (other == null) {
		return;
	}
        
        System.out.println("a=="+other.getClass()+"  ="+other.isBullet()+"  "+other.getType());

	if (other.getOwner() != this) {
                
		if (other.isBullet()) {
                        System.out.println("bala1");
			Bullet bullet = (Bullet)other;
			takeDamage(bullet.getDamage());
			other.setCollidable(false);                              
		}
                
	}
    
        
        if (other.isHole()) {
                
                System.out.println("bala2");
		takeDamage(250);
		                              
	}
        

	if (getType() != PLAYER_HERO) {

		muriendo = true;
		setCollidable(false);
	
		GameScreen.getGameScreen().incScore(100);
	}
		
}
	
		
/**
 * The amount is not read. Every call, including one with 0, sets muriendo.
 */
public final void takeDamage(int damageLevel) {					
		muriendo = true;
          
}
        
        
public final void cycle(long deltaMS) {
	super.cycle(deltaMS);
        
		if (muriendo) {
                    
                    System.out.println("muriendo sprite");
		}
                
                // A non-player actor is released to the world. notifyHeroDied is called on every
                // cycle for as long as muriendo stays true.
                if (muriendo) {
			if (getType() != PLAYER_HERO) {
			suicide();
                        }
                        GameScreen.getGameScreen().notifyHeroDied(this);                      
		}
                

		// A shot takes a bullet from the pool and disarms; the AI timer arms a boss again.
		if (firing && !muriendo) {
			world.getBulletFromPool().init(BOSS_GUN, this, getCenterX(), getCenterY(), getDireccion());
			firing = false;
			}

	
	// Patrols between x=18 and x=108, reversing at each bound. An actor standing still starts
	// moving left.
	if (getType() > BOSS_AI_START) {
		// face left
		setDireccion(LEFT_D);
		
		if (getXdelta() == 0) {
			setXdelta(-1);
                }
                    
		if (getX() <= 18) {
			setXdelta(1);
                }
      
		if (getX() >= 108) {
			setXdelta(-1);
                }

		// Example: at 950, adding a delta of 100 gives 1050. On the next cycle 1050 ≥ 1000, so it
		// drops to 50 and firing is armed, and the shot goes out on the following cycle.
		if (msSinceLastAIUpdate < msPerAIUpdate) { 
			msSinceLastAIUpdate += deltaMS;
		}
                else {
			msSinceLastAIUpdate -= msPerAIUpdate;
			firing = true;
			
		}
	}

              
}
        
public final void suicide() {
	world.releaseHero(this);
}
        
public final void reset() {
                
            muriendo = false;
	    super.reset();
	}
        
/**
 * Passing false to setState keeps the sprite's animation clock running while the facing direction
 * is unchanged.
 */
public final void render(Graphics g, int offsetX, int offsetY) {
	
        
                if (muriendo) {
                	System.out.println("muriendo hero");
		}
                else {
			int estado = 0;
                        
			switch (getDireccion()) {
				case DOWN_D:
					estado = getAnim_down();
					break;
				case UP_D:
					estado = getAnim_up();
					break;
				case RIGHT_D:
					estado = getAnim_right();
					break;
				case LEFT_D:
					estado = getAnim_left();
					break;
			
			}
				
			
			heroSprite.setState(estado, false);
			heroSprite.draw(g, getX() - offsetX, getY() - offsetY);
		}
                      
}
	
	
        
        
        
}
