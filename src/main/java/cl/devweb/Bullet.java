package cl.devweb;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet extends Actor {

  /**
   * Milliseconds in the flying state before the bullet starts exploding.
   */
  private static final int LIFETIME = 3000;
  private static final int STATE_FLYING = 0;
  private static final int STATE_EXPLODING = 1;
  /**
   * Shared by all bullets. setup() must run before the first Bullet is constructed.
   */
  private static ImageSet bulletImageSet;
  private Sprite bulletSprite;
  // The number of walls this bullet has hit. Once this is more than 1, the
  // bullet explodes
  private int wallsHit;
  // How much damage this bullet causes.
  private int damage;

  public Bullet(World w) {
    super(w);
    if (bulletImageSet == null) {
      System.out.println("oops, bullet used but imageSet not initialized.");
    }
    bulletSprite = new Sprite(bulletImageSet, 0, 0);
  }

  public final void init(int newType, Actor newOwner, int x, int y, int dir) {

    int speed = 8;

    setType(newType);

    // Based on the type, set the damage
    switch (getType()) {
      // Only BOSS_GUN sets damage. Any other type keeps the value from the bullet's previous use.
      case BOSS_GUN:
        damage = 100;
        break;
    }

    // Reset and initialize the x and y position
    reset();
    super.init(newOwner, x, y);
    // Flies speed pixels a tick in the given direction, down for any other direction, and does
    // not stop on the tile grid as walkers do.
    setTeclaPress(true);
    setXdelta(0);
    switch (dir) {
      case RIGHT_D:
        setXdelta(speed);
        break;
      case LEFT_D:
        setXdelta(-speed);
        break;
      case UP_D:
        setYdelta(-speed);
        break;
      default:
        setYdelta(speed);
    }

  }

  public static final void setup() {
    bulletImageSet = new ImageSet(3);
    String boss = "/boss.png";
    Image[] frameAux;
    // Frames 6 to 8 of the boss sheet become states 0, 1 and 2. That is 35x35 pixels at x = 216,
    // 252 and 288.
    for (int i = 6; i < 9; i++) {
      frameAux = new Image[]{ImageSet.loadClippedImageHero(boss, i * 36, 0, 35, 35)};
      bulletImageSet.addState(frameAux, 0);
    }
  }

  public final void reset() {
    super.reset();
    wallsHit = 0;
    bulletSprite.setState(STATE_FLYING, true);
  }

  public final int getWidth() {
    // With inclusive edge tests, a width of 1 covers two pixels.
    return 1; //horizontal
  }

  public final int getHeight() {
    return 1; //vertical
  }

  public final void cycle(long deltaMS) {
    super.cycle(deltaMS);
    bulletSprite.cycle(deltaMS);

    // After a few seconds, be "dead"
    if (bulletSprite.getCurrentState() != STATE_EXPLODING
            && bulletSprite.getTimeInCurrentState() > LIFETIME) {
      bulletSprite.setState(STATE_EXPLODING, false);
    }

    // Once it explodes, the bullet leaves play
    if (bulletSprite.getCurrentState() == STATE_EXPLODING) {
      suicide();
    }
  }

  public final void render(Graphics g, int offsetX, int offsetY) {
    bulletSprite.draw(g, getX() - offsetX, getY() - offsetY);
  }

  public final void suicide() {
    this.world.releaseBullet(this);
  }

  public final void onCollision(Actor another) {
    // A null actor means a wall. The first wall hit is survived, and the second one makes the
    // bullet explode.
    if (another == null) {
      wallsHit++;
      // Once this has bounced a certain number of times, Explode!
      if (wallsHit > 1) {
        bulletSprite.setState(STATE_EXPLODING, false);
      }
    } // Ignore collision of owner with this bullet
    else if (getOwner() != another) {
      bulletSprite.setState(STATE_EXPLODING, false);
    }
  }

  public final int getDamage() {
    return damage;
  }
} // End Bullet
