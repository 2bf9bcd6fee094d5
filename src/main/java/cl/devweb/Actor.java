package cl.devweb;

import javax.microedition.lcdui.Graphics;

/**
 * An Actor is something that can be placed in the world, such as the hero, a
 * boss or a bullet.
 */
public abstract class Actor {

    //HERO CONST
    public final static int HERO_START = 0;
    /**
     * Type ids form ranges that the is...() tests check with strict bounds. PLAYER_HERO is 1.
     */
    public final static int PLAYER_HERO = HERO_START + 1;

    //BOSS CONST
    public static final int BOSS_START = HERO_START + 2;
    /**
     * BOSS_START is 2 and BOSS_END is 5, so isBoss() is true only for 3 (BOSS_AI_START) and 4
     * (BOSS_PLY).
     */
    public static final int BOSS_AI_START = BOSS_START + 1;
    public static final int BOSS_PLY = BOSS_AI_START + 1;
    public static final int BOSS_END = BOSS_PLY + 1;

    //BULLETS CONST
    public static final int BULLET_START = 1000;
    /**
     * BOSS_GUN (1001) is the only value isBullet() accepts.
     */
    public static final int BOSS_GUN = BULLET_START + 1;
    public static final int BULLET_END = BOSS_GUN + 1;

    //HOLE CONST
    public static final int HOLE_START = 1500;
    /**
     * HOLE_ITSELF (1501) is the only value isHole() accepts.
     */
    public static final int HOLE_ITSELF = HOLE_START + 1;
    public static final int HOLE_END = HOLE_ITSELF + 1;

    //direccion de los sprites
    public static final int RIGHT_D = 2;
    public static final int LEFT_D = 3;
    public static final int UP_D = 1;
    public static final int DOWN_D = 0;
    public static final int FIRE = 4;

    /**
     * One of the hero, boss, bullet or hole type constants.
     */
    private int type;

    // Screen location in pixels
    private int x, y;
    /**
     * Added once per cycle() call in which at least one 100 ms tick has passed.
     */
    private int xdelta, ydelta; // velocidad por frame

    //sprite actual y las animaciones (cotas)
    private int direccion;
    /**
     * While true, cycle() never zeroes the deltas, so the actor keeps moving off the 18 pixel
     * grid.
     */
    private boolean teclaPress;
    private int llave_verde;
    private int llave_azul;
    private int llave_amaril;
    private int llave_roja;
    private boolean tieneEspada;

    /**
     * Frame indices, advanced by suma_cota() in cycle().
     */
    private int anim_right;
    private int anim_left;
    private int anim_up;
    private int anim_down;


    // Initial location in pixels, set by init and setStartingPos; reset()
    // puts the actor back there
    private int startingX, startingY, startingXR, startingYR;
    private int lastX, lastY;
    /**
     * Milliseconds carried over between cycle() calls that did not add up to a whole 100 ms tick.
     */
    private long fluff = 0;

    // The actor that owns this one (e.g. the shooter of a bullet)
    protected Actor owner;

    // Passed in at construction time for use in collisions
    protected World world;

    // Set this to true/false to enable/disable collision checks with this
    // actor.
    private boolean collidable;

    // Set this to false to deactivate the spite
    private boolean visible;

    /**
     * Actors are stored in linked lists.
     */
    private Actor nextLinked, prevLinked;

    // Constructors
    public Actor() {
    }

    public Actor(World w) {
        // The no-argument constructor leaves world null, so cycle() must not run on such an actor
        // while it is collidable.
        this.world = w;
    }

    /**
     * Sets the owner and the starting position, and makes the actor
     * collidable and visible.
     */
    public void init(Actor newOwner, int startX, int startY) {
        setX(startX);
        setY(startY);
        this.owner = newOwner;
        // reset() returns to this position.
        startingX = x;
        startingY = y;
        collidable = true;
        visible = true;
        // The actor leaves init() with an x speed of -1. Subclasses that call reset() first still
        // end up with this value.
        xdelta = -1;
    }

    /**
     * Puts the actor back at its reset position and clears movement and
     * animation state.
     */
    public void reset() {
        System.out.println("player.reset");
        setX(startingX);
        setY(startingY);
        System.out.println("x=" + startingX + " y=" + startingY);
        setXdelta(0);
        setYdelta(0);
        setDireccion(DOWN_D);
        setTeclaPress(false);
        // Each counter starts at its direction's value.
        setAnim_down(DOWN_D);
        setAnim_left(LEFT_D);
        setAnim_right(RIGHT_D);
        setAnim_up(UP_D);
    }

