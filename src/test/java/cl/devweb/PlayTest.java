/*
 * Plays level 1 from a new game with the game thread stopped, so every move is a counted number of
 * 100 ms ticks. Positions can then be asserted exactly in 18-pixel tiles. Helpers walk fixed
 * routes through the level: along row 14 for the keys, up through the doors, and into the top
 * corridor with the sword and the final door. Each test then checks one rule of play: walls,
 * doors, the level change, the boss and its patrol, shots, deaths, game over, and resuming after a
 * pause or a restart.
 */
package cl.devweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Play on level 1 (levels.dat), the game thread stopped and the world cycled by the test. */
public class PlayTest extends GameTestBase {

  private static final int LEFT = Canvas.KEY_NUM4;
  private static final int RIGHT = Canvas.KEY_NUM6;
  private static final int UP = Canvas.KEY_NUM2;
  private static final int DOWN = Canvas.KEY_NUM8;
  private static final int FIRE = Canvas.KEY_NUM5;

  private GameScreen gs;
  private World world;
  private Hero hero;

  private void newGame() throws Exception {
    gs = newGameTakenOver();
    world = world(gs);
    hero = world.getPlayerHero();
    assertPosition(hero, 1, 14);
  }

  private static void assertPosition(Actor actor, int column, int row) {
    // Tiles are 18 pixels square, so tile (1,14) is at pixel (18,252).
    assertEquals(column * 18, actor.getX());
    assertEquals(row * 18, actor.getY());
  }

  /** Takes the four keys along row 14 and goes up through the four doors to tile (1,10). */
  private void throughTheDoors() throws Exception {
    // Goes right to collect the keys, then back to column 1 before going up through the doors.
    walk(gs, RIGHT, 5);
    walk(gs, LEFT, 5);
    walk(gs, UP, 4);
    assertPosition(hero, 1, 10);
  }

  /** From (1,10) along row 9 and up column 6 to the top corridor, then left to (1,3). */
  private void toTheTopCorridor() throws Exception {
    tap(gs, UP);
    walk(gs, RIGHT, 5);
    walk(gs, UP, 6);
    walk(gs, LEFT, 5);
    assertPosition(hero, 1, 3);
  }

  /** Puts the view on the hero and draws it, as the game thread does; returns the boss in play. */
  private Hero lookAround() throws Exception {
    // The boss is taken from the boss pool. A paint fills that pool once the activator's tile
    // comes into view; without the paint the boss never appears.
    gs.resetPanView();
    paint(gs);
    return boss();
  }

  private Hero boss() throws Exception {
    return (Hero) ((ActorPool) get(world, "bossPool")).getFirstUsed();
  }

  private Actor bullet() throws Exception {
    return ((ActorPool) get(world, "bulletPool")).getFirstUsed();
  }

  @Test
  public void heroMovesWithTheKeysAndWallsStopIt() throws Exception {
    newGame();
    tap(gs, LEFT);
    tap(gs, DOWN);
    assertPosition(hero, 1, 14);
    tap(gs, RIGHT);
    assertPosition(hero, 2, 14);
    walk(gs, RIGHT, 6);
    assertPosition(hero, 6, 14);
  }

  @Test
  public void aKeyOpensTheDoorOfItsColour() throws Exception {
    newGame();
    tap(gs, UP);
    // Going up at once is blocked, because the door above needs a key that has not been picked up
    // yet.
    assertPosition(hero, 1, 14);
    throughTheDoors();
    assertEquals(World.GATEWAY_TILE_ROJO_HOR_OPEN, world.getTile(18, 13 * 18));
    assertEquals(World.GATEWAY_TILE_VERDE_HOR_OPEN, world.getTile(18, 10 * 18));
    assertEquals(0, hero.getLlave_roja() + hero.getLlave_azul() + hero.getLlave_amaril() + hero.getLlave_verde());
  }

