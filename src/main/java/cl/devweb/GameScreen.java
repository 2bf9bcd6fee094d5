package cl.devweb;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Pantalla que muestra la interfaz del juego
*/
public class GameScreen extends Canvas implements Runnable, CommandListener {

  private static GameScreen theGameScreen;

  /** valores para los estados del juego */

  private static int stateCounter = 0;
  /**
   * Values come from stateCounter in declaration order, 0 through 6, so stateCounter must stay
   * declared above these and reordering them changes every value.
   */
  public static final int NOT_STARTED = stateCounter++;
  public static final int STARTING_UP = stateCounter++;
  public static final int PLAYING = stateCounter++;
  public static final int PAUSED = stateCounter++;
  public static final int DYING = stateCounter++;
  public static final int GAME_OVER = stateCounter++;
  public static final int GAME_DONE = stateCounter++;

  private MexRescate theMidlet;
  private int cps, cyclesThisSecond;
  private long lastCPSTime=0;

  /** puntaje del juego */
  private int score;
  /** mundo donde se desarrolal */
  private World world;
  /* paatron al que controla el jugador*/
  private Hero playerHero;

  /** teclas para controlar el parttron Hero */
  private int leftKeyCode;
  private int rightKeyCode;
  private int upKeyCode;
  private int downKeyCode;
  private int fireKeyCode;
  
  private Command menu;   
  /** tamaño de la barra*/
  private int barWidth, barHeight;
  
  /* imagen y graficos en memoria para el doble buffer*/
  private Image osb;
  private Graphics osg;
  
  /** tipo de fuente utilizado*/
  private Font defaultFont;
  private int defaultFontHeight; // alto de la fuente predeterminada
  
  /* parametros que determina el ancho y alto de la pantalla*/
  private int screenWidth;
  private int screenHeight;
  private int halfScreenWidth;
  private int halfScreenHeight;
  
  /** encendido o apagado */
  private boolean running;

  /**estado del juego, momento del ultimo cambio y estado anterior a la pausa*/
  private int gameState;
  private long timeGameStateChanged;
  private int gameStatePriorToPause;

  /** muiestra la cantidad de vidas*/
  private int lives;
  
  /** posiciones usadas para render*/
  private int currentViewPosX;
  private int currentViewPosY;   
  
  private double pixelsPerMS = 0.03;
  
  
  
  
  /** cuadros por segundo */
  private static final int MAX_CPS = 100;
  private static final int MS_PER_FRAME = 10;
  
  private long cycleStartTime;
  private long timeSinceStart;
  private long lastCycleTime;
  private long msSinceLastCycle;
  
  private double panPixelsToMove;
  
  /**
   * Constructor
   */
  public GameScreen(MexRescate midlet) {
    theGameScreen = this;
    theMidlet = midlet;
    running = true;
    // The game starts in NOT_STARTED, so the loop only sleeps until a game is loaded or started.
    setState(NOT_STARTED);

    screenWidth = getWidth();
    screenHeight = getHeight();
    halfScreenWidth = screenWidth / 2;
    halfScreenHeight = screenHeight / 2;
   
    
    // obtener configuraciones de teclas 
    setKeyBindings();

    // The first cycle measures its elapsed time from construction.
    lastCycleTime = System.currentTimeMillis();

    menu = new Command("Menu", Command.SCREEN, 1);
    addCommand(menu);
    setCommandListener(this);
    
    // inicializar fuentes, buffer y mundo
    initResources();
    
    Thread thread = new Thread(this);
    thread.start();
  }

  
  /**
	 * Define teclas de control para el juego
	 */
  public void setKeyBindings() {
	  /** se carga teclas guardadas*/
	    leftKeyCode = MexRescate.getKeyCodeFromNum(theMidlet
	        .getLeftKeyNum());
	    // Codes are read once here, so keyPressed uses new bindings only after this runs again.
	    rightKeyCode = MexRescate.getKeyCodeFromNum(theMidlet
	        .getRightKeyNum());
	    upKeyCode = MexRescate.getKeyCodeFromNum(theMidlet
	        .getUpKeyNum());
	    downKeyCode = MexRescate.getKeyCodeFromNum(theMidlet
	        .getDownKeyNum());
	    fireKeyCode = MexRescate.getKeyCodeFromNum(theMidlet
	        .getFireKeyNum());
	  }
  
  /* devuelve el objeto GaameScreen*/
  public static final GameScreen getGameScreen() {
    return theGameScreen;
  }

  /* establecer el esatdo del juego*/
  public final void setState(int newState) {
    gameState = newState;
    // The timestamp drives the timed state changes in run().
    timeGameStateChanged = System.currentTimeMillis();
  }

  /* devuelve el estado del juego  */
  public final int getState() {
    return gameState;
  }
  
