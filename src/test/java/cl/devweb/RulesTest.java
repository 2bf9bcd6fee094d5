/*
 * Checks the world's collision and level rules directly on a fresh level-1 world. It covers which
 * tiles stop a walker or a bullet, how coloured doors and the final door open, how a level is
 * loaded by name, and how far a bullet moves in one tick. Tiles are edited in place through the
 * private tileMap, which is indexed row first.
 */
package cl.devweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the play rests on, checked on the world of a new game (level 1). */
public class RulesTest extends GameTestBase {

  private World world;
  private Hero hero;

  @Before
  public void newGame() throws Exception {
    world = world(newGameTakenOver());
    hero = world.getPlayerHero();
  }

  private void setTile(int column, int row, byte tile) throws Exception {
    ((byte[][]) get(world, "tileMap"))[row][column] = tile;
  }

  @Test
  public void wallsStopWalkersAndEveryRealTileStopsABullet() throws Exception {
    // The hero's own tile (1,14) is free; moving 3 pixels left or down reaches the wall.
    assertFalse(world.checkCollision(hero, 18, 252, 18, 18));
    assertTrue(world.checkCollision(hero, 15, 252, 18, 18));
    assertTrue(world.checkCollision(hero, 18, 255, 18, 18));
    // A walker with one edge on the red key at (2,14) passes; a bullet's point there does not.
    assertFalse(world.checkCollision(hero, 21, 252, 18, 18));
    Bullet bullet = world.getBulletFromPool();
    // A 1-pixel bullet at (40,260) sits on the red key at tile (2,14), which stops it; at x 27 it
    // is on the free tile (1,14).
    bullet.init(Actor.BOSS_GUN, hero, 40, 260, Actor.RIGHT_D);
    assertTrue(world.checkCollision(bullet, 40, 260, 1, 1));
    assertFalse(world.checkCollision(bullet, 27, 260, 1, 1));
  }

  @Test
  public void aDoorOpensOnlyWithItsKeyOnceEnteredAndTakesTheKey() throws Exception {
    setTile(2, 14, World.GATEWAY_TILE_AZUL_VER);
    hero.setLlave_roja(1);
    // A red key does not open a blue door.
    assertTrue(world.checkCollision(hero, 21, 252, 18, 18));
    hero.setLlave_azul(1);
    assertFalse(world.checkCollision(hero, 21, 252, 18, 18));
    // Touching the door's edge does not open it yet; entering its tile at x 36 does.
    assertEquals(World.GATEWAY_TILE_AZUL_VER, world.getTile(36, 252));
    assertFalse(world.checkCollision(hero, 36, 252, 18, 18));
    assertEquals(World.GATEWAY_TILE_AZUL_VER_OPEN, world.getTile(36, 252));
    assertEquals(0, hero.getLlave_azul());
    assertEquals(1, hero.getLlave_roja());
    // Open, it lets the hero through without a key.
    assertFalse(world.checkCollision(hero, 24, 252, 18, 18));
  }

  @Test
  public void theFinalDoorOpensOnlyWithTheSword() throws Exception {
    assertTrue(world.checkCollision(hero, 18, 51, 18, 18));
    assertEquals(World.GATEWAY_TILE_FINAL_HOR, world.getTile(18, 36));
    hero.setTieneEspada(true);
    // With the sword, touching the door at tile (1,2) from below opens it on the spot.
    assertFalse(world.checkCollision(hero, 18, 51, 18, 18));
    assertEquals(World.GATEWAY_TILE_FINAL_HOR_OPEN, world.getTile(18, 36));
  }

  @Test
  public void aLevelIsReadByNameAndAnUnknownNameKeepsTheMap() throws Exception {
    // LEVEL2 is 6 by 8 tiles; reading a position outside the map gives -1.
    world.loadLevel("LEVEL2");
    assertEquals(6, world.tilesWide);
    assertEquals(8, world.tilesHigh);
    assertEquals(World.WALL_TILE_1, world.getTile(0, 0));
    assertEquals(World.GATEWAY_TILE_FINAL_HOR, world.getTile(18, 36));
    assertEquals(World.ESPADA, world.getTile(54, 54));
    assertEquals(World.NO_TILE, world.getTile(18, 108));
    assertEquals(-1, world.getTile(108, 0));
    world.loadLevel("level9");
    assertEquals(6, world.tilesWide);
    assertEquals(World.ESPADA, world.getTile(54, 54));
  }

  @Test
  public void aBulletFliesInItsDirectionAndAnyOtherDirectionIsDown() throws Exception {
    int[] directions = {Actor.RIGHT_D, Actor.LEFT_D, Actor.UP_D, Actor.DOWN_D, Actor.FIRE};
    // Each result is 8 pixels from (45,117). FIRE is not a direction, so it moves the bullet down
    // like DOWN_D.
    int[][] expected = {{53, 117}, {37, 117}, {45, 109}, {45, 125}, {45, 125}};
    for (int i = 0; i < directions.length; i++) {
      Bullet bullet = world.getBulletFromPool();
      bullet.init(Actor.BOSS_GUN, hero, 45, 117, directions[i]);
      bullet.cycle(100);
      assertEquals(expected[i][0], bullet.getX());
      assertEquals(expected[i][1], bullet.getY());
    }
  }
}