    /**
     * Returns the next item in the linked list this actor is in.
     */
    public final Actor getNextLinked() {
        return nextLinked;
    }

    /**
     * Use to set the next entry in a linked list for this actor.
     */
    public final void setNextLinked(Actor nextLinked) {
        this.nextLinked = nextLinked;
    }

    /**
     * Returns the prev item in a linked list for this actor.
     */
    public final Actor getPrevLinked() {
        return prevLinked;
    }

    public final void setPrevLinked(Actor prevLinked) {
        this.prevLinked = prevLinked;
    }

    /**
     * Returns the type of this actor.
     */
    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public int getStartingY() {
        return startingY;
    }

    public int getStartingX() {
        return startingX;
    }

    public final void setStartingPos(int startingX, int startingY) {
        this.startingX = startingX;
        this.startingY = startingY;
    }

    public final boolean isBoss() {
        return type > BOSS_START && type < BOSS_END;
    }

    public final boolean isBullet() {
        return type > BULLET_START && type < BULLET_END;
    }

    public final boolean isHole() {
        return type > HOLE_START && type < HOLE_END;
    }

    /**
     * Bullets use this to tell who fired them
     */
    public final Actor getOwner() {
        return owner;
    }

    public final void setOwner(Actor owner) {
        this.owner = owner;
    }

    /**
     * Makes the actor neither collidable nor visible.
     */
    public final void deactivate() {
        this.collidable = false;
        this.visible = false;
    }

    /**
     * Enables or disables collision checks for this actor.
     */
    public final void setCollidable(boolean b) {
        this.collidable = b;
    }

    /**
     * Returns true if this actor can currently be collided with.
     */
    public final boolean isCollidable() {
        return collidable;
    }

    /**
     * Returns true if this actor should be displayed.
     */
    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Rendering sub-classes should override this.
     */
    public void render(Graphics graphics, int offsetX, int offsetY) {
    }

    /**
     * Returns the width in pixels of this actor.
     */
    public abstract int getWidth();
    
    public abstract int getHeight();