  @Test
  public void theSwordOpensTheFinalDoorAndSteppingInStartsLevelTwo() throws Exception {
    newGame();
    throughTheDoors();
    toTheTopCorridor();
    tap(gs, UP);
    assertPosition(hero, 1, 3);
    // Two steps down pick up the sword; two steps back up and one more pass the final door.
    walk(gs, DOWN, 2);
    assertTrue(hero.isTieneEspada());
    walk(gs, UP, 2);
    tap(gs, UP);
    assertEquals(2, gs.getLevel());
    assertEquals(GameScreen.STARTING_UP, gs.getState());
    assertEquals(6, world.tilesWide);
    assertPosition(hero, 1, 6);
    // The view starts on the hero: its x equals the hero's x, and its y is the hero's y less 50.
    assertEquals(18, get(gs, "currentViewPosX"));
    assertEquals(6 * 18 - 50, get(gs, "currentViewPosY"));
  }

  @Test
  public void theBossAppearsFromItsActivatorAndPatrols() throws Exception {
    newGame();
    throughTheDoors();
    Hero boss = lookAround();
    assertEquals(Actor.BOSS_PLY, boss.getType());
    assertPosition(boss, 5, 6);
    // Once the boss is in play, its activator tile is cleared from the map.
    assertEquals(World.NO_TILE, world.getTile(5 * 18, 6 * 18));
    int min = boss.getX();
    for (int i = 0; i < 100; i++) {
      cycle(gs, 1);
      min = Math.min(min, boss.getX());
    }
    // Over 100 ticks the boss reaches column 1 (x 18), turns back, and ends to the right of it.
    assertEquals(18, min);
    assertTrue(boss.getX() > 18);
    assertEquals(6 * 18, boss.getY());
  }

  @Test
  public void theHoleCostsALifeAndTheThirdEndsTheGame() throws Exception {
    newGame();
    for (int lives = 2; lives >= 0; lives--) {
      // After a death the state is DYING; setting it back to PLAYING lets cycle move the world
      // again.
      gs.setState(GameScreen.PLAYING);
      walk(gs, RIGHT, 5);
      // The tile above (6,14) is the hole. Stepping on it costs a life and, while lives remain,
      // returns the hero to (1,14).
      tap(gs, UP);
      assertEquals(lives, gs.getLives());
      if (lives > 0) {
        assertEquals(GameScreen.DYING, gs.getState());
        assertPosition(hero, 1, 14);
      }
    }
    // On the last life the hero is left at (6,14), not sent back to the start.
    assertPosition(hero, 6, 14);
    assertEquals(GameScreen.GAME_OVER, gs.getState());
    // Game over resets the saved level to 0.
    assertEquals(0, World.getSavedLevel());
    // Three seconds on, the game thread makes it GAME_DONE; the finished game is not paused.
    gs.setState(GameScreen.GAME_DONE);
    openTheMenu(gs);
    for (int i = 0; i < menu().size(); i++) {
      assertFalse(menu().getString(i).equals(text("Main Menu.Resume Game")));
    }
    choose(text("Main Menu.New Game"));
    showing(gs);
    assertEquals(1, gs.getLevel());
    assertEquals(3, gs.getLives());
  }

  @Test
  public void aHostPauseBehindTheMenuKeepsTheGameForResumeGame() throws Exception {
    newGame();
    openTheMenu(gs);
    app.pauseApp();
    app.startApp();
    showing(menu());
    assertEquals(GameScreen.PAUSED, gs.getState());
    long resumed = System.currentTimeMillis();
    choose(text("Main Menu.Resume Game"));
    assertEquals(GameScreen.PLAYING, gs.getState());
    // The next cycle does not count the time spent paused.
    assertTrue((Long) get(gs, "lastCycleTime") >= resumed);
    tap(gs, RIGHT);
    assertPosition(hero, 2, 14);
  }

