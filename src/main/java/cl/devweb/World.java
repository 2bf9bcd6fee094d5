package cl.devweb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class World {
	public static final int TILE_HEIGHT = 18;
	public static final int TILE_WIDTH = 18;
	public static final int TILE_HALF_HEIGHT = TILE_HEIGHT / 2;
	public static final int TILE_HALF_WIDTH = TILE_WIDTH / 2;

	private ImageSet tiles;
	public int tilesWide;
	public int tilesHigh;
	private int viewWidth, viewHeight;

	public static final byte NO_TILE = 0;
	public static final byte START_REAL_TILE = 1;
	public static final byte WALL_TILE_1 = 1;
	public static final byte WALL_TILE_2 = 2;
	public static final byte WALL_TILE_3 = 3;
	public static final byte WALL_TILE_4 = 4;
	public static final byte WALL_TILE_5 = 5;
	public static final byte WALL_TILE_6 = 6;
	public static final byte WALL_TILE_7 = 7;
	public static final byte WALL_TILE_8 = 8;
	public static final byte WALL_TILE_9 = 9;
	public static final byte WALL_TILE_10 = 10;
	public static final byte WALL_TILE_11 = 11;
	public static final byte GATEWAY_TILE_ROJO_HOR = 12;
	public static final byte GATEWAY_TILE_ROJO_HOR_OPEN = 13;
	public static final byte GATEWAY_TILE_ROJO_VER = 14;
	public static final byte GATEWAY_TILE_ROJO_VER_OPEN = 15;
	public static final byte GATEWAY_TILE_AZUL_HOR = 16;
	public static final byte GATEWAY_TILE_AZUL_HOR_OPEN = 17;
	public static final byte GATEWAY_TILE_AZUL_VER = 18;
	public static final byte GATEWAY_TILE_AZUL_VER_OPEN = 19;
	public static final byte GATEWAY_TILE_AMARIL_HOR = 20;
	public static final byte GATEWAY_TILE_AMARIL_HOR_OPEN = 21;
	public static final byte GATEWAY_TILE_AMARIL_VER = 22;
	public static final byte GATEWAY_TILE_AMARIL_VER_OPEN = 23;
	public static final byte GATEWAY_TILE_VERDE_HOR = 24;
	public static final byte GATEWAY_TILE_VERDE_HOR_OPEN = 25;
	public static final byte GATEWAY_TILE_VERDE_VER = 26;
	public static final byte GATEWAY_TILE_VERDE_VER_OPEN = 27;

	public static final byte LLAVE_TILE_ROJA = 28;
	public static final byte LLAVE_TILE_AZUL = 29;
	public static final byte LLAVE_TILE_AMARIL = 30;
	public static final byte LLAVE_TILE_VERDE = 31;
	public static final byte BLACK_TILE_HOLE = 32;
	public static final byte PALANCA_TILE_IZQ = 33;
	public static final byte PALANCA_TILE_DER = 34;
	public static final byte GATEWAY_TILE_FINAL_HOR = 35;
	public static final byte GATEWAY_TILE_FINAL_HOR_OPEN = 36;
	public static final byte ESPADA = 37;
	public static final byte END_REAL_TILE = 37;
	/**
	 * The activator range holds the single value 90. Such a tile spawns a boss the first time it
	 * comes into the render area and is then cleared.
	 */
	public static final byte START_ACTIVATOR_TILE = 90;
	public static final byte BOSS_ACTIVATOR_TILE = 90;
	public static final byte END_ACTIVATOR_TILE = 90;
	private int viewX;
	private int viewY;
	private int startX;
	private int startY;
	private int levelNum;
	private byte[][] tileMap;

	private ActorPool bossPool;
	private ActorPool bulletPool;
	private long lastCycleTime;
	private Hero playerHero;
	private boolean wantLevelOver;

	/**
	 * Construct the world with given view width and view height.
	 * 
	 * @param viewWidthArg
	 *            pixel width of the viewable part of the level
	 * @param viewHeightArg
	 *            pixel height of the viewable part of the level
	 */
	public World(int viewWidthArg, int viewHeightArg) {
		super();
		viewWidth = viewWidthArg;
		viewHeight = viewHeightArg;
		levelNum = 1;

		// setup the tiles image sets
		Image tileGraphics = ImageSet.loadClippedImage("/wall.png", 0, 0);
		// One frame per tile value 0..37, so a tile value is also its state index in tiles. The
		// strip in wall.png must hold 38 frames of 18x18 pixels, 684 pixels wide in all.
		int num_tiles = END_REAL_TILE + 1;
		tiles = new ImageSet(num_tiles);
		Image tileFormImages[] = ImageSet.extractFrames(tileGraphics, 0, 0, num_tiles,
				1, World.TILE_WIDTH, World.TILE_HEIGHT);
		for (int i = 0; i < num_tiles; i++) {
			Image wallFrame[] = { tileFormImages[i] };
			tiles.addState(wallFrame, 0);
		}

		// setup the boss pool
		Hero boss[] = new Hero[3];
		for (int i = 0; i < boss.length; i++) {
			boss[i] = new Hero(this);
		}
		bossPool = new ActorPool(boss);

		// setup the bullet pool
		Bullet bullets[] = new Bullet[9];
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = new Bullet(this);
		}
		bulletPool = new ActorPool(bullets);

	}

	/**
	 * Generate a level of the given type.
	 */
	public void generateLevel(int level) {
		// Runs before the map is read, so bosses and bullets from the previous level are cleared
		// first. playerHero must already be set through setPlayerHero, because restart resets it.
		restart();
		loadLevel("level" + level);
		if (level == 1) {
			startX = 1;
			startY = 14;
		} else if (level == 2) {
			startX = 1;
			startY = 6;
		}
		// Positions are in pixels: tile (1,14) for level 1 becomes (18, 252). Any level other than
		// 1 or 2 keeps whatever startX and startY held before.
		playerHero.setStartingPos(startX * TILE_WIDTH, startY * TILE_HEIGHT);
		playerHero.setX(startX * TILE_WIDTH);
		playerHero.setY(startY * TILE_HEIGHT);
		playerHero.setStartingXR(startX * TILE_WIDTH);
		playerHero.setStartingYR(startY * TILE_HEIGHT);
		playerHero.setTieneEspada(false);

		// Saving right after generating means a stored game always exists for the level just
		// started, written with the tile map as loaded.
		saveLevel();

	}

	//
	// Level Related Stuff (Map Loading, Saving, etc)
	//

	/**
	 * Load a level from a resource file.
	 */
	public void loadLevel(String levelName) {
		// Resource format: '!' then a level name ending in '~', matched without regard to case.
		// Then two 2-character fields for width and height, then width*height 2-character tile
		// codes, row by row. Each size is limited to 99 by its two characters.
		InputStream is = null;
		try {

			is = getClass().getResourceAsStream("/levels.dat");

			boolean foundLevel = false;
			int b = is.read();
			while (b != -1 && !foundLevel) {
				if (b == '!') {
					// If the stream ends before '~', readString returns null and this call throws
					// into the catch below, leaving tileMap as it was.
					String ln = readString(is, (byte) '~').toLowerCase();
					if (ln.equals(levelName.toLowerCase())) {
						foundLevel = true;
					}
				}
				// Once the name matches, no further byte is read, so the stream sits just after
				// '~'.
				if (!foundLevel) {
					b = is.read();
				}
			}

			// On an unknown name the exception is only printed, and the previous tileMap and sizes
			// remain.
			if (b == -1) {
				throw new Exception("unknown level: " + levelName);
			}

			byte[] buffer = new byte[2];
			int bytesRead;

			is.read(buffer);
			String tws = new String(buffer, 0, 2);
			is.read(buffer);
			String ths = new String(buffer, 0, 2);
			tilesWide = Integer.parseInt(tws.trim());

			tilesHigh = Integer.parseInt(ths.trim());
			System.out.println("wide=" + tilesWide + "  height=" + tilesHigh);
			tileMap = new byte[tilesHigh][tilesWide];

			bytesRead = 0;
			for (int ty = 0; ty < tilesHigh; ty++) {
				for (int tx = 0; tx < tilesWide; tx++) {
					byte c = 0;
					bytesRead = is.read(buffer);
					// If the stream runs out, the remaining tiles stay 0 (NO_TILE).
					if (bytesRead > 0) {
						tws = new String(buffer, 0, 2).trim();
						// A '-' is only logged. parseByte still accepts negative codes, and a code
						// outside -128..127 throws.
						if (tws.indexOf("-") != -1) {
							System.out.println("problema de lectura:  " + tx
									+ ", " + ty);
						}
						c = Byte.parseByte(tws);
						tileMap[ty][tx] = c;
					}

				}
			}

		} catch (Exception e) {
			System.out
					.println("Exception loading map file : " + e);
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Read a string from the stream until the given terminator character.
	 * 
	 * @param is
	 *            stream to read bytes from
	 * @param terminator
	 *            terminating character
	 * @return string read from stream or null if failed
	 */
	private String readString(InputStream is, byte terminator) {
		// null is returned only when the stream ends before the terminator or the read fails.
		String result = null;
		try {
			StringBuffer sb = new StringBuffer();
			for (int b = is.read(); b != -1; b = is.read()) {
				if (b == terminator) {
					return sb.toString();
				} else {
					sb.append((char) b);
				}
			}
		} catch (IOException e) {
			System.out.println("IOException: " + e);
			e.printStackTrace();
		}

		return result;
	}

	/** Getter for levelNum property. */
	public int getLevelNum() {
		return levelNum;
	}

	/** Setter for levelNum property. */
	public void setLevelNum(int levelNum) {
		this.levelNum = levelNum;
	}

	/**
	 * Get the next free bullet in the pool.
	 * 
	 * @return the next free bullet in the pool
	 */
	public final Bullet getBulletFromPool() {
		return (Bullet) bulletPool.getNextFree();
	}

	/**
	 * Release a bullet and put it back in the pool.
	 * 
	 * @param bullet
	 *            bullet to release
	 */
	public final void releaseBullet(Bullet bullet) {
		bullet.deactivate();
		bulletPool.release(bullet);
	}

	/**
	 * Get the next boss from the pool.
	 * 
	 * @return the next boss from the pool
	 */
	public final Hero getBossFromPool() {
		return (Hero) bossPool.getNextFree();
	}

	/**
	 * Release a boss and put it back in the pool.
	 * 
	 * @param hero
	 *            boss to release
	 */
	public final void releaseHero(Hero hero) {
		hero.deactivate();
		bossPool.release(hero);
	}

	/**
	 * Get the player hero.
	 * 
	 * @return the player hero
	 */
	public final Hero getPlayerHero() {
		return playerHero;
	}

	/**
	 * Set the player hero.
	 * 
	 * @param hero
	 *            player hero
	 */
	public final void setPlayerHero(Hero hero) {
		playerHero = hero;
	}

	/**
	 * Where is the view drawn from within the world.
	 * 
	 * @param viewXArg
	 *            x value within level
	 * @param viewYArg
	 *            y value within level
	 */
	public final void setView(int viewXArg, int viewYArg) {
		viewX = viewXArg;
		viewY = viewYArg;
	}

	//
	// collisions stuff
	//
	public final boolean colision_puerta(int t1, int t2, int t3, int t4,
			int hor, int hor_open, int ver, int ver_open) {
		boolean resultado = false;
		// Corners are t1 top-left, t2 top-right, t3 bottom-left and t4 bottom-right. A horizontal
		// door counts only when it covers the whole top or bottom edge, a vertical door only the
		// whole left or right edge. One corner on a door is not enough.
		if ((t1 == hor && t2 == hor) || (t1 == hor_open && t2 == hor_open)
				|| (t3 == hor && t4 == hor)
				|| (t3 == hor_open && t4 == hor_open)
				|| (t1 == ver && t3 == ver)
				|| (t1 == ver_open && t3 == ver_open)
				|| (t2 == ver && t4 == ver)
				|| (t2 == ver_open && t4 == ver_open)) {
			resultado = true;

		}
		return resultado;

	}

	public final boolean colision_sprite(int t1, int t2, int t3, int t4,
			int tipo) {
		boolean resultado = false;
		// True when any full edge of the box lies on the given tile type.
		if ((t1 == tipo && t2 == tipo) || (t3 == tipo && t4 == tipo)
				|| (t1 == tipo && t3 == tipo) || (t2 == tipo && t4 == tipo)) {
			resultado = true;
		}
		return resultado;
	}

	public final boolean overlap_full(int t1, int t2, int t3, int t4, int tile) {
		boolean resultado = false;

		// True only when all four corners are on the same tile.
		if ((t1 == tile) && (t2 == tile) && (t3 == tile) && (t4 == tile)) {
			resultado = true;
		}

		return resultado;
	}

	/**
	 * Check for collisions between this actor and the world. If hits an enemy,
	 * call the collision method of both actors.
	 * 
	 * @param hitter
	 *            actor to check collisions for
	 * @param x
	 *            check from this x position
	 * @param y
	 *            check from this y position
	 * @param w
	 *            boundary width to check from x position
	 * @param h
	 *            boundary height to check from y position
	 * @return true if collision, false otherwise
	 */
	public final boolean checkCollision(Actor hitter, int x, int y, int w, int h) {

		int t1 = getTile(x, y);
		// A single-point probe is blocked by every tile in 1..37, including keys, open doors and
		// the sword. The off-grid value -1 is outside that range, so points off the map are never
		// blocked here.
		if (w == 1 && h == 1) {
			if ((t1 >= START_REAL_TILE) && (t1 <= END_REAL_TILE)) {
				hitter.onCollision(null);
				return true;
			}
		} else {
			int t2 = getTile(x + w - 1, y);
			int t3 = getTile(x, y + h - 1);
			int t4 = getTile(x + w - 1, y + h - 1);

			if (((t1 >= START_REAL_TILE) && (t1 <= END_REAL_TILE))
					|| ((t2 >= START_REAL_TILE) && (t2 <= END_REAL_TILE))
					|| ((t3 >= START_REAL_TILE) && (t3 <= END_REAL_TILE))
					|| ((t4 >= START_REAL_TILE) && (t4 <= END_REAL_TILE))) {


				// Solid unless some box edge lies fully on a door, key, hole, final door or sword.
				// Those cases fall through to the pickup handling, which only the player gets.
				// Other actors pass such tiles without a collision.
				if (!(colision_puerta(t1, t2, t3, t4,
						GATEWAY_TILE_AMARIL_HOR, GATEWAY_TILE_AMARIL_HOR_OPEN,
						GATEWAY_TILE_AMARIL_VER, GATEWAY_TILE_AMARIL_VER_OPEN))
						&& !(colision_puerta(t1, t2, t3, t4,
								GATEWAY_TILE_AZUL_HOR,
								GATEWAY_TILE_AZUL_HOR_OPEN,
								GATEWAY_TILE_AZUL_VER,
								GATEWAY_TILE_AZUL_VER_OPEN))

						&& !(colision_puerta(t1, t2, t3, t4,
								GATEWAY_TILE_ROJO_HOR,
								GATEWAY_TILE_ROJO_HOR_OPEN,
								GATEWAY_TILE_ROJO_VER, GATEWAY_TILE_ROJO_VER_OPEN)) && !(colision_puerta(t1, t2, t3, t4,
			                            GATEWAY_TILE_VERDE_HOR,
			                            GATEWAY_TILE_VERDE_HOR_OPEN,
			                            GATEWAY_TILE_VERDE_VER,
			                            GATEWAY_TILE_VERDE_VER_OPEN))
						 && !colision_sprite(t1, t2,
								t3, t4, LLAVE_TILE_AMARIL)
						&& !colision_sprite(t1, t2, t3, t4, LLAVE_TILE_AZUL)
						&& !colision_sprite(t1, t2, t3, t4, LLAVE_TILE_ROJA)
						&& !colision_sprite(t1, t2, t3, t4, LLAVE_TILE_VERDE)
						&& !colision_sprite(t1, t2, t3, t4, BLACK_TILE_HOLE)
						&& !colision_sprite(t1, t2, t3, t4,
								GATEWAY_TILE_FINAL_HOR)
								&& !colision_sprite(t1, t2, t3, t4, ESPADA)
								&& !colision_sprite(t1, t2, t3, t4, 
								GATEWAY_TILE_FINAL_HOR_OPEN)
								

				) {

					hitter.onCollision(null);
					return true;
				} else if (hitter == playerHero) {
					// Only the tile under the top-left corner (x, y) is consumed or opened. When
					// the matching edge lies elsewhere, the move is still allowed but the map and
					// key counts stay unchanged.
					int tx = this.getTileAtX(x);
					int ty = this.getTileAtY(y);
					boolean abrio = false;
					// Each key taken adds one to its colour's counter and removes the key from the
					// map.
					if (colision_sprite(t1, t2, t3, t4, LLAVE_TILE_ROJA)) {
						abrio = true;
						if (tileMap[ty][tx] == LLAVE_TILE_ROJA) {
							tileMap[ty][tx] = NO_TILE;
							playerHero.setLlave_roja(playerHero.getLlave_roja() + 1);
							System.out.println("roja=" + playerHero.getLlave_roja());
						}
					}
					
					if (colision_sprite(t1, t2, t3, t4, LLAVE_TILE_VERDE)) {
						abrio = true;
						if (tileMap[ty][tx] == LLAVE_TILE_VERDE) {
							tileMap[ty][tx] = NO_TILE;
							playerHero.setLlave_verde(playerHero.getLlave_verde() + 1);
							System.out.println("verde=" + playerHero.getLlave_verde());
						}
					}

					if (colision_sprite(t1, t2, t3, t4, LLAVE_TILE_AMARIL)) {
						abrio = true;
						if (tileMap[ty][tx] == LLAVE_TILE_AMARIL) {
							tileMap[ty][tx] = NO_TILE;
							playerHero.setLlave_amaril(playerHero.getLlave_amaril() + 1);
							System.out.println("amarilla="
									+ playerHero.getLlave_amaril());
						}
					}

					if (colision_sprite(t1, t2, t3, t4, LLAVE_TILE_AZUL)) {
						abrio = true;
						if (tileMap[ty][tx] == LLAVE_TILE_AZUL) {
							tileMap[ty][tx] = NO_TILE;
							playerHero.setLlave_azul(playerHero.getLlave_azul() + 1);
							System.out.println("azul="
									+ playerHero.getLlave_azul());
						}
					}

					// Puerta roja horizontal
					if (colision_sprite(t1, t2, t3, t4, GATEWAY_TILE_ROJO_HOR)
							&& playerHero.getLlave_roja() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_ROJO_HOR) {
							tileMap[ty][tx] = GATEWAY_TILE_ROJO_HOR_OPEN;
							playerHero.setLlave_roja(playerHero.getLlave_roja() - 1);
						}
					}
					// puerta roja vertical
					if (colision_sprite(t1, t2, t3, t4, GATEWAY_TILE_ROJO_VER)
							&& playerHero.getLlave_roja() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_ROJO_VER) {
							tileMap[ty][tx] = GATEWAY_TILE_ROJO_VER_OPEN;
							playerHero.setLlave_roja(playerHero.getLlave_roja() - 1);
						}
					}

					// puerta roja abierta

					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_ROJO_HOR_OPEN)
							|| colision_sprite(t1, t2, t3, t4,
									GATEWAY_TILE_ROJO_VER_OPEN)) {
						abrio = true;
					}

					// puerta amarrilla horizontal

					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_AMARIL_HOR)
							&& playerHero.getLlave_amaril() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_AMARIL_HOR) {
							tileMap[ty][tx] = GATEWAY_TILE_AMARIL_HOR_OPEN;
							playerHero.setLlave_amaril(playerHero.getLlave_amaril() - 1);
						}
					}

					// amarilla vertical
					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_AMARIL_VER)
							&& playerHero.getLlave_amaril() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_AMARIL_VER) {
							tileMap[ty][tx] = GATEWAY_TILE_AMARIL_VER_OPEN;
							playerHero.setLlave_amaril(playerHero.getLlave_amaril() - 1);
						}
					}

					// puerta amarilla abiert
					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_AMARIL_HOR_OPEN)
							|| colision_sprite(t1, t2, t3, t4,
									GATEWAY_TILE_AMARIL_VER_OPEN)) {
						abrio = true;
					}

					// puerta azul horizontal

					if (colision_sprite(t1, t2, t3, t4, GATEWAY_TILE_AZUL_HOR)
							&& playerHero.getLlave_azul() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_AZUL_HOR) {
							tileMap[ty][tx] = GATEWAY_TILE_AZUL_HOR_OPEN;
							playerHero.setLlave_azul(playerHero.getLlave_azul() - 1);
						}
					}

					// puerta azul vertical
					if (colision_sprite(t1, t2, t3, t4, GATEWAY_TILE_AZUL_VER)
							&& playerHero.getLlave_azul() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_AZUL_VER) {
							tileMap[ty][tx] = GATEWAY_TILE_AZUL_VER_OPEN;
							playerHero.setLlave_azul(playerHero.getLlave_azul() - 1);
						}
					}

					// puerta azul abiert
					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_AZUL_HOR_OPEN)
							|| colision_sprite(t1, t2, t3, t4,
									GATEWAY_TILE_AZUL_VER_OPEN)) {
						abrio = true;
					}
					// puerta verde horizontal

					if (colision_sprite(t1, t2, t3, t4, GATEWAY_TILE_VERDE_HOR)
							&& playerHero.getLlave_verde() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_VERDE_HOR) {
							tileMap[ty][tx] = GATEWAY_TILE_VERDE_HOR_OPEN;
							playerHero.setLlave_verde(playerHero.getLlave_verde() - 1);
						}
					}
					// puerta verde vertical
					if (colision_sprite(t1, t2, t3, t4, GATEWAY_TILE_VERDE_VER)
							&& playerHero.getLlave_verde() > 0) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_VERDE_VER) {
							tileMap[ty][tx] = GATEWAY_TILE_VERDE_VER_OPEN;
							playerHero.setLlave_verde(playerHero.getLlave_verde() - 1);
						}
					}

					// puerta verde abierta
					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_VERDE_HOR_OPEN)
							|| colision_sprite(t1, t2, t3, t4,
                                    GATEWAY_TILE_VERDE_VER_OPEN)) {
                        abrio = true;
                    }

					// puerta final
					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_FINAL_HOR)&& playerHero.isTieneEspada()) {
						abrio = true;
						if (tileMap[ty][tx] == GATEWAY_TILE_FINAL_HOR) {
							tileMap[ty][tx] = GATEWAY_TILE_FINAL_HOR_OPEN;
						}
					}
					
					// puerta final abierta
					if (colision_sprite(t1, t2, t3, t4,
							GATEWAY_TILE_FINAL_HOR_OPEN)) {
						abrio = true;						
						// Ends the level directly, only when the top-left corner is in tile column
						// 1, row 2.
						if ((tx==1 && ty ==2)) {
							GameScreen.getGameScreen().notifyLevelOver();
						}
					}

					if (colision_sprite(t1, t2, t3, t4,
							BLACK_TILE_HOLE)) {
						// The hole returns at once, before the sword check, and hands a pooled
						// bullet to the hitter.
						Actor bullet = bulletPool.getNextFree();
						bullet.setType(Actor.HOLE_ITSELF);
						System.out.println("hoyo "+bullet);
						hitter.onCollision(bullet);
						return true;
					}
					
					if (colision_sprite(t1, t2, t3, t4,
							ESPADA)) {
						
						abrio = true;
						if (tileMap[ty][tx] == ESPADA) {
							tileMap[ty][tx] = NO_TILE;
							playerHero.setTieneEspada(true);
						}
					}
					// Nothing matched as passable, for example a closed door with no key left, so
					// this counts as a wall hit.
					if (!abrio) {
						hitter.onCollision(null);
						return true;
					}

				}

			}
		}

		// hit the first collidable target
		if (hitter.isBullet()) {
			if (hitter.getOwner().getType() == Actor.PLAYER_HERO) {
				// bullet is heros, so check if hit any enemies
				for (Actor a = bossPool.getFirstUsed(); a != null; a = a.getNextLinked()) {
					if (a.isCollidable() && a.isCollidingWith(hitter)) {
						hitter.onCollision(a);
						a.onCollision(hitter);
						return true;
					}
				}
			} else {
				// bullet is an enemies, so check if hit the hero
				if (playerHero.isCollidable() && playerHero.isCollidingWith(hitter)) {
					hitter.onCollision(playerHero);
					playerHero.onCollision(hitter);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Cycle the level for the given duration so that all objects within the
	 * level can update their internal state.
	 * 
	 * @param msSinceLastCycle
	 *            number of milliseconds since last cycle was called
	 */
	protected final void cycle(long msSinceLastCycle) {
		// With zero or negative elapsed time nothing moves, but the time is still recorded and a
		// pending level-over is still delivered. Update order is bosses, then player, then
		// bullets.
		if (msSinceLastCycle > 0) {
			// cycle the bosses
			for (Actor a = bossPool.getFirstUsed(); a != null; a = a.getNextLinked()) {
				a.cycle(msSinceLastCycle);
			}

			// cycle the player
			playerHero.cycle(msSinceLastCycle);

			// cycle the bullets
			for (Actor bullet = bulletPool.getFirstUsed(); bullet != null; bullet = bullet.getNextLinked()) {
				bullet.cycle(msSinceLastCycle);
			}

		}

		lastCycleTime = System.currentTimeMillis();

		// notify the game screen that we want to end the level
		if (wantLevelOver) {
			GameScreen.getGameScreen().notifyLevelOver();
			wantLevelOver = false;
		}

	}

	/**
	 * Reset the state to when starting a new game.
	 */
	public void restart() {
		// release all the used bosses and their bullets
		Actor next;
		for (Hero hero = (Hero) bossPool.getFirstUsed(); hero != null; hero = (Hero) next) {
			// The next link is read before release, since releasing moves the actor out of the
			// used list.
			next = hero.getNextLinked();

			// Bosses that are hidden or exploding go back to the pool. Live ones are reset in
			// place.
			if (!hero.isVisible() || hero.isExploding()) {
				// deactive and put back in pool
				releaseHero(hero);
			} else {
				// reset boss to normal
				hero.reset();
			}
		}

		playerHero.reset();

		// release all the used bullets
		for (Actor a = bulletPool.getFirstUsed(), next2; a != null; a = next2) {
			next2 = a.getNextLinked();
			releaseBullet((Bullet) a);
		}

	}

	/**
	 * Clear the state to when quitting a game.
	 */
	public void clear() {
		// release all the used bosses and their weapons
		Actor a, next;
		// Unlike restart, every boss is released, whatever its state.
		for (a = bossPool.getFirstUsed(); a != null; a = next) {
			next = a.getNextLinked();
			releaseHero((Hero) a);
		}

		playerHero.reset();

		// release all the used weapons
		for (a = bulletPool.getFirstUsed(); a != null; a = next) {
			next = a.getNextLinked();
			releaseBullet((Bullet) a);
		}

	}
	
	//
	// World tile stuff
	//

	/**
	 * Get the tile the given pixel x position is at.
	 * 
	 * @param x
	 *            pixel x
	 * @return tile x coordinate
	 */
	public final int getTileAtX(int x) {
		// Integer division truncates toward zero, so x from -17 to -1 gives column 0, the same as
		// x from 0 to 17. For example, x = -5 gives 0 and x = 40 gives 2.
		return x / TILE_WIDTH;
	}

	/**
	 * Get the tile the given pixel y position is at.
	 * 
	 * @param y
	 *            pixel y
	 * @return tile y coordinate
	 */
	public final int getTileAtY(int y) {
		return y / TILE_HEIGHT;
	}

	/**
	 * Get the x pixel position of the center of the tile at the given pixel x.
	 * 
	 * @param x
	 *            pixel x
	 * @return pixel x of center of the given tile
	 */
	public final int getTileCenterPosX(int x) {
		// Example: x = 40 is in column 2, giving 2*18 + 9 = 45.
		return getTileAtX(x) * TILE_WIDTH + TILE_HALF_WIDTH;
	}

	/**
	 * Get the y pixel position of the center of the tile at the given pixel y.
	 * 
	 * @param y
	 *            pixel y
	 * @return pixel y of center of the given tile
	 */
	public final int getTileCenterPosY(int y) {
		return getTileAtY(y) * TILE_HEIGHT + TILE_HALF_HEIGHT;
	}

	/**
	 * Get the tile at a given pixel x,y position.
	 * 
	 * @param x
	 *            pixel x position
	 * @param y
	 *            pixel y position
	 * @return tile at given pixel position, or -1 if off grid
	 */
	public final byte getTile(int x, int y) {
		int tx = getTileAtX(x);
		int ty = getTileAtY(y);
		if (tx >= 0 && tx < tilesWide && ty >= 0 && ty < tilesHigh) {
			return tileMap[ty][tx];
		} else {
			// -1 falls outside both the real and the activator ranges.
			return -1;
		}
	}

	/**
	 * Render the level to the given graphics.
	 * 
	 * @param g
	 *            graphics object to render level onto
	 */
	public final void render(Graphics g) {
		try {
			// render the tiles
			int startTileX = (viewX / TILE_WIDTH) - 1;
			int startTileY = (viewY / TILE_HEIGHT) - 1;
			int endTileX = ((Math.abs(viewX) + viewWidth) / TILE_WIDTH) + 1;
			int endTileY = ((Math.abs(viewY) + viewHeight) / TILE_HEIGHT) + 1;
			if (endTileX > tilesWide) {
				endTileX = tilesWide;
			}
			if (endTileY > tilesHigh) {
				endTileY = tilesHigh;
			}

			int tileX;
			int tileY;
			byte tileType = NO_TILE;
			int xpos = 0, ypos = 0;

			// render each tile
			for (tileY = startTileY; tileY < endTileY; tileY++) {
				for (tileX = startTileX; tileX < endTileX; tileX++) {
					// Negative starting indices from the margin are skipped here. The end indices
					// are already clamped to the map size.
					if (tileY >= 0 && tileX >= 0) {
						tileType = tileMap[tileY][tileX];
						xpos = (tileX * TILE_WIDTH) - viewX;
						ypos = (tileY * TILE_HEIGHT) - viewY;

						// see if this tile is on the screen and if so render
						// it
						if (xpos > -TILE_WIDTH && xpos < viewWidth
								&& ypos > -TILE_HEIGHT && ypos < viewHeight) {

							if ((tileType >= START_REAL_TILE)
									&& (tileType <= END_REAL_TILE)) {

								// use a real tile
								tiles.draw(g, tileType, 0, xpos, ypos);
								
							} else {

								// Values below 90 outside 1..37, such as NO_TILE, are drawn with
								// their own frame.
								if (tileType < START_ACTIVATOR_TILE) {
									
								
									tiles.draw(g, tileType, 0, xpos, ypos);
									

								}

								if ((tileType >= START_ACTIVATOR_TILE)
										&& (tileType <= END_ACTIVATOR_TILE)) {
									
									// Spawning happens while drawing, so a boss appears once its
									// activator enters the scanned area.
									activateTile(tileX, tileY);
								

								}
								
							}

						}

					}
				}
			}

			// render all the bosses
			Actor a;
			for (a = bossPool.getFirstUsed(); a != null; a = a.getNextLinked()) {
				a.render(g, viewX, viewY);
			}

			// render the player hero
			playerHero.render(g, viewX, viewY);

			// render all the bullets
			for (a = bulletPool.getFirstUsed(); a != null; a = a.getNextLinked()) {
				if (Tools.isPointInRect(a.getX(), a.getY(), viewX - TILE_WIDTH,
						viewY - TILE_HEIGHT, endTileX * TILE_WIDTH, endTileY
								* TILE_HEIGHT)) {
					a.render(g, viewX, viewY);
				}

			}

		} catch (Exception e) {
			System.out.println("App exception: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Activate any tiles that should do something when they are seen.
	 * 
	 * @param tileX
	 *            x position of tile
	 * @param tileY
	 *            y position of tile
	 */
	private final void activateTile(int tileX, int tileY) {
		byte tileType = tileMap[tileY][tileX];
		int xpos = tileX * TILE_WIDTH;
		int ypos = tileY * TILE_HEIGHT;

		System.out.println("activamos " + tileType);
		// determine which tile to activate
		switch (tileType) {

		case BOSS_ACTIVATOR_TILE:
			// Must be followed by clearing the tile, or the boss would spawn again on every frame.
			getBossFromPool().init(Actor.BOSS_PLY, xpos, ypos);
			break;

		default:
			break;
		}

		// replace the activator tile with an empty tile
		tileMap[tileY][tileX] = NO_TILE;

		System.out.println("activamos " + tileType);

	}
	
	
	//
	// saving stuff
	//
	
	/**
	 * Save the player hero and level state to permanent storage.
	 */
	public boolean saveLevel() {
		// Record layout: six ints (levelNum, lives, startX, startY, tilesWide, tilesHigh), then
		// tilesWide*tilesHigh tile bytes, row by row. A 20x15 map takes 24 + 300 = 324 bytes.
		// loadLevel() and getSavedLevel() read it in the same order.
		RecordStore store = null;
		try {
			
				
			// first delete any previous state
			try {
				// Deleting first means the store reopens empty. A missing store is not an error.
				RecordStore.deleteRecordStore("Level");
			} catch (RecordStoreNotFoundException rse) {
			}

			// open the store and add the state
			store = RecordStore.openRecordStore(
					"Level", true);

			// write the record
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteOutputStream);

			dataOutputStream.writeInt(levelNum);
			dataOutputStream.writeInt(GameScreen.getGameScreen().getLives());
			dataOutputStream.writeInt(startX);
			dataOutputStream.writeInt(startY);
			dataOutputStream.writeInt(tilesWide);
			dataOutputStream.writeInt(tilesHigh);

			
				for (int ty = 0; ty < tilesHigh; ty++) {
					for (int tx = 0; tx < tilesWide; tx++) {
						dataOutputStream.writeByte(tileMap[ty][tx]);
					}
				}
			

			dataOutputStream.flush();
			byte[] recordOut = byteOutputStream.toByteArray();
			try {
				// In a freshly created store record 1 does not exist yet, so setRecord fails and
				// addRecord creates it. The first record ID in an RMS store is 1.
				store.setRecord(1, recordOut, 0, recordOut.length);
			} catch (InvalidRecordIDException ir) {
				store.addRecord(recordOut, 0, recordOut.length);
			}

			// clean up
			dataOutputStream.close();
			byteOutputStream.close();

			// Returns false on any I/O or record-store failure. The store is closed in every case.
			return true;
		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return false;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return false;
		} finally {
			// close the record store
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * Load the level number of a saved level.
	 * 
	 * @return level number that was saved, or 0 if not found
	 */
	public static int getSavedLevel() {
		// Returns 0 when no game was saved: opening without create throws
		// RecordStoreNotFoundException, which the RecordStoreException branch catches. Only the
		// first int of the record is read.
		RecordStore store = null;

		try {
			// open the existing store
			store = RecordStore.openRecordStore(
					"Level", false);

			// read the saved record
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(store.getRecord(1));
					
			DataInputStream dataInputStream = new DataInputStream(
					byteInputStream);

			// read the level
			int level = dataInputStream.readInt();			

			// clean up
			dataInputStream.close();
			byteInputStream.close();
			return level;
		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return 0;
		} catch (RecordStoreNotOpenException rse) {
			return 0;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return 0;
		} finally {
			// close the record store
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}

		
	}

	/**
	 * Load the player hero and level state from permanent storage.
	 */
	public int loadLevel() {
		// Opening with create set makes an empty store when none exists. getRecord(1) then throws
		// InvalidRecordIDException and the method returns 0. Fields read before a failure keep
		// their new values.
		RecordStore store = null;

		try {
			// open the store
			store = RecordStore.openRecordStore(
					"Level", true);

			// read the saved record
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
					store.getRecord(1));
			DataInputStream dataInputStream = new DataInputStream(
					byteInputStream);

			// read the level, lives, start position and map
			levelNum = dataInputStream.readInt();
			int lives = dataInputStream.readInt();
			startX = dataInputStream.readInt();
			startY = dataInputStream.readInt();
			tilesWide = dataInputStream.readInt();
			tilesHigh = dataInputStream.readInt();
			
			tileMap = new byte[tilesHigh][tilesWide];
			
			for (int ty = 0; ty < tilesHigh; ty++) {
				for (int tx = 0; tx < tilesWide; tx++) {
					tileMap[ty][tx] = dataInputStream.readByte();
				
				}
			}
					
			// The hero's start position and the lives count are applied before restart resets the
			// actors.
			playerHero.setStartingPos(startX * TILE_WIDTH, startY * TILE_HEIGHT);
			GameScreen.getGameScreen().setLives(lives);
			restart();
			// clean up
			dataInputStream.close();
			byteInputStream.close();
			return levelNum;
		} catch (IOException io) {
			System.out.println("IOException: " + io);
			return 0;
		} catch (RecordStoreException rse) {
			System.out.println("RSException: " + rse);
			return 0;
		} finally {
			// close the record store
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (RecordStoreNotOpenException e) {
			} catch (RecordStoreException e) {
			}
		}

	}

	/**
	 * Remove saved game from permanent storage.
	 */
	public void removeSavedGame() {
		try {
			// Deleting a store that does not exist is ignored.
			RecordStore.deleteRecordStore("Level");
		} catch (RecordStoreNotFoundException rse) {
		} catch (RecordStoreException e) {
		}

	}
	
}