  /* nivel del juego*/

  public final int getLevel() {
    return world.getLevelNum();
  }

	/* aumenta el puntaje */
  public void incScore(int i) {
    score += i;
  }

  
  /**
   * Inicia la interfaz grafica del juego 
   */
  private void initResources() {
    try {
      // barra de carga
      barWidth = screenWidth / 5;
      barHeight = 6;
      
      // inicializa la fuenre Font
      
      defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
          Font.SIZE_SMALL);
      defaultFontHeight = defaultFont.getHeight();

      // si no hay doble buffer se crea una imagen en memoria
      System.out.println("isDoubleBuffered() ="
          + isDoubleBuffered());
      // The off-screen image exists only without native double buffering; paint() must use the
      // same test, since osg and osb are null otherwise.
      if (!isDoubleBuffered()) {
        osb = Image.createImage(screenWidth, screenHeight); // createImage
        osg = osb.getGraphics();
        osg.setFont(defaultFont);
      }

      world = new World(screenWidth, screenHeight);
      playerHero = new Hero(world);
      playerHero.init(Actor.PLAYER_HERO, 0, 0);
      world.setPlayerHero(playerHero);

    } catch (Exception e) {
      System.out.println("App exception: " + e);
      e.printStackTrace();

    }
  }
  
  /**
   * Implementación de la interfaz Runnable 
   */
  public void run() {
    System.out.println("GameScreen.run");

    try {
   
      while (running) {
        /**
         * toma el tiempo de cada ciclo
         */
        cycleStartTime = System
            .currentTimeMillis();

        /*
         * msut always recalculate how much time
         * has passed since last cycle
         */
        msSinceLastCycle = System.currentTimeMillis()
            - lastCycleTime;

        /*
         * aqui ciclos Click se mueve animacion y
         * todo eso --> cada ciclo contiene todos
         * los objetos
         */
        if (gameState == PLAYING) {
          world.cycle(msSinceLastCycle);
        }

        // Timed transitions count from timeGameStateChanged: STARTING_UP becomes PLAYING after 3
        // s, GAME_OVER becomes GAME_DONE after 3 s, and DYING returns to STARTING_UP after 1 s.
        if (gameState == STARTING_UP) {
          long timeSinceStateChange = System
              .currentTimeMillis()
              - timeGameStateChanged;
          if (timeSinceStateChange > 3000) {
            setState(PLAYING);
          }
        }
        if (gameState == GAME_OVER) {
          long timeSinceStateChange = System
              .currentTimeMillis()
              - timeGameStateChanged;
          if (timeSinceStateChange > 3000) {
            setState(GAME_DONE);
          }
        }
        if (gameState == DYING) {
          long timeSinceStateChange = System
              .currentTimeMillis()
              - timeGameStateChanged;
          if (timeSinceStateChange > 1000) {
            System.out.println("dying");
            // death pause is over, restart the
            // level
            setState(STARTING_UP);
            resetPanView();
          }
        }

        if (gameState != PAUSED
            && gameState != GAME_DONE
            && gameState != NOT_STARTED) {

          repaint(); // call paint()
          
        
          // At 0.03 pixels per ms a 10 ms cycle adds 0.3, so the view moves about one pixel every
          // 33 ms. The fraction carries over between cycles.
          panPixelsToMove += pixelsPerMS
              * msSinceLastCycle;

          int wholePixels = (int) panPixelsToMove;

          if (wholePixels > 0) {

	              // desplaza la vista un pixel segun la direccion del Hero
	              // (0 abajo, 1 arriba, 2 derecha, 3 izquierda)
	              if (playerHero.getType() == Actor.PLAYER_HERO) {
	                // hacia la derecha
	                if ((playerHero.getX() > 54)
	                    && ((playerHero.getX() - currentViewPosX) > 36)
	                    && (currentViewPosX < world.tilesWide
	                        * World.TILE_WIDTH
	                        - 108)) {
	                  if (playerHero.getDireccion() == Actor.RIGHT_D) {
	                	  currentViewPosX++;
	                  }
	                }
	                // hacia la izquierda
	                if ((playerHero.getX() > 54)
	                    && ((playerHero.getX() - currentViewPosX) < 36)
	                    && currentViewPosX > 0) {
	                  if (playerHero.getDireccion() == Actor.LEFT_D) {
	                	  currentViewPosX--;
	                  }
	                }

	                // hacia abajo
	                if ((playerHero.getY() > 54)
	                    && ((playerHero.getY() - currentViewPosY) > 18)
	                    && (currentViewPosY < world.tilesHigh
	                        * World.TILE_HEIGHT
	                        - 90)) {
	                  if (playerHero.getDireccion() == Actor.DOWN_D) {
		                  currentViewPosY++;
		                }
	                }
	                // hacia arriba
	                if ((playerHero.getY() > 54)
	                    && ((playerHero.getY() - currentViewPosY) < 18)
	                    && (currentViewPosY > 0)) {

	                	if (playerHero.getDireccion() == Actor.UP_D) {
	                		currentViewPosY--;
	                	}
	                }

	            }

            panPixelsToMove -= wholePixels;

          }

          /*
           * calculando cantidad de cps
           */
         
          
          if ((System.currentTimeMillis() - lastCPSTime) > 1000) {

            lastCPSTime = System
                .currentTimeMillis();
            cps = cyclesThisSecond;
            cyclesThisSecond = 0;
          } else {
            cyclesThisSecond++;
          }

          lastCycleTime = System
              .currentTimeMillis();

          timeSinceStart = System
              .currentTimeMillis()
              - cycleStartTime;
    
          // Keeps cycles at least MS_PER_FRAME apart: a cycle that took 4 ms waits 6 ms more.
          // wait() needs the monitor, hence the synchronized block.
          if (timeSinceStart < MS_PER_FRAME) {
            // esperamos un poquito...
            synchronized (this) {
              wait(MS_PER_FRAME
                  - timeSinceStart);
            }
          } else {
            // dejar descansar a otros h
            // ilos
            Thread.yield();
          }
        } else {
          // Inactive states skip repaint and timing and poll every 100 ms until the state changes.
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
          }
        }
      }
      theMidlet.activateMenu();
    } catch (Exception e) {
      System.out.println("App exception: " + e);
      e.printStackTrace();

    }
  }
  
  
  public void loadGame() {

    world.loadLevel();
    setState(STARTING_UP);
    resetPanView();
  }

 
  public void startNewGame() {

    setLives(3);
    score = 0; 
    world.setLevelNum(1);    
    world.generateLevel(1);
    setState(STARTING_UP);
    // Runs last, so the view is taken from the hero's position after the level is generated.
    resetPanView();
  }
  
	/** numero de vidas  */
  public void setLives(int lives) {
    this.lives = lives;

  }
  
  /** retorna cantodad de vidas  */
  public int getLives() {
    return lives;
  }

  /**
   * re comienzo 
   */
  public void restart() {
    world.restart();
    setState(STARTING_UP);
    resetPanView();
  }

    /**
     * notificar fin del nivel
     */

  public void notifyLevelOver() {

    setState(STARTING_UP);
    world.setLevelNum(world.getLevelNum() + 1);
    world.clear();
    world.generateLevel(2);
    resetPanView();
  }
  
  /**
   * se llama cuando el Jugador ha muerto,
   */
  public void notifyHeroDied(Hero guy) {
    // Only the player's hero costs a life.
    if (guy == playerHero) {
      setLives(lives - 1);

      // Example: with 1 life the hero dies, lives drop to 0, the game ends and the saved game is
      // removed. Otherwise the level is saved and restarted behind the 1 s DYING pause.
      if (lives < 1) {
        setState(GAME_OVER);
        world.removeSavedGame();
      } else {

        world.saveLevel();
        world.restart();
        setState(DYING);
        System.out.println("dead.");
      }
    }
  }
  
  public void resetPanView() {
    currentViewPosX = playerHero.getX();
    currentViewPosY = playerHero.getY()-50;
    System.out.println("panview x="+currentViewPosX+ "  y="+currentViewPosY);
  }
  
  
  /**
   * dibuja todo el mundo de este juego en el grafico indicado
   */

  private final void renderWorld(Graphics g) {

    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    
    // Example: with a 160-pixel-high screen, halfScreenHeight is 80 and the view top is
    // currentViewPosY - 62.
    world.setView(currentViewPosX-18, currentViewPosY-halfScreenHeight + 18);
   
   world.render(g); 

    /* dibuja el puntaje */
    g.setColor(0xffffff);
    g.setFont(defaultFont);
    g.drawString("" + score, getWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);

    if (gameState == STARTING_UP) {
      drawGroovyText(g, "NIVEL " + world.getLevelNum(), halfScreenWidth,
          halfScreenHeight - defaultFontHeight * 2);

      // Draws lives - 1 icons centered as a row 18 pixels apart: with 3 lives on a 176-pixel-wide
      // screen they sit at x 70 and 88.
      for (int i = 0; i < lives - 1; i++) {
        Hero.getHeroImageSet().draw(g, 0, 0,
            (screenWidth - (lives - 1) * 18) / 2 + i * 18,
            (halfScreenHeight + defaultFontHeight * 3) + 4);
      }

    }
    if (gameState == GAME_OVER) {
      drawGroovyText(g, "GAME OVER", getWidth() / 2, getHeight() / 2
          + defaultFontHeight);
    }

  }
  
 
  private void drawGroovyText(Graphics g, String str, int x, int y) {
    g.setFont(defaultFont);
    g.setColor(0xffcc66);

    // Four one-pixel offsets in orange, then black on top, give outlined text.
    g.drawString(str, x + 1, y, Graphics.TOP | Graphics.HCENTER);
    g.drawString(str, x, y + 1, Graphics.TOP | Graphics.HCENTER);
    g.drawString(str, x - 1, y, Graphics.TOP | Graphics.HCENTER);
    g.drawString(str, x, y - 1, Graphics.TOP | Graphics.HCENTER);

    g.setColor(0x000000);

    g.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);

  }

  /*
   * haga el caso que ha de tomar la superficie se pueda pintar o mas bien que el
   * graficos g es pasado y lo que sing usado de acuerdo a la necesidad
   */
  protected void paint(Graphics g) {
    if (!isDoubleBuffered()) {
      renderWorld(osg); // (copia el mundo a imagen en memoria) mas sencillo
                        // mostrar en pantalla
      g.drawImage(osb, 0, 0, Graphics.LEFT | Graphics.TOP); // pinto
    } else {
      renderWorld(g); // renderWorld directamente con el parametro grafico g
    }
  }
  
  protected void keyPressed(int keyCode) {

	  final int delta = 3;


	    // Keys are ignored unless playing. When a key matches more than one branch the last one
	    // wins, and fire zeroes both deltas.
	    if (gameState != PLAYING) {
	        return;
	      }
	    
	    
	    int action = getGameAction(keyCode);

	    if (action == Canvas.RIGHT || keyCode == rightKeyCode) {
		    	playerHero.setXdelta(delta);
		    	playerHero.setYdelta(0);
		    	playerHero.setDireccion(Actor.RIGHT_D);
		    	playerHero.setTeclaPress(true);
		      }

		      if (action == Canvas.LEFT || keyCode == leftKeyCode) {
		        playerHero.setXdelta(-delta);
		        playerHero.setYdelta(0);
		        playerHero.setDireccion(Actor.LEFT_D);
		        playerHero.setTeclaPress(true);
		        
		      }

		      if (action == Canvas.UP || keyCode == upKeyCode) {
		        playerHero.setXdelta(0);
		        playerHero.setYdelta(-delta);
		        playerHero.setDireccion(Actor.UP_D);
		        playerHero.setTeclaPress(true);
		        
		      }

		      if (action == Canvas.DOWN || keyCode == downKeyCode) {
		        playerHero.setXdelta(0);
		        playerHero.setYdelta(delta);
		        playerHero.setDireccion(Actor.DOWN_D);
		        playerHero.setTeclaPress(true);
		        
		      }

		      if (action == Canvas.FIRE || keyCode == fireKeyCode) {
		        System.out.println("disparo..");
		        playerHero.setXdelta(0);
		        playerHero.setYdelta(0);
		        playerHero.setDireccion(Actor.FIRE);
		        playerHero.setTeclaPress(true);
		        playerHero.setFiring(true);
		      }

	     
	  }
  
  protected void keyReleased(int keyCode) {

	  if (gameState != PLAYING) {
	        return;
	      }
	    
	    int action = getGameAction(keyCode);

	    // Releasing any movement key clears the press flag, even while another is held.
	    if (action == Canvas.RIGHT || keyCode == rightKeyCode) {
	    	playerHero.setTeclaPress(false);
	      }

	      if (action == Canvas.LEFT || keyCode == leftKeyCode) {
	    	  playerHero.setTeclaPress(false);
	        
	      }

	      if (action == Canvas.DOWN || keyCode == downKeyCode) {
	    	  playerHero.setTeclaPress(false);
		    	
		      }

	      if (action == Canvas.UP || keyCode == upKeyCode) {
	    	  playerHero.setTeclaPress(false);
	    	
	      }

	      if (action == Canvas.FIRE|| keyCode == fireKeyCode) {
	    	  playerHero.setTeclaPress(false);
	    	  playerHero.setFiring(false);
	    	  
	      }
	    
	    
  }

  public void pause() {
    // A PAUSED game keeps the state it was paused from; a finished game is left as it is.
    if (gameState == PAUSED || gameState == GAME_DONE) {
      return;
    }
    gameStatePriorToPause = gameState;
    setState(PAUSED);
  }


  public void resume() {    
    // resume only acts from PAUSED, restoring the state saved by pause().
    if (gameState != PAUSED) {
      return;
    }
    // The time spent paused is not played: the next cycle measures from here.
    lastCycleTime = System.currentTimeMillis();
    setState(gameStatePriorToPause);
  }

  
 
  
  public void commandAction(Command c, Displayable d) {

    if (c == menu) {
      // Pausing first stops world cycles and repaints while the menu is shown.
      pause();
      theMidlet.activateMenu();
    }
  }

}