  @Test
  public void resumeGameAfterARestartPutsTheHeroAtTheSavedStartOnScreen() throws Exception {
    newGame();
    // What a restart of the app holds: a new game screen, whose hero stands at (0,0), no game
    // running, and the record store with the level that was saved.
    set(app, "gs", new GameScreen(app));
    set(app, "hasAGameRunning", false);
    app.activateMenu();
    waitFor(() -> current() instanceof DynaMenu && menu().size() == 6);
    choose(text("Main Menu.Resume Game"));
    gs = takeOver(app.getGS());
    hero = world(gs).getPlayerHero();
    assertEquals(1, gs.getLevel());
    assertPosition(hero, 1, 14);
    // Screen position from the view origin: the view's x is currentViewPosX less one tile, and its
    // y is currentViewPosY less half the screen height plus one tile. The hero's whole tile must
    // fit on the screen.
    int screenX = hero.getX() - ((Integer) get(gs, "currentViewPosX") - 18);
    int screenY = hero.getY() - ((Integer) get(gs, "currentViewPosY") - gs.getHeight() / 2 + 18);
    assertTrue(screenX >= 0 && screenX + 18 <= gs.getWidth());
    assertTrue(screenY >= 0 && screenY + 18 <= gs.getHeight());
    tap(gs, RIGHT);
    assertPosition(hero, 2, 14);
  }

  @Test
  public void aLiveBossIsBackWhereItAppearedWhenTheHeroDies() throws Exception {
    newGame();
    throughTheDoors();
    Hero boss = lookAround();
    cycle(gs, 5);
    assertTrue(boss.getX() < 5 * 18);
    // 100 damage kills the hero; the next tick counts the death.
    hero.takeDamage(100);
    cycle(gs, 1);
    assertEquals(2, gs.getLives());
    // The death puts the living boss back on its spawn tile (5,6).
    assertPosition(boss, 5, 6);
  }

  @Test
  public void theHerosShotFliesStopsAtAWallExplodesAndIsGone() throws Exception {
    newGame();
    gs.keyPressed(FIRE);
    cycle(gs, 1);
    gs.keyReleased(FIRE);
    Actor bullet = bullet();
    assertEquals(Actor.BOSS_GUN, bullet.getType());
    assertEquals(hero, bullet.getOwner());
    // Fired from the centre (27,261), facing down, 8 pixels a tick: row 15 is wall.
    assertEquals(27, bullet.getX());
    assertEquals(269, bullet.getY());
    cycle(gs, 1);
    // On the next tick the wall blocks the bullet, so it stays at y 269 but is still visible.
    assertEquals(269, bullet.getY());
    assertTrue(bullet.isVisible());
    cycle(gs, 1);
    assertFalse(bullet.isVisible());
    assertNull(bullet());
  }

  @Test
  public void theHerosBulletKillsTheBoss() throws Exception {
    newGame();
    throughTheDoors();
    toTheTopCorridor();
    walk(gs, DOWN, 2);
    assertPosition(hero, 1, 5);
    Hero boss = lookAround();
    // Waits until the boss reaches x 30, the position from which this shot hits it.
    while (boss.getX() != 30) {
      cycle(gs, 1);
    }
    gs.keyPressed(FIRE);
    cycle(gs, 1);
    gs.keyReleased(FIRE);
    cycle(gs, 6);
    // The kill scores 100 and frees the boss from its pool without costing a life.
    assertEquals(100, get(gs, "score"));
    assertNull(boss());
    assertFalse(boss.isVisible());
    assertEquals(3, gs.getLives());
  }

  @Test
  public void aBossBulletThatReachesTheHeroCostsALife() throws Exception {
    newGame();
    throughTheDoors();
    toTheTopCorridor();
    walk(gs, DOWN, 3);
    assertPosition(hero, 1, 6);
    lookAround();
    // Runs for at most 40 ticks; the loop ends at the first lost life, which is checked just
    // after.
    for (int i = 0; i < 40 && gs.getLives() == 3; i++) {
      cycle(gs, 1);
    }
    assertEquals(2, gs.getLives());
    assertEquals(GameScreen.DYING, gs.getState());
    assertPosition(hero, 1, 14);
  }
}