    public final World getWorld() {
        return world;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setX(int xArg) {
        this.x = xArg;
    }

    public final void setY(int yArg) {
        this.y = yArg;
    }

    /**
     * Returns the center X coordinate of an actor
     */
    public final int getCenterX() {
        // Integer division rounds down. A width of 35 gives x + 17.
        return x + getWidth() / 2;
    }

    /**
     * Returns the center Y coordinate of an actor
     */
    public final int getCenterY() {
        return getY() + getHeight() / 2;
    }

    /**
     * Checks if this actor is colliding with px,py
     */
    public final boolean isCollidingWith(int px, int py) {
        // Edges are inclusive, so a point exactly on x + width still counts as a hit.
        if (px >= x && px <= (x + getWidth()) && py >= y
                && py <= (y + getHeight())) {
            return true;
        }
        return false;
    }

    /**
     * Checks if two rectangles are overlapping
     *
     * @param ax first x
     * @param ay first y
     * @param w width of your object at ax
     * @param h height of your rectangle at ay
     * @return true if a collision occurred.
     */
    public final boolean isCollidingWith(int ax, int ay, int w, int h) {
        // Inclusive on every side, so rectangles that only touch edges count as colliding.
        if ((y + getHeight()) >= ay && y <= (ay + h) && (x + getWidth()) >= ax
                && x <= (ax + w)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if this actor is colliding with another
     */
    public final boolean isCollidingWith(Actor another) {
        return isCollidingWith(another.getX(), another.getY(), another
                .getWidth(), another.getHeight());
    }

    /**
     * Removes the actor from play. Override it in your subclass.
     */
    public void suicide() {
    }

    /**
     * Returns the next frame index. The caller stores it back.
     */
    public int suma_cota(int anim_aux) {
        if (getType() == PLAYER_HERO) {
            // The hero steps by 4 modulo 12, so each direction keeps its own three frames. Left
            // goes 3, 7, 11, 3.
            anim_aux += 4;
            if (anim_aux >= 12) {
                anim_aux = anim_aux - 12;
            }
        }
        // The boss steps through 0 to 3 and then wraps.
        if ((getType() == BOSS_PLY) && (++anim_aux >= 4)) {
            anim_aux=0;
        }
        return anim_aux;
    }

    /**
     * Cycles a single actor
     *
     * @param deltaMS Number of MS since the last call to cycle()
     */
    public void cycle(long deltaMS) {

        // The whole tick count is kept in fluff's remainder. deltaMS 250 with fluff 0 gives ticks
        // 2 and fluff 50. Then deltaMS 80 gives (80 + 50) / 100 = 1 tick and fluff 30.
        int ticks = (int) (deltaMS + fluff) / 100;
        fluff += (deltaMS - ticks * 100);
        // The position advances by one delta however many ticks have passed.
        if (ticks > 0) {
            lastX = x;
            lastY = y;
            // Moving and testing x before y lets a blocked axis back out alone, so the actor can
            // still slide along the other axis.
            x += getXdelta();
            switch (getDireccion()) {
                case DOWN_D:
                    // The animation advances only while the actor is moving. A standing actor
                    // keeps its frame.
                    if (getXdelta() != 0 || getYdelta() != 0) {
                        setAnim_down(suma_cota(getAnim_down()));
                    }
                    break;
                case UP_D:
                    if (getXdelta() != 0 || getYdelta() != 0) {
                        setAnim_up(suma_cota(getAnim_up()));
                    }
                    break;
                case RIGHT_D:
                    if (getXdelta() != 0 || getYdelta() != 0) {
                        setAnim_right(suma_cota(getAnim_right()));
                    }
                    break;
                case LEFT_D:
                    if (getXdelta() != 0 || getYdelta() != 0) {
                        setAnim_left(suma_cota(getAnim_left()));
                    }
                    break;
            }
            // The collision test sees the new x but the old y.
            if (collidable && world.checkCollision(this, x, y, getWidth(), getHeight())) {
                // back out of the collision
                x = lastX;
            }
            if (!isTeclaPress()) {
                // stop once aligned to the 18 pixel grid
                int multp = x / World.TILE_WIDTH;
                // The actor stops only when x lands exactly on a multiple of 18, for example 36
                // but not 40. It keeps moving until it gets there.
                if (x == multp * World.TILE_WIDTH) {
                    setXdelta(0);
                }
            }
            // y moves only after x has been settled, so this test sees the final x.
            y += getYdelta();
            if (collidable && world.checkCollision(this, x, y, getWidth(), getHeight())) {
                // back out of the collision
                y = lastY;
            }
            if (!isTeclaPress()) {
                int multp = y / World.TILE_HEIGHT;
                if (y == multp * World.TILE_HEIGHT) {
                    setYdelta(0);
                }
            }
        }
    }

    /**
     * Override if you wish to know when your object has collided with an
     * impassible area or another actor.
     *
     * @param another pass a reference to another actor if applicable
     */
    public void onCollision(Actor another) {
    }

    public int getXdelta() {
        return xdelta;
    }

    public void setXdelta(int xdelta) {
        this.xdelta = xdelta;
    }

    public int getYdelta() {
        return ydelta;
    }

    public void setYdelta(int ydelta) {
        this.ydelta = ydelta;
    }

    public int getDireccion() {
        return direccion;
    }

    public void setDireccion(int direccion) {
        this.direccion = direccion;
    }

    public int getAnim_down() {
        return anim_down;
    }

    public void setAnim_down(int anim_down) {
        this.anim_down = anim_down;
    }

    public int getAnim_left() {
        return anim_left;
    }

    public void setAnim_left(int anim_left) {
        this.anim_left = anim_left;
    }

    public int getAnim_right() {
        return anim_right;
    }

    public void setAnim_right(int anim_right) {
        this.anim_right = anim_right;
    }

    public int getAnim_up() {
        return anim_up;
    }

    public void setAnim_up(int anim_up) {
        this.anim_up = anim_up;
    }

    public boolean isTeclaPress() {
        return teclaPress;
    }

    public void setTeclaPress(boolean teclaPress) {
        this.teclaPress = teclaPress;
    }

    public int getLlave_amaril() {
        return llave_amaril;
    }

    public void setLlave_amaril(int llave_amaril) {
        this.llave_amaril = llave_amaril;
    }

    public int getLlave_azul() {
        return llave_azul;
    }

    public void setLlave_azul(int llave_azul) {
        this.llave_azul = llave_azul;
    }

    public int getLlave_roja() {
        return llave_roja;
    }

    public void setLlave_roja(int llave_roja) {
        this.llave_roja = llave_roja;
    }

    public int getLlave_verde() {
        return llave_verde;
    }

    public void setLlave_verde(int llave_verde) {
        this.llave_verde = llave_verde;
    }

    public int getStartingXR() {
        return startingXR;
    }

    public void setStartingXR(int startingXR) {
        this.startingXR = startingXR;
    }

    public int getStartingYR() {
        return startingYR;
    }

    public void setStartingYR(int startingYR) {
        this.startingYR = startingYR;
    }

    public boolean isTieneEspada() {
        return tieneEspada;
    }

    public void setTieneEspada(boolean tieneEspada) {
        this.tieneEspada = tieneEspada;
    }
} // End Actor
