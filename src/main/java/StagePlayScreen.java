/*
 * Runs the screen that hosts a stage of a side-scrolling action game. Each frame, drawContent
 * dispatches on the screen state to one of six handlers: the pause prompt, the pause menu, the
 * help text, the story dialog, the bag/result view, the town scene, or the live game frame.
 * runGameFrame captures the focus position, handles exit, death and effect interludes, reads
 * input, and advances the player, units, projectiles, objects and messages. It then moves the
 * camera and paints the world back to front. loadResources builds a stage from
 * /res/map<stageType>.map (tiles, markers, spawns, bosses, parallax layers, music), and
 * releaseResources tears it down by reallocating the shared GameUtil arrays. Almost all state is
 * static in GameUtil, so the order of the update and paint calls within a frame carries meaning.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StagePlayScreen extends BaseScreen {
	/**
	 * Highlighted pause-menu row, 0 to 3; row 1 is the volume row and takes left/right. paintIntro
	 * sets it to 2 after enterState(0) has zeroed it.
	 */
	public int selectedIndex = 0;
    /**
     * Each row holds seven ints: [0] x (fixed point after initLayers), [1] y in pixels, [2] drift
     * or speed factor (fixed point after initLayers), [3] wrap width in pixels, [4] scroll mode,
     * [5] flag enabling the vertical offset, [6] vertical offset factor. paintBackground draws
     * these rows behind the tiles.
     */
    public int[][] scrollLayers = (int[][])null;
    /**
     * Same row layout as scrollLayers, drawn with layerSprites in the pass paintEffects runs after
     * the sprites. paintLayers skips that pass while this is null, and releaseResources sets it
     * back to null.
     */
    public int[][] backLayers = (int[][])null;
    /**
     * Vertical shift added to the y of the scroll layer being painted. paintLayers recomputes it
     * per layer, and it stays 0 unless that layer's [5] flag is set.
     */
    public int layerOffset = 0;
    /**
     * Images for scrollLayers, indexed by layer row; initLayers loads them and releaseResources
     * reallocates the array.
     */
    public Sprite[] layerImages = new Sprite[20];
    public Sprite[] layerSprites = new Sprite[20];
    /**
     * 0 while the pause menu takes navigation keys, 1 while the quit-to-main-menu confirmation
     * covers the screen.
     */
    public int dialogState = 0;
	/**
	 * Focus-unit position in fixed point, captured at the start of runGameFrame and by
	 * centerCamera. updateCamera and updateGameplay subtract it from the current position to get
	 * this frame's movement.
	 */
	public static int lastFocusX;
	public static int lastFocusY;
	/**
	 * Step counter 0 to 25 for the fade in paintStageStart. At 12 the screen is most covered and
	 * the stage switch is decided.
	 */
	public int frame = 0;

	/**
	 * Frames counted while GameUtil.pulseActive is set; tickBlink clears both after the count
	 * passes 16.
	 */
	public byte blinkTimer = 0;

	/**
	 * Frame index 0 to 4 of the hit effect drawn by paintAttackEffect.
	 */
	public int effectStep = 0;
	/**
	 * Badge image chosen by the stage group, drawn top-right by drawOverlay with stageNumber over
	 * it; stays null in town because loadResources case 19 never sets it.
	 */
	public Sprite backgroundImage = null;

	public int stageNumber = 0;
	/**
	 * Tile and decoration images indexed by tile value, loaded on first use as "m<value>.png" in
	 * loadMap. Tile values must stay below 120, and spawnQueueB/C entries index it with their [4]
	 * field.
	 */
	public Sprite[] spriteImages = new Sprite[120];
	/**
	 * Counts up to 2 while a combo above 1 is shown and resets to 0 otherwise.
	 */
	public int blinkCounter = 0;

	/**
	 * Static, so it is shared across instances; set true by each stage load. updateGameplay only
	 * reads controls when it is true.
	 */
	public static boolean stageLoaded = false;
	/**
	 * Reveal step of the story dialog in paintDefeat: 0 to 3 grow a clip over the backdrop, and
	 * above 3 the dialog text is drawn.
	 */
	public int transitionStep = 0;


    public StagePlayScreen(GameCanvas game) {
		super(game);
	}

	/**
	 * Pause wins over every state: only the prompt is drawn, and any key clears isPaused, with
	 * music restarting if sound is on. A pending dialog request switches to state 8 and skips this
	 * frame's drawing. States: 0 pause menu, 1 gameplay, 2 help text, 8 story dialog, 16 bag view,
	 * 19 town scene. After the handler runs, a dirty HUD makes the bag screen apply its pending
	 * action, and the money achievement is checked every frame.
	 */
	public final void drawContent(Graphics g) {
		if (GameUtil.isPaused) {
			GameCanvas.fillScreen(g, 7089411, null);
			g.setColor(16777215);
			GameUtil.drawOutlinedString(g, "按任意键继续", 120, 160, 17, 16777215, 144872);
			// Any nonzero key mask resumes; the game frame itself does not run on this call.
			if (super.game.keysPressed != 0) {
				GameUtil.isPaused = false;
				if (GameUtil.soundOn) {
					GameUtil.music.play(true);
				}
			}
			return;
		}

		// Cleared before any update runs, so it is true afterwards only if something during this
		// frame's updates set it.
		MobBrain.targetSpotted = false;
		// Consumed here so the dialog opens only once. Returning early skips the state handler,
		// and enterState(8) loads the dialog text that paintDefeat draws from the next frame on.
		if (GameUtil.dialogPending) {
			GameUtil.dialogPending = false;
			enterState((byte)8);
			return;
		}

		switch (super.state) {
			case 0:
				paintMenu(g);
				break;
			case 1:
				runGameFrame(g);
				break;
			case 2:
				paintIntro(g);
				break;
			case 8:
				paintDefeat(g);
				break;
			case 16:
				paintResult(g);
				break;
			// Town: stageMenu draws and reads input itself, then messages age and draw and
			// level-ups apply. When stageMenu.active becomes true, changeScreen is called with 1
			// and 15, values that match loadResources case 1 (stage load) and releaseResources
			// case 15 (town unload).
			case 19:
				GameUtil.stageMenu.drawAndInput(g);
				updateEffects();
				paintObjects(g);
				checkLevelUp();
				if (GameUtil.stageMenu.active) {
					super.game.changeScreen(this, (byte) 1, (byte) 15);
				}
				break;
		}

		if (GameUtil.hudDirty) {
			GameUtil.bagScreen.applyPendingAction();
		}

		// Reaching 100000 money unlocks achievement 10; the done flag keeps it from being unlocked
		// again each frame.
		if (!GameUtil.achievementDone[10] && GameStats.money >= 100000) {
			GameUtil.unlockAchievement((byte) 10);
		}
	}

	/**
	 * Bag view (state 16). When stageMenu.active is set, the stage world is drawn frozen behind
	 * it; otherwise the menu's own scene is drawn. When the bag asks to exit, control returns to
	 * gameplay (1) or town (19), whichever scene was behind.
	 */
	private void paintResult(Graphics g) {
		if (GameUtil.stageMenu.active) {
			paintBackground(g);
			paintTiles(g);
			paintEnemies(g);
			paintBackSprites(g);
			paintPlayer(g);
			paintFrontSprites(g);
			paintProjectiles(g);
			paintEffects(g);
			drawOverlay(g);
		} else {
			GameUtil.stageMenu.drawScene(g);
		}

		GameUtil.bagScreen.render(g);
		if (GameUtil.bagScreen.exitRequested) {
			if (GameUtil.stageMenu.active) {
				enterState((byte)1);
			} else {
				enterState((byte)19);
			}
		}
	}

	/**
	 * Pause menu (state 0). Four 81x26 cells are cut from menuSprites and placed at y = 98 +
	 * 36*row. The selected look comes from source y 52*row and the plain look from 52*row + 26, so
	 * row 2 uses source y 104 or 130.
	 */
	private void paintMenu(Graphics g) {
		if (GameUtil.stageMenu.active) {
			paintMenuScene(g);
		} else {
			GameUtil.stageMenu.drawScene(g);
			drawOverlay(g);
		}

		GameUtil.bagScreen.renderOverlay(g);
		for (int row = 0; row < 4; row++) {
			if (row == selectedIndex) {
				// frameCount % 7 gives 0 to 6, folded to 0,1,2,3,2,1,0, so the arrow x (50 -
				// bounce) swings between 50 and 47. For example, frameCount 12 gives 5, folded to
				// 1, so x = 49.
				int bounce = GameUtil.frameCount % 7;
				if (bounce > 3) {
					bounce = 6 - bounce;
				}
				GameUtil.bagScreen.petArrow.draw(g, 32 - bounce + 18, 98 + 36 * row, 20);
				super.game.menuSprites.drawRegion(g, 79, 98 + 36 * row, 0, 52 * row, 81, 26, 0);
			} else {
				super.game.menuSprites.drawRegion(g, 79, 98 + 36 * row, 0, 52 * row + 26, 81, 26, 0);
			}
		}

		// The volume bar is redrawn in highlight colours while the volume row is selected.
		int textColor = 5724582;
		int shadowColor = 0;
		if (selectedIndex == 1) {
			textColor = 16234599;
			shadowColor = 13948116;
		}
		GameUtil.drawBarSegments(g, GameUtil.volume, 130, 139, textColor, shadowColor);

		// The confirmation covers the whole 240x320 screen in black. Resource strings 12 and 13
		// are the softkey labels at the bottom corners.
		switch (dialogState) {
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				GameUtil.drawOutlinedString(g, "是否退出游戏，返回主菜单.", 120, 160, 17, 16777215, 144872);
				GameUtil.drawOutlinedString(g, GameUtil.getResourceString(12), 2, 315, 36, 16777215, 825635);
				GameUtil.drawOutlinedString(g, GameUtil.getResourceString(13), 238, 315, 40, 16777215, 825635);
				break;
			default:
				break;
		}

		switch (dialogState) {
			case 0:
				// Fire acts on the selected row: row 0 resumes into whichever scene is behind, row
				// 1 does nothing (volume uses left/right), row 2 opens help, and row 3 raises the
				// quit confirmation.
				if (consumeKeyAndClear(GameCanvas.keyFire)) {
					switch (selectedIndex) {
						case 0:
							if (GameUtil.stageMenu.active) {
								enterState((byte)1);
							} else {
								enterState((byte)19);
							}
							return;
						case 1:
							return;
						case 2:
							enterState((byte)2);
							return;
						case 3:
							dialogState = 1;
							break;
						default:
							break;
					}
					return;
				} else if (consumeKeyAndClear(GameCanvas.keyBack)) {
					if (GameUtil.stageMenu.active) {
						enterState((byte)1);
					} else {
						enterState((byte)19);
					}
					return;
				} else if (consumeKeyAndClear(GameCanvas.KEY_UP)) {
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = super.game.menuIcons.length - 1;
						return;
					} else {
						break;
					}
				} else if (consumeKeyAndClear(GameCanvas.KEY_DOWN)) {
					selectedIndex++;
					if (selectedIndex >= super.game.menuIcons.length) {
						selectedIndex = 0;
						return;
					} else {
						break;
					}
				} else if (consumeKeyAndClear(GameCanvas.KEY_LEFT)) {
					if (selectedIndex == 1) {
						if (GameUtil.volume > 0) {
							GameUtil.volume--;
							GameUtil.music.setVolume(GameUtil.volume * 10);
							return;
						} else if (GameUtil.volume == 0) {
							GameUtil.music.stop();
							GameUtil.soundOn = false;
							return;
						}
					} else {
						break;
					}
				} else if (consumeKeyAndClear(GameCanvas.KEY_RIGHT) && selectedIndex == 1) {
					if (GameUtil.volume < GameUtil.barSegmentsMax) {
						GameUtil.volume++;
						GameUtil.music.setVolume(GameUtil.volume * 10);
					}
					if (GameUtil.volume > 0 && !GameUtil.soundOn) {
						GameUtil.music.play(true);
						GameUtil.soundOn = true;
						return;
					}
				} else {
					break;
				}
				break;
			// Back closes the confirmation. Fire leaves for the main menu screen and resets
			// dialogState so the menu opens clean next time.
			case 1:
				if (consumeKeyAndClear(GameCanvas.keyBack)) {
					dialogState = 0;
					return;
				} else if (consumeKeyAndClear(GameCanvas.keyFire)) {
					super.game.changeScreen(super.game.menuScreen, (byte)1, (byte)0);
					dialogState = 0;
				} else {
					break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Help (state 2): draws the paused scene, the HUD and the help lines in a text box. Fire or
	 * back returns to the pause menu with the help row highlighted. selectedIndex must be set
	 * after enterState(0), which zeroes it.
	 */
	private void paintIntro(Graphics g) {
		if (GameUtil.stageMenu.active) {
			paintMenuScene(g);
		} else {
			GameUtil.stageMenu.drawScene(g);
		}

		drawOverlay(g);
		// The clip is reset to the full 240x320 screen before and after the text box, so clips
		// from earlier drawing do not cut the box and the box's clip does not carry over.
		g.setClip(0, 0, 240, 320);
		GameUtil.bagScreen.renderOverlay(g);
		super.game.drawTextBox(g, super.game.helpLines, 55, 70, 181, 16777215);
		g.setClip(0, 0, 240, 320);
		if (consumeKey(GameCanvas.keyFire) || consumeKey(GameCanvas.keyBack)) {
			enterState((byte)0);
			selectedIndex = 2;
		}
	}

	/**
	 * One gameplay frame. The order is: capture, per-frame resets, the exclusive interludes (exit
	 * fade, opening action, leaving, dying, hit effect), input, player, units, projectiles,
	 * objects, messages, shake, counters, scripts, camera, then painting back to front. Each
	 * interlude returns early, so only one runs per frame and the normal simulation waits until it
	 * ends.
	 */
	private void runGameFrame(Graphics g) {
		// Taken before anything moves, so updateCamera's dx/dy and updateGameplay's fall distance
		// measure only this frame.
		lastFocusX = GameUtil.focusUnit.posX;
		lastFocusY = GameUtil.focusUnit.posY;
		// Per-frame tallies are zeroed. The camera-push flags are cleared so that parallax layers
		// drift only on frames in which updateCamera actually scrolled.
		GameUtil.attackHits = 0;
		GameUtil.comboHits = 0;
		GameUtil.stepsTaken = 0;
		GameUtil.jumpsTaken = 0;
		GameUtil.cameraPushedLeft = false;
		GameUtil.cameraPushedRight = false;

		if (GameUtil.invincibleTimer > 0) {
			GameUtil.invincibleTimer--;
		}
		if (GameUtil.bannerTimer > 0) {
			GameUtil.bannerTimer--;
		}

		// Exit fade: while resultActive is set, paintStageStart replaces the whole frame,
		// including input.
		if (GameUtil.resultActive) {
			paintStageStart(g);
			return;
		}

		// Action 45 is set at the end of stage loading. While the player holds it, the scene is
		// painted and only updateGameplay runs: no input, no enemies and no camera motion.
		if (GameUtil.player.action == 45) {
			paintDefeatScene(g);
			return;
		}

		if (GameUtil.leavingStage) {
			paintTransition(g);
			return;
		}

		// Set on the previous frame by the health check below. The player returns to town (99) at
		// spawn side 0 with full health and loses a tenth of their money, rounded down (1234
		// becomes 1111). The screen is reloaded in town state 19 with release state 0, which tears
		// the stage down.
		if (GameUtil.playerDying) {
			GameUtil.lastStageType = 99;
			GameUtil.spawnSide = 0;
			GameUtil.player.health = GameUtil.player.maxHealth;
			GameStats.money -= GameStats.money / 10;
			GameUtil.playerDying = false;
			GameUtil.player.respawnTimer = 10;
			GameUtil.player.isFlashing = false;
			GameUtil.leavingStage = false;
			GameUtil.stageType = GameUtil.lastStageType;
			super.game.changeScreen(this, (byte)19, (byte)0);
			return;
		}

		// In town, zero health simply refills. Elsewhere, playerDying is raised and acted on at
		// the start of the next frame.
		if (GameUtil.player.health <= 0) {
			if (GameUtil.isTownStage()) {
				GameUtil.player.health = GameUtil.player.maxHealth;
				return;
			}
			GameUtil.playerDying = true;
			return;
		}

		// Either flag starts the five-frame hit effect; paintAttackEffect clears both when it
		// ends, and the simulation is frozen until then.
		if (GameUtil.unlockedFlags[0] != false || GameUtil.unlockedFlags[1] != false) {
			paintAttackEffect(g);
			return;
		}

		// A true result means input switched state, opened something or started leaving, so
		// nothing else is simulated or painted this frame.
		if (handleInput()) {
			return;
		}

		removeFinishedEffects();
		// A nonzero spawnCounter means the player is still appearing: it counts down once per
		// frame and no controls are read, but the pet still follows.
		if (GameUtil.player.spawnCounter == 0) {
			if (updateGameplay()) {
				return;
			}
		} else {
			if (GameUtil.actionMode != -1) {
				MobBrain.updatePet(GameUtil.player);
			}
			GameUtil.player.spawnCounter--;
		}

		updateVisibleUnits();
		updateProjectiles();
		// Cleared just before updateEnemies so that only objects ticking this frame can set them
		// again. handleInput at the top of the next frame acts on what they left.
		GameUtil.talkMode = false;
		GameUtil.pendingFinish = false;
		// An object tick that returns true ends the frame before camera movement and painting.
		if (updateEnemies()) {
			return;
		}

		updateEffects();
		updateScreenShake();
		updateCounters();
		if (GameUtil.busy) {
			GameUtil.scriptRunner.run();
		}
		QuestScript.update();
		// The visible-unit list is rebuilt only when the camera actually moved.
		if (updateCamera()) {
			GameUtil.collectVisibleUnits();
		}

		// Paint order runs back to front: sky and far layers, tiles, objects, units in back order,
		// player, units in front order, projectiles, near layers, HUD, then floating messages.
		paintBackground(g);
		paintTiles(g);
		paintEnemies(g);
		paintBackSprites(g);
		paintPlayer(g);
		paintFrontSprites(g);
		paintProjectiles(g);
		paintEffects(g);
		paintHud(g);
		paintObjects(g);
		if (GameUtil.pulseActive) {
			tickBlink();
		}

		GameUtil.drawEffects(g);
		if (GameUtil.helpIndex >= 0) {
			GameUtil.drawHelpPanel(g);
		}
		GameUtil.drawBackground(g, super.game.fadeTile);
		// Decoration animations advance once per frame after painting. Slot 1 is filled only for
		// some stage groups (see initLayers), hence the null check.
		for (int i = 0; i < GameUtil.flameSprites.length; i++) {
			if (GameUtil.flameSprites[i] != null) {
				GameUtil.flameSprites[i].nextFrame();
			}
		}
	}

	/**
	 * Opening-action frame: paints everything without moving the camera or enemies and lets
	 * updateGameplay advance the player; its return value is ignored.
	 */
	private void paintDefeatScene(Graphics g) {
		paintMenuScene(g);
		updateGameplay();
	}

	/**
	 * Effects below lifeStage 2 are updated. At lifeStage 2 the slot is freed and the player's
	 * stats are recomputed, so the change takes effect in the same frame.
	 */
	private static void removeFinishedEffects() {
		for (int i = 0; i < GameUtil.effects.length; i++) {
			if (GameUtil.effects[i] != null) {
				if (GameUtil.effects[i].lifeStage != 2) {
					GameUtil.effects[i].update();
				} else {
					GameUtil.effects[i] = null;
					GameStats.recalcStats(GameUtil.player);
				}
			}
		}
	}

	/**
	 * Exit fade over 26 frames. tileCount rises with frame up to 12 and then falls as 25 - frame
	 * (frame 13 gives 12, frame 25 gives 0). The 4x4 grid of 60x80 fade tiles is stacked
	 * tileCount>>1 times, up to 6 deep at the midpoint. After frame 25 the counter resets and
	 * resultActive is cleared.
	 */
	private void paintStageStart(Graphics g) {
		paintMenuScene(g);
		int tileCount;
		if (frame > 12) {
			tileCount = 25 - frame;
		} else {
			tileCount = frame;
		}

		for (int strip = 0; strip < tileCount >> 1; strip++) {
			for (int column = 0; column < 4; column++) {
				for (int row = 0; row < 4; row++) {
					super.game.fadeTile.draw(g, column * 60, row * 80, 20);
				}
			}
		}

		// At the midpoint, dialogObjB's first param is compared with the current entry of
		// animFrames. A match advances animState; running past the last entry commits the exit.
		// The next stage comes from getStageCode: town (99) reloads in state 19, and any other
		// code reloads stage state 1. With no match, the table is rebuilt for the current stage
		// and the comparison is retried once.
		if (frame == 12) {
			if (GameUtil.dialogObjB.params[0] == GameUtil.animFrames[GameUtil.animState]) {
				GameUtil.animState++;
				if (GameUtil.animState >= GameUtil.animFrames.length) {
					GameUtil.leavingStage = false;
					byte nextForWin = GameUtil.getStageCode();
					GameUtil.spawnSide = 0;
					GameUtil.lastStageType = nextForWin;
					GameUtil.leavingStage = false;
					GameUtil.stageType = GameUtil.lastStageType;
					GameUtil.bagScreen.clearPendingActions();
					if (GameUtil.stageType == 99) {
						super.game.changeScreen(this, (byte)19, (byte)0);
						return;
					}
					dispatchEvent((byte)1, (byte)0);
					return;
				}
			} else {
				GameUtil.setAnimFrames(GameUtil.stageType);
				if (GameUtil.dialogObjB.params[0] == GameUtil.animFrames[GameUtil.animState]) {
					GameUtil.animState++;
				}
			}
		}

		frame++;
		if (frame > 25) {
			frame = 0;
			GameUtil.resultActive = false;
		}
	}

	/**
	 * Paints the full world and HUD without any simulation; the shared background of the pause,
	 * help, exit and opening views.
	 */
	private void paintMenuScene(Graphics g) {
		paintBackground(g);
		paintTiles(g);
		paintEnemies(g);
		paintBackSprites(g);
		paintPlayer(g);
		paintFrontSprites(g);
		paintProjectiles(g);
		paintEffects(g);
		paintHud(g);
		paintObjects(g);
	}

	/**
	 * Runs while pulseActive is set: 17 calls take blinkTimer from 1 past 16, then it resets and
	 * pulseActive goes false.
	 */
	private void tickBlink() {
		blinkTimer++;
		if (blinkTimer > 16) {
			blinkTimer = 0;
			GameUtil.pulseActive = false;
		}
	}

	/**
	 * Called on entering state 8; the text file name comes from GameUtil.dialogName, and
	 * paintDefeat draws and finally discards the result.
	 */
	private void loadStageText() {
		super.game.dialog = new ImageFactory(GameUtil.dialogName + ".txt", 2, false, null, false, false);
	}

	/**
	 * Draws the frozen world, then a hit effect 5 px right of and 12 px above the player
	 * (unlockedFlags[0]) or the pet (otherwise). Frame 0 uses image 0, frames 1 and 2 use image 1,
	 * frames 3 and 4 use image 2. After the fifth frame both flags are cleared, which lets
	 * runGameFrame resume normal frames.
	 */
	private void paintAttackEffect(Graphics g) {
		paintBackground(g);
		paintTiles(g);
		paintEnemies(g);
		paintBackSprites(g);
		paintPlayer(g);
		paintFrontSprites(g);
		paintProjectiles(g);
		paintEffects(g);
		paintHud(g);
		int hitX = 0;
		int hitY = 0;
		int x;
		int y;
		if (GameUtil.unlockedFlags[0]) {
			x = GameUtil.player.getScreenX() + 5;
			y = GameUtil.player.getScreenY() - 12;
		} else {
			x = GameUtil.petEffect.getScreenX() + 5;
			y = GameUtil.petEffect.getScreenY() - 12;
		}

		switch (effectStep) {
			case 0:
				super.game.hitEffects[0].draw(g, x, y, 3);
				break;
			case 1:
			case 2:
				super.game.hitEffects[1].draw(g, x, y, 3);
				break;
			case 3:
			case 4:
				super.game.hitEffects[2].draw(g, x, y, 3);
				break;
		}

		effectStep++;
		if (effectStep > 4) {
			effectStep = 0;
			GameUtil.unlockedFlags[0] = false;
			GameUtil.unlockedFlags[1] = false;
		}
	}

	/**
	 * The checks run before the increments. The combo resets on the call after comboIdleFrames
	 * reaches 46, and idle frames count only while a combo is running. When turnTimer passes 8,
	 * the player's animFrames restart at 20/17, the blast animation restarts, and effect slot 5 is
	 * replaced before stats are recomputed. waitFrames counts while turnTimer is nonzero and
	 * clears both counters after passing 100.
	 */
	private static void updateCounters() {
		if (GameUtil.comboIdleFrames > 45) {
			GameUtil.comboCount = 0;
			GameUtil.comboIdleFrames = 0;
		}

		if (GameUtil.waitFrames > 100) {
			GameUtil.turnTimer = 0;
			GameUtil.waitFrames = 0;
		}

		if (GameUtil.turnTimer > 8) {
			GameUtil.turnTimer = 0;
			GameUtil.player.animFrames[0] = 20;
			GameUtil.player.animFrames[1] = 17;
			GameUtil.blastSprite.setAction(0);
			GameUtil.effects[5] = new Effect((byte)5);
			GameStats.recalcStats(GameUtil.player);
		}

		if (GameUtil.comboCount > 0) {
			GameUtil.comboIdleFrames++;
		}
		if (GameUtil.turnTimer > 0) {
			GameUtil.waitFrames++;
		}
	}

	/**
	 * Counts shakeTimer down once per frame. Even values 8, 6, 4 and 2 give offsets 10, 6, 3 and
	 * 2, and any other value gives 0. A shake started at 8 produces 10,0,6,0,3,0,2,0 and leaves
	 * the offset at 0. visualFlip is cleared when the timer passes 4.
	 */
	private static void updateScreenShake() {
		if (GameUtil.shakeTimer <= 0) {
			return;
		}

		switch (GameUtil.shakeTimer) {
			case 2:
				GameUtil.shakeOffset = 2;
				break;
			case 4:
				GameUtil.shakeOffset = 3;
				GameUtil.visualFlip = false;
				break;
			case 6:
				GameUtil.shakeOffset = 6;
				break;
			case 8:
				GameUtil.shakeOffset = 10;
				break;
			default:
				GameUtil.shakeOffset = 0;
				break;
		}
		GameUtil.shakeTimer--;
	}

	/**
	 * A positive mode draws a black band of mode + shakeOffset pixels across the top before the
	 * near layers. spawnQueueB entries are [x, y, width, height, image index] in world pixels.
	 * They are culled by isOnScreen and drawn from spriteImages shifted by the camera, shake and
	 * band.
	 */
	private void paintEffects(Graphics g) {
		if (GameUtil.mode > 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, GameUtil.mode + GameUtil.shakeOffset);
		}

		paintLayers(g, true);
		if (GameUtil.spawnQueueBCount > 0) {
			for (int i = 0; i < GameUtil.spawnQueueBCount; i++) {
				int x = GameUtil.spawnQueueB[i][0];
				int y = GameUtil.spawnQueueB[i][1];
				if (GameUtil.isOnScreen(x, y, GameUtil.spawnQueueB[i][2], GameUtil.spawnQueueB[i][3])) {
					spriteImages[GameUtil.spawnQueueB[i][4]].draw(
						g,
						x - GameUtil.cameraX,
						y - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode,
						20
					);
				}
			}
		}
	}

	/**
	 * Draws every object that isNearScreen accepts; both switch branches make the same draw call.
	 */
	private static void paintEnemies(Graphics g) {
		for (int i = 0; i < GameUtil.objects.length; i++) {
			if (GameUtil.objects[i] == null || !GameUtil.isNearScreen(GameUtil.objects[i])) {
				continue;
			}

			switch (GameUtil.objects[i].action) {
				case -1:
					GameUtil.objects[i].draw(g);
					break;
				default:
					GameUtil.objects[i].draw(g);
					break;
			}
		}
	}

	/**
	 * Message kinds 4, 5, 6 and 11 keep screen coordinates in fixed point, shifted >>7 and offset
	 * by shake and band. Kinds 3, 7, 8, 9, 12 and 13 use getScreenX/Y. Kinds 0 to 2 and 10 draw
	 * themselves with a frame set or none. Kind 7 shows a fixed string and is the kind
	 * checkLevelUp creates.
	 */
	private void paintObjects(Graphics g) {
		for (int i = 0; i < GameUtil.messages.length; i++) {
			if (GameUtil.messages[i] == null) {
				continue;
			}

			switch (GameUtil.messages[i].kind) {
				case 0:
					GameUtil.messages[i].draw(g, super.game.frameSetA);
					break;
				case 1:
					GameUtil.messages[i].draw(g, super.game.frameSetB);
					break;
				case 2:
					GameUtil.messages[i].draw(g, super.game.frameSetC);
					break;
				case 3:
					super.game.numberFont.draw(g, GameUtil.messages[i].getScreenX(), GameUtil.messages[i].getScreenY(), 3);
					break;
				case 4:
					GameUtil.drawOutlinedString(
						g,
						GameUtil.messages[i].text,
						GameUtil.messages[i].x >> 7,
						(GameUtil.messages[i].y >> 7) + GameUtil.shakeOffset + GameUtil.mode,
						20,
						16777215,
						16711680
					);
					break;
				case 5:
				case 11:
					GameUtil.drawOutlinedString(
						g,
						GameUtil.messages[i].text,
						GameUtil.messages[i].x >> 7,
						(GameUtil.messages[i].y >> 7) + GameUtil.shakeOffset + GameUtil.mode,
						17,
						16777215,
						144872
					);
					break;
				case 6:
					GameUtil.drawOutlinedString(
						g,
						GameUtil.messages[i].text,
						GameUtil.messages[i].x >> 7,
						(GameUtil.messages[i].y >> 7) + GameUtil.shakeOffset + GameUtil.mode,
						20,
						16777215,
						144872
					);
					break;
				case 7:
					GameUtil.drawOutlinedString(
						g,
						"\u5347\u7ea7\uff01",
						GameUtil.messages[i].getScreenX(),
						GameUtil.messages[i].getScreenY(),
						17,
						16777215,
						144872
					);
					break;
				case 8:
				case 13:
					GameUtil.drawOutlinedString(
						g,
						GameUtil.messages[i].text,
						GameUtil.messages[i].getScreenX(),
						GameUtil.messages[i].getScreenY(),
						17,
						16777215,
						144872
					);
					break;
				case 9:
					GameUtil.drawOutlinedString(
						g,
						GameUtil.messages[i].text,
						GameUtil.messages[i].getScreenX(),
						GameUtil.messages[i].getScreenY(),
						17,
						16777215,
						144872
					);
					break;
				case 10:
					GameUtil.messages[i].draw(g, null);
					break;
				case 12:
					super.game.labelFont.draw(g, GameUtil.messages[i].getScreenX(), GameUtil.messages[i].getScreenY(), 3);
					break;
			}
		}
	}

	/**
	 * Ticks every object and reports whether any tick returned true. Objects whose action became
	 * -2 are freed and objectCount is decremented. The scan stops once the live objects seen reach
	 * objectCount, so it ends at the last live slot. The byte index limits the array to 127 slots.
	 */
	private static boolean updateEnemies() {
		boolean result = false;
		byte visited = 0;
		for (byte i = 0; i < GameUtil.objects.length; i++) {
			if (GameUtil.objects[i] != null) {
				if (GameUtil.objects[i].tick()) {
					result = true;
				}
				if (GameUtil.objects[i].action == -2) {
					GameUtil.objects[i] = null;
					GameUtil.objectCount--;
				} else {
					visited++;
				}
			}
			if (visited >= GameUtil.objectCount) {
				break;
			}
		}
		return result;
	}

	/**
	 * Updates each message and frees those reaching lifeStage 2. Kinds 4 and 6 also release their
	 * occupied slot so new messages can use it. The scan uses the same early stop as
	 * updateEnemies, and the result is always false.
	 */
	private static boolean updateEffects() {
		byte visited = 0;
		for (byte i = 0; i < GameUtil.messages.length; i++) {
			if (GameUtil.messages[i] != null) {
				GameUtil.messages[i].update();
				if (GameUtil.messages[i].lifeStage == 2) {
					if (GameUtil.messages[i].kind == 6 || GameUtil.messages[i].kind == 4) {
						GameUtil.occupied[GameUtil.messages[i].slot] = false;
					}
					GameUtil.messages[i] = null;
					GameUtil.messageCount--;
				} else {
					visited++;
				}
			}
			if (visited >= GameUtil.messageCount) {
				break;
			}
		}
		return false;
	}

	/**
	 * Clears the playfield below the band and shake with a solid colour, then paints the
	 * scrollLayers rows behind everything else.
	 */
	private void paintBackground(Graphics g) {
		g.setColor(1445408);
		g.fillRect(0, GameUtil.shakeOffset + GameUtil.mode, 240, 320);
		paintLayers(g, false);
	}

	/**
	 * While animFrames[0] is positive, the blast shows for frames above 17. updateCounters sets
	 * 20, and updateGameplay decrements before painting, so the blast is seen at 20, 19 and 18.
	 * The health bar sprite takes its action from animFrames[1]. Afterimages from effectPool show
	 * while rushing, dashing or defaultSlots[3] is positive. Action -1 hides the player, and the
	 * pet is drawn whenever actionMode is not -1.
	 */
	private void paintPlayer(Graphics g) {
		if (GameUtil.player.animFrames[0] > 0) {
			if (GameUtil.player.animFrames[0] > 17) {
				GameUtil.blastSprite.draw(g, GameUtil.player.getScreenX(), GameUtil.player.getScreenY() - 30);
				GameUtil.blastSprite.nextFrame();
			}

			GameUtil.healthBarSprite.setAction(GameUtil.player.animFrames[1]);
			GameUtil.healthBarSprite.draw(g, GameUtil.player.getScreenX(), GameUtil.player.getScreenY() - 30);
		}

		if (GameUtil.rushing || GameUtil.dashing || GameUtil.defaultSlots[3] > 0) {
			for (int i = 0; i < GameUtil.effectPool.length; i++) {
				GameUtil.effectPool[i].draw(g, GameUtil.effectPool[i].getScreenX(), GameUtil.effectPool[i].getScreenY());
				GameUtil.effectPool[i].nextFrame();
			}
		}

		if (GameUtil.player.action != -1) {
			GameUtil.player.paint(g);
		}
		if (GameUtil.player.isFlashing) {
			GameUtil.player.paintHealthBar(g);
		}
		if (GameUtil.actionMode != -1) {
			GameUtil.petEffect.draw(g, GameUtil.petEffect.getScreenX(), GameUtil.petEffect.getScreenY());
		}
	}

	/**
	 * Each call advances messageIndex and alternates two colours. Timer 50 shows the last gain
	 * amount, and 56 and 57 show fixed strings. Timers 52 and 53 draw at (65,48) on even calls
	 * only, and 54 draws nothing. Other timers draw centred, bottom-anchored, rising one pixel per
	 * call from y 219 to 204. The message ends after 16 calls.
	 */
	private static void paintMessage(Graphics g) {
		GameUtil.messageIndex++;
		if (GameUtil.messageIndex % 2 == 0) {
			g.setColor(250, 70, 70);
		} else {
			g.setColor(250, 255, 255);
		}

		String text = null;
		switch (GameUtil.messageTimer) {
			case 50:
				text = "\u7ecf\u9a8c +" + GameUtil.lastGainAmount + "";
				break;
			case 56:
				text = "\u80fd\u91cf\u4e0d\u8db3";
				break;
			case 57:
				text = "\u6280\u80fd\u6b63\u5728\u51b7\u5374\u4e2d";
				break;
		}

		if (GameUtil.messageTimer != 52 && GameUtil.messageTimer != 53) {
			if (GameUtil.messageTimer != 54) {
				g.drawString(text, 120, 320 - GameUtil.messageIndex - 100, 33);
			}
		} else if (GameUtil.messageIndex % 2 == 0) {
			GameUtil.drawOutlinedString(g, text, 65, 48, 20, 16777215, 144872);
		}

		if (GameUtil.messageIndex > 15) {
			GameUtil.hasNewMessage = false;
			GameUtil.messageIndex = 0;
		}
	}

	/**
	 * Draws visible units in the order drawOrder gives, for drawCount entries; empty slots hold -1
	 * and are skipped.
	 */
	private void paintFrontSprites(Graphics g) {
		for (int i = 0; i < GameUtil.drawCount; i++) {
			if (GameUtil.visibleUnitIds[GameUtil.drawOrder[i]] != -1) {
				paintObject(g, GameUtil.visibleUnitIds[GameUtil.drawOrder[i]]);
			}
		}
	}

	/**
	 * Same as paintFrontSprites but uses unitOrder and enemyCount; it runs before the player is
	 * drawn, so these units appear behind.
	 */
	private void paintBackSprites(Graphics g) {
		for (int i = 0; i < GameUtil.enemyCount; i++) {
			if (GameUtil.visibleUnitIds[GameUtil.unitOrder[i]] != -1) {
				paintObject(g, GameUtil.visibleUnitIds[GameUtil.unitOrder[i]]);
			}
		}
	}

	/**
	 * Skips freed units. A flashing unit also gets a health bar, except static hazards, though
	 * type 38 always gets one.
	 */
	private void paintObject(Graphics g, int unitId) {
		if (GameUtil.units[unitId] == null) {
			return;
		}

		switch (GameUtil.units[unitId].action) {
			case -1:
				GameUtil.units[unitId].paint(g);
				return;
			default:
				GameUtil.units[unitId].paint(g);
				if (
					GameUtil.units[unitId].isFlashing
					&& (!GameUtil.isStaticHazard(GameUtil.units[unitId]) || GameUtil.units[unitId].type == 38)
				) {
					GameUtil.units[unitId].paintHealthBar(g);
				}
				break;
		}
	}

	/**
	 * Two slot lists, A and B, index into the shared projectiles array, and -1 marks an empty
	 * slot. In list A, types 11 and 12 are drawn only if their collision box overlaps the visible
	 * area. Each loop stops once it has drawn as many projectiles as its list's count.
	 */
	private static void paintProjectiles(Graphics g) {
		int count = 0;
		Object unused = null;
		if (GameUtil.projectileCountA > 0) {
			for (int i = 0; i < GameUtil.projectileSlotsA.length; i++) {
				Minion minion;
				if (GameUtil.projectileSlotsA[i] != -1) {
					minion = GameUtil.projectiles[GameUtil.projectileSlotsA[i]];
				} else {
					minion = null;
				}

				if (minion != null) {
					switch (minion.type) {
						case 11:
						case 12:
							// visible area in fixed-point units: 240 x 320 pixels
							int[] box = {
								GameUtil.cameraX << 7,
								GameUtil.cameraY << 7,
								30720,
								40960
							};
							if (AnimatedSprite.overlapsBoxes(minion.getCollisionRect(0, true, true), box)) {
								minion.draw(g);
							}
							break;
						default:
							minion.draw(g);
							break;
					}
					count++;
				}

				if (count >= GameUtil.projectileCountA) {
					break;
				}
			}
		}

		if (GameUtil.projectileCountB <= 0) {
			return;
		}

		int drawn = 0;
		for (int i = 0; i < GameUtil.projectileSlotsB.length; i++) {
			Minion minion;
			if (GameUtil.projectileSlotsB[i] != -1) {
				minion = GameUtil.projectiles[GameUtil.projectileSlotsB[i]];
			} else {
				minion = null;
			}
			if (minion != null) {
				minion.draw(g);
				drawn++;
			}
			if (drawn >= GameUtil.projectileCountB) {
				break;
			}
		}
	}

	/**
	 * Returns true when the rest of the frame should be skipped. It runs only while both
	 * unlockedFlags are false, since runGameFrame returns before it otherwise. Back opens the
	 * pause menu. Key 0 is always consumed here, and in MobBrain phase 5 it starts the pet hit
	 * effect. Key 17 in the levelTable[..][1] action opens the bag. Otherwise fire acts: pending
	 * finish starts the exit fade, talk mode opens the quest dialog, and an active pair state
	 * starts leaving.
	 */
	private boolean handleInput() {
		if (super.game.keysPressed == 0) {
			return false;
		}

		boolean acted = false;
		if (consumeKey(GameCanvas.keyBack)) {
			enterState((byte)0);
			return true;
		}

		if (!GameUtil.unlockedFlags[0] && consumeKeyAndClear((byte)0)) {
			if (MobBrain.phase == 5) {
				MobBrain.phase = -1;
				GameUtil.unlockedFlags[1] = true;
			}
			return acted;
		}

		// levelTable[difficulty] holds two player actions; [1] is the only action from which the
		// bag can be opened.
		if (GameUtil.player.action == GameUtil.levelTable[GameUtil.difficulty][1] && consumeKey((byte)17)) {
			GameUtil.bagScreen.enterState(0);
			enterState((byte)16);
			return true;
		}

		if (GameUtil.player.action != GameUtil.levelTable[GameUtil.difficulty][1]
			&& GameUtil.player.action != GameUtil.levelTable[GameUtil.difficulty][0]) {
			if (!consumeKey(GameCanvas.keyFire)) {
				return acted;
			}

			if (GameUtil.pendingFinish) {
				GameUtil.resultActive = true;
				return true;
			}
			if (GameUtil.talkMode) {
				QuestScript.select(GameUtil.dialogObjA.type);
				if (QuestScript.getQuestCount(0) == 0) {
					GameUtil.dialogObjA.startNew();
				} else {
					GameUtil.dialogObjA.loadSaved();
				}
				GameUtil.dialogObjA.enter(this);
				return true;
			}
			if (GameUtil.pairState[0] != 1) {
				return acted;
			}

			switch (GameUtil.pairState[1]) {
				case 0:
					// Stage codes are consecutive, so pair value 0 goes to the previous code and
					// spawns at marker 51 (spawnSide 1), and value 1 goes to the next code at
					// marker 50. Value 3 goes to town. For example, stage 5 with value 0 sets
					// lastStageType 4.
					GameUtil.lastStageType = (byte)(GameUtil.stageType - 1);
					GameUtil.spawnSide = 1;
					GameUtil.leavingStage = true;
					return true;
				case 1:
					GameUtil.lastStageType = (byte)(GameUtil.stageType + 1);
					GameUtil.spawnSide = 0;
					GameUtil.leavingStage = true;
					return true;
				case 3:
					GameUtil.lastStageType = 99;
					GameUtil.spawnSide = 0;
					GameUtil.leavingStage = true;
					return true;
			}
			return true;
		}

		// In either levelTable action, key 0 flips lastMove between 0 and 1; handleControls action
		// 17 only chains into action 12 while it is 0.
		if ((GameUtil.player.action == GameUtil.levelTable[GameUtil.difficulty][1]
			|| GameUtil.player.action == GameUtil.levelTable[GameUtil.difficulty][0])
			&& consumeKeyAndClear((byte)0)) {
			if (GameUtil.lastMove == 0) {
				GameUtil.lastMove = 1;
			} else {
				GameUtil.lastMove = 0;
			}
			return true;
		}

		if (!consumeKey(GameCanvas.keyFire)) {
			return acted;
		}

		if (GameUtil.pendingFinish) {
			GameUtil.resultActive = true;
			return true;
		}
		if (GameUtil.talkMode) {
			QuestScript.select(GameUtil.dialogObjA.type);
			if (QuestScript.getQuestCount(0) == 0) {
				GameUtil.dialogObjA.startNew();
			} else {
				GameUtil.dialogObjA.loadSaved();
			}
			GameUtil.dialogObjA.enter(this);
			return true;
		}
		if (GameUtil.pairState[0] != 1) {
			return acted;
		}

		switch (GameUtil.pairState[1]) {
			case 0:
				GameUtil.lastStageType = (byte)(GameUtil.stageType - 1);
				GameUtil.spawnSide = 1;
				GameUtil.leavingStage = true;
				return true;
			case 1:
				GameUtil.lastStageType = (byte)(GameUtil.stageType + 1);
				GameUtil.spawnSide = 0;
				GameUtil.leavingStage = true;
				return true;
			case 3:
				GameUtil.lastStageType = 99;
				GameUtil.spawnSide = 0;
				GameUtil.leavingStage = true;
				return true;
		}
		return true;
	}

	/**
	 * When invoked while gameScreen is the current screen, this sets the pause flag and stops the
	 * music. drawContent then shows the prompt and restarts the music on resume if sound is on.
	 */
	public final void update() {
		if (super.game.currentScreen == super.game.gameScreen) {
			GameUtil.isPaused = true;
			if (GameUtil.music != null) {
				GameUtil.music.stop();
			}
		}
	}

	/**
	 * Case 1 builds a stage in the following order. GameUtil is reset and the badge, banner,
	 * animation table, focus and town-only assets are set. Blast and skill templates, the action
	 * display and afterimage sprites come next. The player is set facing 0 in action 1 before
	 * loadMap, because map markers may move them. Then music, pet position, camera and the opening
	 * action 45 are set. Case 19 loads town music and menu assets, and case 0 loads nothing.
	 */
	public final void loadResources(byte nextState) {
		switch (nextState) {
			default:
				break;
			case 0:
				return;
			case 1:
				System.gc();
				GameUtil.reset();
				stageNumber = GameUtil.getTierFromCode(GameUtil.stageType);
				// The badge file index is the stage group plus 6, so group 0 loads "stage6.png".
				backgroundImage = GameUtil.loadImage("stage" + (GameUtil.getGroupFromCode(GameUtil.stageType) + 6) + ".png");
				GameUtil.bannerTimer = GameUtil.bannerDuration;
				GameUtil.setAnimFrames(GameUtil.stageType);
				GameUtil.focusUnit = GameUtil.player;
				stageLoaded = true;

				if (GameUtil.isTownStage()) {
					GameUtil.arrowAnim = new ImageAsset("arrow");
					GameUtil.arrowSprite = new AnimatedSprite();
					GameUtil.arrowSprite.setTemplate(GameUtil.arrowAnim);
					GameUtil.buttonImage = new ImageAsset("button");
					GameUtil.buttonSprite = new AnimatedSprite();
					GameUtil.buttonSprite.setTemplate(GameUtil.buttonImage);
				}

				GameUtil.blastSprite = new AnimatedSprite();
				GameUtil.blastSprite.setTemplate(GameUtil.skillTemplates[0]);
				GameUtil.skillTemplates[5] = new ImageAsset("blast5");
				GameUtil.refreshActionDisplay();
				GameUtil.setActionMode(GameUtil.actionMode);
				for (int i = 0; i < GameUtil.effectPool.length; i++) {
					GameUtil.effectPool[i] = new AnimatedSprite();
					GameUtil.effectPool[i].setTemplate(GameUtil.heroTemplate);
				}

				// Difficulty is forced to 1 on every load; isAttackPressed ignores attacks while
				// it is 0.
				GameUtil.difficulty = 1;
				GameUtil.player.facing = 0;
				GameUtil.player.setAction((byte)1);
				loadMap(false);
				// The boss-music codes are the same ones loadStageBosses spawns bosses on and
				// loadSpawnIndex skips.
				switch (GameUtil.stageType) {
					default:
						GameUtil.music = new MusicPlayer("/res/back.mid");
						break;
					case 8:
					case 15:
					case 22:
					case 29:
					case 36:
					case 43:
						GameUtil.music = new MusicPlayer("/res/backboss.mid");
						break;
				}

				GameUtil.petEffect.posX = GameUtil.player.posX;
				GameUtil.petEffect.posY = GameUtil.player.posY;
				centerCamera(GameUtil.player);
				// The stage opens in action 45, which runGameFrame routes to paintDefeatScene
				// until the action changes.
				GameUtil.player.setAction((byte)45);
				GameUtil.collectVisibleUnits();
				GameUtil.effectsList = new Vector<>();
				switch (GameUtil.stageType) {
					case 4:
						GameUtil.skillImages = new ImageAsset[GameUtil.skillSlots];
						GameUtil.skillImages[GameUtil.slotA] = GameUtil.skillImageA;
						GameUtil.skillImages[GameUtil.slotB] = GameUtil.skillImageB;
						break;
					case 9:
						GameUtil.skillImages = new ImageAsset[GameUtil.skillSlots];
						GameUtil.skillImages[GameUtil.slotC] = GameUtil.skillImageC;
						break;
				}

				System.gc();
				break;
			case 19:
				GameUtil.music = new MusicPlayer("/res/backtown.mid");
				GameUtil.stageMenu.loadAssets();
				return;
		}
	}

	/**
	 * Loads the "enemy<id>" template once; later calls return at once. Ids 2 and 3 also need the
	 * "bullet1" hazard template in slot 1.
	 */
	private static void loadEnemyImage(byte id) {
		if (GameUtil.stageTemplates[id] != null) {
			return;
		}

		switch (id) {
			case 2:
			case 3:
				if (GameUtil.hazardTemplates[1] == null) {
					GameUtil.hazardTemplates[1] = new ImageAsset("bullet1");
				}
				break;
		}
		GameUtil.stageTemplates[id] = new ImageAsset("enemy" + id);
	}

	/**
	 * Maps a map spawn id to the enemy template it needs for the current stage, loads that
	 * template and returns the stage code as the spawn index. The pairs are the same on every
	 * stage: 7 to 3, 8 to 2, 9 to 1, 14 to 7, 15 to 6, 16 to 8, 17 to 9, 22 to 17, 28 to 0. Each
	 * stage accepts only its listed ids. Stage 4 with id 14 loads enemy7 and returns 4. Unlisted
	 * stages, including 0 and the boss codes, and unlisted ids return 0 and load nothing.
	 */
	public final int loadSpawnIndex(short spawnId) {
		int index = 0;
		switch (GameUtil.stageType) {
			case 1:
				switch (spawnId) {
					case 7:
						index = 1;
						loadEnemyImage((byte)3);
						break;
					case 8:
						index = 1;
						loadEnemyImage((byte)2);
						break;
					case 9:
						index = 1;
						loadEnemyImage((byte)1);
						break;
					case 22:
						index = 1;
						loadEnemyImage((byte)17);
						break;
					case 28:
						index = 1;
						loadEnemyImage((byte)0);
						break;
				}
				break;
			case 2:
				switch (spawnId) {
					case 8:
						index = 2;
						loadEnemyImage((byte)2);
						break;
					case 28:
						index = 2;
						loadEnemyImage((byte)0);
						break;
				}
				break;
			case 3:
				switch (spawnId) {
					case 22:
						index = 3;
						loadEnemyImage((byte)17);
						break;
					case 28:
						index = 3;
						loadEnemyImage((byte)0);
						break;
				}
				break;
			case 4:
				switch (spawnId) {
					case 14:
						index = 4;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 4;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 5:
				switch (spawnId) {
					case 8:
						index = 5;
						loadEnemyImage((byte)2);
						break;
					case 28:
						index = 5;
						loadEnemyImage((byte)0);
						break;
				}
				break;
			case 6:
				switch (spawnId) {
					case 8:
						index = 6;
						loadEnemyImage((byte)2);
						break;
					case 22:
						index = 6;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 7:
				switch (spawnId) {
					case 14:
						index = 7;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 7;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 9:
				switch (spawnId) {
					case 8:
						index = 9;
						loadEnemyImage((byte)2);
						break;
					case 28:
						index = 9;
						loadEnemyImage((byte)0);
						break;
				}
				break;
			case 10:
				switch (spawnId) {
					case 8:
						index = 10;
						loadEnemyImage((byte)2);
						break;
					case 22:
						index = 10;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 11:
				switch (spawnId) {
					case 14:
						index = 11;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 11;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 12:
				switch (spawnId) {
					case 8:
						index = 12;
						loadEnemyImage((byte)2);
						break;
					case 28:
						index = 12;
						loadEnemyImage((byte)0);
						break;
				}
				break;
			case 13:
				switch (spawnId) {
					case 8:
						index = 13;
						loadEnemyImage((byte)2);
						break;
					case 22:
						index = 13;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 14:
				switch (spawnId) {
					case 14:
						index = 14;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 14;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 16:
				switch (spawnId) {
					case 7:
						index = 16;
						loadEnemyImage((byte)3);
						break;
					case 9:
						index = 16;
						loadEnemyImage((byte)1);
						break;
				}
				break;
			case 17:
				switch (spawnId) {
					case 9:
						index = 17;
						loadEnemyImage((byte)1);
						break;
					case 22:
						index = 17;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 18:
				switch (spawnId) {
					case 14:
						index = 18;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 18;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 19:
				switch (spawnId) {
					case 7:
						index = 19;
						loadEnemyImage((byte)3);
						break;
					case 22:
						index = 19;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 20:
				switch (spawnId) {
					case 7:
						index = 20;
						loadEnemyImage((byte)3);
						break;
					case 9:
						index = 20;
						loadEnemyImage((byte)1);
						break;
				}
				break;
			case 21:
				switch (spawnId) {
					case 14:
						index = 21;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 21;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 23:
				switch (spawnId) {
					case 7:
						index = 23;
						loadEnemyImage((byte)3);
						break;
					case 9:
						index = 23;
						loadEnemyImage((byte)1);
						break;
				}
				break;
			case 24:
				switch (spawnId) {
					case 7:
						index = 24;
						loadEnemyImage((byte)3);
						break;
					case 22:
						index = 24;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 25:
				switch (spawnId) {
					case 14:
						index = 25;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 25;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 26:
				switch (spawnId) {
					case 7:
						index = 26;
						loadEnemyImage((byte)3);
						break;
					case 9:
						index = 26;
						loadEnemyImage((byte)1);
						break;
				}
				break;
			case 27:
				switch (spawnId) {
					case 7:
						index = 27;
						loadEnemyImage((byte)3);
						break;
					case 22:
						index = 27;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 28:
				switch (spawnId) {
					case 14:
						index = 28;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 28;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 30:
				switch (spawnId) {
					case 9:
						index = 30;
						loadEnemyImage((byte)1);
						break;
					case 16:
						index = 30;
						loadEnemyImage((byte)8);
						break;
				}
				break;
			case 31:
				switch (spawnId) {
					case 9:
						index = 31;
						loadEnemyImage((byte)1);
						break;
					case 16:
						index = 31;
						loadEnemyImage((byte)8);
						break;
				}
				break;
			case 32:
				switch (spawnId) {
					case 14:
						index = 32;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 32;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 33:
				switch (spawnId) {
					case 9:
						index = 33;
						loadEnemyImage((byte)1);
						break;
					case 16:
						index = 33;
						loadEnemyImage((byte)8);
						break;
				}
				break;
			case 34:
				switch (spawnId) {
					case 16:
						index = 34;
						loadEnemyImage((byte)8);
						break;
					case 22:
						index = 34;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 35:
				switch (spawnId) {
					case 14:
						index = 35;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 35;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 37:
				switch (spawnId) {
					case 7:
						index = 37;
						loadEnemyImage((byte)3);
						break;
					case 17:
						index = 37;
						loadEnemyImage((byte)9);
						break;
				}
				break;
			case 38:
				switch (spawnId) {
					case 17:
						index = 38;
						loadEnemyImage((byte)9);
						break;
					case 22:
						index = 38;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 39:
				switch (spawnId) {
					case 14:
						index = 39;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 39;
						loadEnemyImage((byte)6);
						break;
				}
				break;
			case 40:
				switch (spawnId) {
					case 7:
						index = 40;
						loadEnemyImage((byte)3);
						break;
					case 17:
						index = 40;
						loadEnemyImage((byte)9);
						break;
				}
				break;
			case 41:
				switch (spawnId) {
					case 17:
						index = 41;
						loadEnemyImage((byte)9);
						break;
					case 22:
						index = 41;
						loadEnemyImage((byte)17);
						break;
				}
				break;
			case 42:
				switch (spawnId) {
					case 14:
						index = 42;
						loadEnemyImage((byte)7);
						break;
					case 15:
						index = 42;
						loadEnemyImage((byte)6);
						break;
				}
				break;
		}
		return index;
	}

	/**
	 * Resolves the template and index first, then places a unit of spawnId at pixel (x, y) through
	 * GameUtil.spawnUnitAt.
	 */
	private void spawnAt(int x, int y, short spawnId) {
		GameUtil.spawnUnitAt(x, y, spawnId, (byte)2, false, false, loadSpawnIndex(spawnId));
	}

	/**
	 * Map format: short width, short height, one boolean that is read and ignored, then
	 * width*height bytes of the tile layer row by row, then width*height bytes of the second
	 * layer. Cells are 24 px square. With reloadOnly, only the parallax layers are rebuilt.
	 */
	private void loadMap(boolean reloadOnly) {
		if (reloadOnly) {
			initLayers();
			return;
		}

		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/map" + GameUtil.stageType + ".map"));
		try {
			GameUtil.mapWidth = stream.readShort();
			GameUtil.mapHeight = stream.readShort();
			stream.readBoolean();
			GameUtil.tileMapB = new byte[GameUtil.mapHeight][GameUtil.mapWidth];
			GameUtil.tileMapA = new byte[GameUtil.mapHeight][GameUtil.mapWidth];
			for (int row = 0; row < GameUtil.mapHeight; row++) {
				for (int column = 0; column < GameUtil.mapWidth; column++) {
					byte cell;
					// cells 40 and above are object markers, not tiles
					switch (cell = stream.readByte()) {
						default:
							break;
						// Markers 40, 56 and 57 add spawnQueueA decorations (drawn over tiles),
						// and 41 and 42 add spawnQueueB ones (drawn with the near layers). The
						// fourth and fifth values are the width, height and image or sprite index
						// paintTiles and paintEffects expect. Markers 56 and 57 shift y by +5 and
						// -14 px.
						case 40:
							GameUtil.addSpawnA(column * 24, row * 24, 49, 164, 0);
							cell = 0;
							break;
						case 41:
							GameUtil.addSpawnB(column * 24, row * 24, 101, 184, 0);
							cell = 0;
							break;
						case 42:
							GameUtil.addSpawnB(column * 24, row * 24, 81, 146, 1);
							cell = 0;
							break;
						case 43:
							spawnAt(column * 24, row * 24, (short)9);
							cell = 0;
							break;
						case 44:
							spawnAt(column * 24, row * 24, (short)28);
							cell = 0;
							break;
						case 45:
							spawnAt(column * 24, row * 24, (short)7);
							cell = 0;
							break;
						case 46:
							spawnAt(column * 24, row * 24, (short)8);
							cell = 0;
							break;
						case 47:
							spawnAt(column * 24, row * 24, (short)22);
							cell = 0;
							break;
						case 48:
							spawnAt(column * 24, row * 24, (short)15);
							cell = 0;
							break;
						case 49:
							spawnAt(column * 24, row * 24, (short)14);
							cell = 0;
							break;
						// Entrance marker: the door sits one cell to the right. Stages 0 and 1 and
						// the boss codes get no door object. With spawnSide 0 the player is placed
						// here facing 0 at y - hitboxHeight + 23. For example, row 10 with hitbox
						// 40 gives 240 - 40 + 23 = 223 px before toFixed.
						case 50:
							int x = (column + 1) * 24;
							int y = row * 24;
							switch (GameUtil.stageType) {
								case 0:
								case 1:
								case 8:
								case 15:
								case 22:
								case 29:
								case 36:
								case 43:
									break;
								default:
									GameUtil.spawnObject(x, y, (short)18, new int[]{0});
									break;
							}
							if (GameUtil.spawnSide == 0) {
								GameUtil.player.facing = 0;
								GameUtil.player.posX = GameUtil.toFixed(x);
								GameUtil.player.posY = GameUtil.toFixed(y - GameUtil.player.hitboxHeight + 23);
							}
							cell = 0;
							break;
						// Marker 51 always places a door with param 1 and is where spawnSide 1
						// arrivals start, facing 2. Marker 52 is used only for spawnSide 2 and
						// places no door.
						case 51:
							x = column * 24;
							y = row * 24;
							GameUtil.spawnObject(x, y, (short)18, new int[]{1});
							if (GameUtil.spawnSide == 1) {
								GameUtil.player.facing = 2;
								GameUtil.player.posX = GameUtil.toFixed(x);
								GameUtil.player.posY = GameUtil.toFixed(y - GameUtil.player.hitboxHeight + 23);
							}
							cell = 0;
							break;
						case 52:
							x = (column + 1) * 24;
							y = row * 24;
							if (GameUtil.spawnSide == 2) {
								GameUtil.player.facing = 0;
								GameUtil.player.posX = GameUtil.toFixed(x);
								GameUtil.player.posY = GameUtil.toFixed(y - GameUtil.player.hitboxHeight + 23);
							}
							cell = 0;
							break;
						case 53:
							GameUtil.spawnObject(column * 24, row * 24, (short)18, new int[]{3});
							cell = 0;
							break;
						// Markers 54 and 55 spawn one cell above the marker row.
						case 54:
							spawnAt(column * 24, (row - 1) * 24, (short)16);
							cell = 0;
							break;
						case 55:
							spawnAt(column * 24, (row - 1) * 24, (short)17);
							cell = 0;
							break;
						case 56:
							GameUtil.addSpawnA(column * 24, row * 24 + 5, 28, 95, 0);
							cell = 0;
							break;
						case 57:
							GameUtil.addSpawnA(column * 24, row * 24 - 14, 28, 64, 0);
							cell = 0;
							break;
						case 58:
							GameUtil.spawnObject(column * 24, row * 24, (short)42, new int[]{GameUtil.getGroupFromCode(GameUtil.stageType)});
							cell = 0;
							break;
						case 88:
							GameUtil.spawnObjectFromTable(column * 24, row * 24, cell, new int[]{4, 5});
							cell = 0;
							break;
						case 89:
							GameUtil.spawnObjectFromTable(column * 24, row * 24, cell, new int[]{4, 5});
							cell = 0;
							break;
						// Markers 90 to 93 spawn three cells (72 px) left of the marker. Marker 93
						// passes {1, 5} instead of {4, 5}.
						case 90:
							GameUtil.spawnObjectFromTable((column - 3) * 24, row * 24, cell, new int[]{4, 5});
							cell = 0;
							break;
						case 91:
							GameUtil.spawnObjectFromTable((column - 3) * 24, row * 24, cell, new int[]{4, 5});
							cell = 0;
							break;
						case 92:
							GameUtil.spawnObjectFromTable((column - 3) * 24, row * 24, cell, new int[]{4, 5});
							cell = 0;
							break;
						case 93:
							GameUtil.spawnObjectFromTable((column - 3) * 24, row * 24, cell, new int[]{1, 5});
							cell = 0;
							break;
					}

					GameUtil.tileMapA[row][column] = cell;
					GameUtil.tileMapA[row][column] = cell;
					// Each tile value's image is loaded the first time that value appears, so
					// every nonzero tile has an image before paintTiles indexes spriteImages.
					if (GameUtil.tileMapA[row][column] > 0 && spriteImages[GameUtil.tileMapA[row][column]] == null) {
						spriteImages[GameUtil.tileMapA[row][column]] = GameUtil.loadImage("m" + GameUtil.tileMapA[row][column] + ".png");
					}
				}
			}

			// The freshly allocated second layer starts at 0, so every byte is stored plus 30 (raw
			// 8 becomes 38). updateCamera looks for 38 and 40. Raw values above 97 wrap negative
			// in the byte cast.
			for (int row = 0; row < GameUtil.mapHeight; row++) {
				for (int column = 0; column < GameUtil.mapWidth; column++) {
					byte value = stream.readByte();
					if (GameUtil.tileMapB[row][column] < 30) {
						GameUtil.tileMapB[row][column] = (byte)(value + 30);
					}
				}
			}
			// An IOException is swallowed, and loading goes on with whatever cells were read.
			stream.close();
		} catch (IOException e) {
		}

		System.gc();
		GameUtil.addLoadProgress(20);
		initLayers();
		// The camera is kept between 24 and these limits minus the screen size, leaving a one-cell
		// margin. For example, 50 columns give 1176 px and 20 rows give 477 px.
		GameUtil.mapPixelWidth = GameUtil.mapWidth * 24 - 24;
		GameUtil.mapPixelHeight = GameUtil.mapHeight * 24 - 24 - 3;
		loadStageBosses();
		centerCamera(GameUtil.player);
		GameUtil.collectVisibleUnits();
	}

	/**
	 * Quest triggers are placed before the boss assets. Boss codes 8, 22 and 36 load "boss2" and
	 * spawn unit 92, and 15, 29 and 43 load "boss" and spawn unit 91, always at (200,150) with
	 * index 45. Stages 0 and 1 only preload templates.
	 */
	private void loadStageBosses() {
		unlockStage();
		switch (GameUtil.stageType) {
			case 0:
				GameUtil.stageTemplates[14] = new ImageAsset("boss");
				GameUtil.stageTemplates[0] = new ImageAsset("enemy0");
				return;
			case 1:
				GameUtil.stageTemplates[14] = new ImageAsset("boss");
				GameUtil.stageTemplates[15] = new ImageAsset("boss2");
				return;
			case 8:
				GameUtil.stageTemplates[15] = new ImageAsset("boss2");
				GameUtil.spawnUnitAt(200, 150, (short)92, (byte)2, false, false, 45);
				return;
			case 15:
				GameUtil.stageTemplates[14] = new ImageAsset("boss");
				GameUtil.spawnUnitAt(200, 150, (short)91, (byte)2, false, false, 45);
				return;
			case 22:
				GameUtil.stageTemplates[15] = new ImageAsset("boss2");
				GameUtil.spawnUnitAt(200, 150, (short)92, (byte)2, false, false, 45);
				return;
			case 29:
				GameUtil.stageTemplates[14] = new ImageAsset("boss");
				GameUtil.spawnUnitAt(200, 150, (short)91, (byte)2, false, false, 45);
				return;
			case 36:
				GameUtil.stageTemplates[15] = new ImageAsset("boss2");
				GameUtil.spawnUnitAt(200, 150, (short)92, (byte)2, false, false, 45);
				return;
			case 43:
				GameUtil.stageTemplates[14] = new ImageAsset("boss");
				GameUtil.spawnUnitAt(200, 150, (short)91, (byte)2, false, false, 45);
				return;
		}
	}

	/**
	 * On each boss stage, a matching quest (0 to 5, in code order) with status 3 spawns its dialog
	 * trigger; other statuses and stages spawn nothing.
	 */
	private static void unlockStage() {
		switch (GameUtil.stageType) {
			case 8:
				if (QuestScript.quests[0].status == 3) {
					GameUtil.spawnDialogTrigger(6);
					return;
				}
				break;
			case 15:
				if (QuestScript.quests[1].status == 3) {
					GameUtil.spawnDialogTrigger(0);
					return;
				}
				break;
			case 22:
				if (QuestScript.quests[2].status == 3) {
					GameUtil.spawnDialogTrigger(7);
					return;
				}
				break;
			case 29:
				if (QuestScript.quests[3].status == 3) {
					GameUtil.spawnDialogTrigger(2);
					return;
				}
				break;
			case 36:
				if (QuestScript.quests[4].status == 3) {
					GameUtil.spawnDialogTrigger(8);
					return;
				}
				break;
			case 43:
				if (QuestScript.quests[5].status == 3) {
					GameUtil.spawnDialogTrigger(4);
					return;
				}
				break;
		}
	}

	/**
	 * Chooses one of four parallax tables and decoration sprites by stage code, then converts each
	 * row's x and speed to fixed point. Codes outside the four lists, such as town 99, leave the
	 * tables unchanged. Only the last group fills flameSprites[1]; spawn entries on the other
	 * groups must use sprite index 0.
	 */
	private void initLayers() {
		GameUtil.mode = 0;
		switch (GameUtil.stageType) {
			default:
				break;
			case 0:
			case 30:
			case 31:
			case 33:
			case 34:
			case 36:
			case 37:
			case 38:
			case 40:
			case 41:
			case 43:
				// Three layers, for example {24, 195, 40, 240, 5, 0, 0}: x 24 px, y 195, speed
				// factor 40, width 240, mode 5 (scaled scroll), no vertical offset.
				scrollLayers = new int[][]{
					{24, 24, 10, 240, 5, 0, 0},
					{24, 195, 40, 240, 5, 0, 0},
					{24, 59, 60, 240, 0, 0, 0}
				};
				layerImages[0] = GameUtil.loadImage("backmap_m2_0.png");
				layerImages[1] = GameUtil.loadImage("backmap_m2_1.png");
				layerImages[2] = GameUtil.loadImage("backmap_m2_2.png");
				GameUtil.flameImage = new ImageAsset("huo");
				GameUtil.flameSprites = new AnimatedSprite[2];
				GameUtil.flameSprites[0] = new AnimatedSprite();
				GameUtil.flameSprites[0].setTemplate(GameUtil.flameImage);
				break;
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 15:
				scrollLayers = new int[][]{
					{24, 24, 30, 240, 0, 0, 0}
				};
				layerImages[0] = GameUtil.loadImage("backmap_m0_0.png");
				GameUtil.flameImage = new ImageAsset("deng");
				GameUtil.flameSprites = new AnimatedSprite[2];
				GameUtil.flameSprites[0] = new AnimatedSprite();
				GameUtil.flameSprites[0].setTemplate(GameUtil.flameImage);
				break;
			case 4:
			case 7:
			case 11:
			case 14:
			case 18:
			case 21:
			case 25:
			case 28:
			case 32:
			case 35:
			case 39:
			case 42:
				// Mode 6 rows are drawn fixed at their [0],[1] values and never scroll.
				scrollLayers = new int[][]{
					{0, 0, 20, 240, 6, 0, 0}
				};
				layerImages[0] = GameUtil.loadImage("backmap_m3_0.png");
				GameUtil.flameImage = new ImageAsset("huo");
				GameUtil.flameSprites = new AnimatedSprite[2];
				GameUtil.flameSprites[0] = new AnimatedSprite();
				GameUtil.flameSprites[0].setTemplate(GameUtil.flameImage);
				GameUtil.flameSprites[0].setAction(1);
				break;
			case 16:
			case 17:
			case 19:
			case 20:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
			case 29:
				scrollLayers = new int[][]{
					{0, 0, 20, 240, 6, 0, 0}
				};
				layerImages[0] = GameUtil.loadImage("backmap_m1_0.png");
				GameUtil.flameImage = new ImageAsset("zhong");
				GameUtil.flameSprites = new AnimatedSprite[2];
				GameUtil.flameSprites[0] = new AnimatedSprite();
				GameUtil.flameSprites[1] = new AnimatedSprite();
				GameUtil.flameSprites[0].setTemplate(GameUtil.flameImage);
				GameUtil.flameSprites[1].setTemplate(GameUtil.flameImage);
				GameUtil.flameSprites[1].setAction(1);
				break;
		}

		// Only [0] and [2] are fixed point; [1] and [3] stay in pixels, which is why the wrap in
		// paintLayers converts [3] with toFixed.
		if (scrollLayers != null) {
			for (int i = 0; i < scrollLayers.length; i++) {
				scrollLayers[i][0] = GameUtil.toFixed(scrollLayers[i][0]);
				scrollLayers[i][2] = GameUtil.toFixed(scrollLayers[i][2]);
			}
		}
		if (backLayers != null) {
			for (int i = 0; i < backLayers.length; i++) {
				backLayers[i][0] = GameUtil.toFixed(backLayers[i][0]);
				backLayers[i][2] = GameUtil.toFixed(backLayers[i][2]);
			}
		}
	}

	/**
	 * Converts the layer's fixed-point x to pixels, and adds camera, shake and band to its pixel
	 * y. Mode 1 back layers draw once at x - cameraX. Mode 1 scroll layers draw spawnQueueC
	 * entries instead of an image. Mode 7 ignores camera y, and mode 6 draws at the raw stored
	 * position. Other rows tile horizontally.
	 */
	private void paintLayerItem(Graphics g, int layer, boolean isBack) {
		if (isBack) {
			int x = backLayers[layer][0] >> 7;
			int y = backLayers[layer][1] - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode;
			if (backLayers[layer][4] == 1) {
				layerSprites[layer].draw(g, x - GameUtil.cameraX, y, 20);
				return;
			}
			if (backLayers[layer][3] < 240) {
				layerSprites[layer].draw(g, x, y, 20);
				layerSprites[layer].draw(g, x - backLayers[layer][3], y, 20);
				layerSprites[layer].draw(g, x - (backLayers[layer][3] << 1), y, 20);
				layerSprites[layer].draw(g, x + backLayers[layer][3], y, 20);
				return;
			}
			layerSprites[layer].draw(g, x, y, 20);
			layerSprites[layer].draw(g, x - backLayers[layer][3], y, 20);
			return;
		}

		int x = scrollLayers[layer][0] >> 7;
		int y = scrollLayers[layer][1] - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode + layerOffset;
		if (scrollLayers[layer][4] == 7) {
			y = scrollLayers[layer][1] + GameUtil.shakeOffset + GameUtil.mode;
		}
		if (scrollLayers[layer][4] == 1) {
			if (GameUtil.spawnQueueCCount > 0) {
				for (int j = 0; j < GameUtil.spawnQueueCCount; j++) {
					int fx = GameUtil.spawnQueueC[j][0];
					int fy = GameUtil.spawnQueueC[j][1];
					if (GameUtil.isOnScreen(fx, fy, GameUtil.spawnQueueC[j][2], GameUtil.spawnQueueC[j][3])) {
						spriteImages[GameUtil.spawnQueueC[j][4]].draw(
							g,
							fx - GameUtil.cameraX,
							fy - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode,
							20
						);
					}
				}
			}
		} else if (scrollLayers[layer][4] == 6) {
			layerImages[layer].draw(g, scrollLayers[layer][0], scrollLayers[layer][1], 20);
			return;
		} else if (scrollLayers[layer][3] < 240) {
			layerImages[layer].draw(g, x, y, 20);
			layerImages[layer].draw(g, x - scrollLayers[layer][3], y, 20);
			layerImages[layer].draw(g, x - (scrollLayers[layer][3] << 1), y, 20);
			layerImages[layer].draw(g, x + scrollLayers[layer][3], y, 20);
			return;
		} else {
			layerImages[layer].draw(g, x, y, 20);
			layerImages[layer].draw(g, x - scrollLayers[layer][3], y, 20);
		}
	}

	/**
	 * Moves each layer's x by mode. Mode -1 drifts by its [2] every frame. Modes 0, 2 and 5/7
	 * follow the camera scroll at full, half or scaled speed, and only on frames the camera was
	 * pushed. Back-layer mode 4 scales by 150/128. The x is then wrapped by the layer width so it
	 * stays near 0 to 240 px. Mode 1 layers are never moved.
	 */
	private void paintLayers(Graphics g, boolean isBack) {
		if (isBack) {
			if (backLayers == null) {
				return;
			}
			for (byte layer = 0; layer < backLayers.length; layer++) {
				if (backLayers[layer][4] != 1) {
					int offset = 0;
					switch (backLayers[layer][4]) {
						case -1:
							offset = -backLayers[layer][2];
							break;
						case 0:
							if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
								offset = -GameUtil.scrollSpeed;
							}
							break;
						case 2:
							if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
								offset = -(GameUtil.scrollSpeed >> 1);
							}
							break;
						case 4:
							if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
								offset = -scrollFactor((byte)-1, GameUtil.scrollSpeed);
							}
							break;
					}
					if (offset != 0) {
						backLayers[layer][0] += offset;
					}
					if (backLayers[layer][0] < 0) {
						backLayers[layer][0] += GameUtil.toFixed(backLayers[layer][3]);
					}
					if (backLayers[layer][0] >> 7 > 240) {
						backLayers[layer][0] -= GameUtil.toFixed(backLayers[layer][3]);
					}
				}
				paintLayerItem(g, layer, isBack);
			}
			return;
		}

		if (scrollLayers == null) {
			return;
		}
		for (byte layer = 0; layer < scrollLayers.length; layer++) {
			if (scrollLayers[layer][4] != 1) {
				int offset = 0;
				switch (scrollLayers[layer][4]) {
					case -1:
						offset = -scrollLayers[layer][2];
						break;
					case 0:
						if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
							// Camera scroll is the opposite sign of the layer shift. A 2 px right
							// scroll sets scrollSpeed 256, so a mode 2 layer moves -128, which is
							// 1 px left.
							offset = -GameUtil.scrollSpeed;
						}
						break;
					case 2:
						if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
							offset = -(GameUtil.scrollSpeed >> 1);
						}
						break;
					case 5:
						if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
							offset = -scrollFactor(layer, GameUtil.scrollSpeed);
						}
						break;
					case 7:
						if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
							offset = -scrollFactor(layer, GameUtil.scrollSpeed);
						}
						break;
				}
				if (scrollLayers[layer][5] != 0) {
					// The offset is [6] * (cameraY - 24) / 160, kept in fixed point before the
					// final shift. For example, factor 10 and cameraY 184 give (160<<7)/160 = 128,
					// then 10*128>>7 = 10 px.
					layerOffset = scrollLayers[layer][6] * ((GameUtil.cameraY - 24 << 7) / 160) >> 7;
				} else {
					layerOffset = 0;
				}
				if (offset != 0) {
					scrollLayers[layer][0] += offset;
				}
				if (scrollLayers[layer][0] < 0) {
					scrollLayers[layer][0] += GameUtil.toFixed(scrollLayers[layer][3]);
				}
				if (scrollLayers[layer][0] >> 7 > 240) {
					scrollLayers[layer][0] -= GameUtil.toFixed(scrollLayers[layer][3]);
				}
			}
			paintLayerItem(g, layer, isBack);
		}
	}

	/**
	 * Scales a camera scroll by the layer's [2] in pixels over 128. Layer factor 40 with
	 * scrollSpeed 256 gives 256*40>>7 = 80, about 0.6 px. Layer -1 uses a fixed 150/128.
	 */
	private int scrollFactor(byte layer, int value) {
		return switch (layer) {
			default -> value * (scrollLayers[layer][2] >> 7) >> 7;
			case -1 -> value * 150 >> 7;
		};
	}

	/**
	 * Draws the tile cells the camera can see, plus spawnQueueC decorations behind them and
	 * spawnQueueA ones in front, both from flameSprites by entry [4]. The column range is
	 * cameraX/24 to (cameraX+240)/24 + 1, clamped to the map: cameraX 100 covers columns 4 to 15.
	 * The lower bound needs no clamp because the camera never goes below 24.
	 */
	private void paintTiles(Graphics g) {
		int maxColumn;
		if ((maxColumn = (GameUtil.cameraX + 240) / 24 + 1) >= GameUtil.tileMapA[0].length) {
			maxColumn = GameUtil.tileMapA[0].length - 1;
		}
		int maxRow;
		if ((maxRow = (GameUtil.cameraY + 320) / 24 + 1) >= GameUtil.tileMapA.length) {
			maxRow = GameUtil.tileMapA.length - 1;
		}
		if (GameUtil.spawnQueueCCount > 0) {
			for (int i = 0; i < GameUtil.spawnQueueCCount; i++) {
				int x = GameUtil.spawnQueueC[i][0];
				int y = GameUtil.spawnQueueC[i][1];
				if (GameUtil.isOnScreen(x, y, GameUtil.spawnQueueC[i][2], GameUtil.spawnQueueC[i][3])) {
					GameUtil.flameSprites[GameUtil.spawnQueueC[i][4]].draw(
						g,
						x - GameUtil.cameraX,
						y - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode
					);
				}
			}
		}

		for (int row = GameUtil.cameraY / 24; row <= maxRow; row++) {
			for (int column = GameUtil.cameraX / 24; column <= maxColumn; column++) {
				switch (GameUtil.tileMapA[row][column]) {
					case 0:
						break;
					default:
						int drawX = column * 24 - GameUtil.cameraX;
						int drawY = row * 24 - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode;
						spriteImages[GameUtil.tileMapA[row][column]].draw(g, drawX, drawY, 20);
						break;
				}
			}
		}

		if (GameUtil.spawnQueueACount > 0) {
			for (int i = 0; i < GameUtil.spawnQueueACount; i++) {
				int x = GameUtil.spawnQueueA[i][0];
				int y = GameUtil.spawnQueueA[i][1];
				if (GameUtil.isOnScreen(x, y, GameUtil.spawnQueueA[i][2], GameUtil.spawnQueueA[i][3])) {
					GameUtil.flameSprites[GameUtil.spawnQueueA[i][4]].draw(
						g,
						x - GameUtil.cameraX,
						y - GameUtil.cameraY + GameUtil.shakeOffset + GameUtil.mode
					);
				}
			}
		}
	}

	/**
	 * releaseScreen is cleared in every case. State 0 tears a stage down: it drops per-stage
	 * images and reallocates every shared pool at fixed sizes (units 50, projectiles 200, objects
	 * 50, messages 100, templates 20, spriteImages 120, spawn queues 50/30/50, effects 6). It also
	 * zeroes every count and clears every frame flag so the next load starts empty. Any exception
	 * prints "error" and skips the rest. State 15 unloads the town assets.
	 */
	public final void releaseResources(byte releaseState) {
		super.game.releaseScreen = null;
		switch (releaseState) {
			case -1:
				return;
			case 0:
				System.gc();
				try {
					GameUtil.skillImages = null;
					GameUtil.player.knockbackSpeed = 0;
					GameUtil.player.spawnDelay = 0;
					backgroundImage = null;
					GameUtil.arrowAnim = null;
					GameUtil.arrowSprite = null;
					GameUtil.buttonImage = null;
					GameUtil.buttonSprite = null;
					GameUtil.spareSprite = null;
					GameUtil.spareImage = null;
					GameUtil.helpIndex = -1;
					MobBrain.scriptState = null;
					GameUtil.defaultSlots[0] = GameUtil.defaultSlots[1];
					GameUtil.defaultSlots[3] = 0;
					GameUtil.focusUnit = GameUtil.player;
					GameUtil.resultActive = false;
					GameUtil.scrollDistance = 0;
					GameUtil.invincibleTimer = 0;
					GameUtil.scrollTicks = 0;
					GameUtil.messageTimer = 0;
					GameUtil.hasNewMessage = false;
					GameUtil.messageIndex = 0;
					GameUtil.leavingStage = false;
					GameUtil.visibleCount = 0;
					// The byte index requires visibleUnitIds to stay at 127 entries or fewer.
					for (byte i = 0; i < GameUtil.visibleUnitIds.length; i++) {
						GameUtil.visibleUnitIds[i] = -1;
					}
					scrollLayers = (int[][])null;
					backLayers = (int[][])null;
					GameUtil.flameSprites = null;
					GameUtil.flameImage = null;
					GameUtil.monsterTemplates = null;
					GameUtil.monsterTemplates = new ImageAsset[15];
					GameUtil.tileImages = null;
					layerImages = null;
					layerImages = new Sprite[20];
					layerSprites = null;
					layerSprites = new Sprite[20];
					GameUtil.units = null;
					GameUtil.units = new Enemy2[50];
					GameUtil.projectiles = null;
					GameUtil.projectiles = new Minion[200];
					GameUtil.objects = null;
					GameUtil.objects = new Enemy[50];
					GameUtil.messages = null;
					GameUtil.messages = new Particle[100];
					GameUtil.stageTemplates = null;
					GameUtil.stageTemplates = new ImageAsset[20];
					GameUtil.hazardTemplates = null;
					GameUtil.hazardTemplates = new ImageAsset[20];
					GameUtil.skillTemplates[8] = null;
					GameUtil.skillTemplates[5] = null;
					spriteImages = null;
					spriteImages = new Sprite[120];
					GameUtil.spawnQueueA = (int[][])null;
					GameUtil.spawnQueueA = new int[50][];
					GameUtil.spawnQueueACount = 0;
					GameUtil.spawnQueueB = (int[][])null;
					GameUtil.spawnQueueB = new int[30][];
					GameUtil.spawnQueueBCount = 0;
					GameUtil.spawnQueueC = (int[][])null;
					GameUtil.spawnQueueC = new int[50][];
					GameUtil.spawnQueueCCount = 0;
					GameUtil.projectileCount = 0;
					GameUtil.unitCount = 0;
					GameUtil.projectileCountA = 0;
					GameUtil.projectileCountB = 0;
					GameUtil.visibleCount = 0;
					GameUtil.enemyCount = 0;
					GameUtil.messageCount = 0;
					GameUtil.clearProjectileSlots();
					GameUtil.effects = null;
					GameUtil.effects = new Effect[6];
					GameUtil.isRunning = true;
					GameUtil.pairState = new byte[]{0, 0};
					GameUtil.blastSprite = null;
					GameUtil.player.animFrames[0] = 0;
					for (int i = 0; i < GameUtil.effectPool.length; i++) {
						GameUtil.effectPool[i] = null;
					}

					GameUtil.dialogPending = false;
					GameUtil.talkMode = false;
					GameUtil.transitionDelay = 0;
					GameStats.recalcStats(GameUtil.player);
					GameUtil.resultActive = false;
					GameUtil.pulseActive = false;
					GameUtil.unlockedFlags[0] = false;
					GameUtil.unlockedFlags[1] = false;
					GameUtil.comboCount = 0;
					GameUtil.comboIdleFrames = 0;
					GameUtil.turnTimer = 0;
					GameUtil.waitFrames = 0;
					GameUtil.scrollSpeed = 0;
					GameUtil.shakeOffset = 0;
					GameUtil.mode = 0;
					GameUtil.shakeTimer = 0;
					GameUtil.visualFlip = false;
					GameUtil.rushing = false;
					GameUtil.dashing = false;
					System.gc();
					return;
				} catch (Exception e) {
					GameUtil.printLine("error");
					return;
				}
			case 15:
				System.gc();
				GameUtil.stageMenu.unloadAssets();
				return;
		}
	}

	/**
	 * Clearing input keeps the key that caused the switch from acting again in the new state.
	 * Zeroing scrollSpeed stops parallax drift carried over from gameplay. Entering the menu
	 * resets the row, help resets its scroll, and the dialog state loads its text.
	 */
	public final void enterState(byte newState) {
		super.state = newState;
		clearInput();
		GameUtil.scrollSpeed = 0;
		switch (newState) {
			case 0:
				selectedIndex = 0;
				return;
			case 1:
			case 16:
			case 19:
				return;
			case 2:
				super.game.textScroll = 0;
				return;
			case 8:
				loadStageText();
				break;
		}
	}

	/**
	 * A param of -1 is turned into -2 before changeScreen; every other value passes through
	 * unchanged.
	 */
	private void dispatchEvent(byte event, byte param) {
		if (param == -1) {
			param = -2;
		}
		super.game.changeScreen(this, event, param);
	}

	private void sendEvent(BaseScreen target, byte event, byte param) {
		super.game.changeScreen(target, event, param);
	}

	/**
	 * Draws the fixed HUD, then the combo counter once it exceeds 1. Combos of 500 and 1000 unlock
	 * achievements 8 and 9, each only once. Any pending floating message is drawn last.
	 */
	private void paintHud(Graphics g) {
		drawOverlay(g);
		if (GameUtil.comboCount > 1) {
			GameUtil.drawNumber(g, GameUtil.bagScreen.whiteNumbers, GameUtil.comboCount, 172, 91, false);
			super.game.counterBadge.draw(g, 239, 84, 24);
			if (GameUtil.comboCount >= 500) {
				if (!GameUtil.achievementDone[8]) {
					GameUtil.unlockAchievement((byte) 8);
				}
				if (!GameUtil.achievementDone[9] && GameUtil.comboCount >= 1000) {
					GameUtil.unlockAchievement((byte) 9);
				}
			}

			if (blinkCounter < 2) {
				blinkCounter++;
			}
		} else {
			blinkCounter = 0;
		}

		if (GameUtil.hasNewMessage) {
			paintMessage(g);
		}
	}

	/**
	 * Outside town, draws the badge, HUD frame and three bars. Each bar is clipped to a width in
	 * proportion to its value, multiplied before dividing so integer division keeps precision.
	 * Health 50 of 200 gives 69*50/200 = 17 px. Then the clip returns to full screen. The bottom
	 * strip always shows, softkey icons show outside states 1 and 19, and icons show for item 177
	 * and action modes 1 and 2.
	 */
	public final void drawOverlay(Graphics g) {
		if (GameUtil.stageType != 99) {
			if (backgroundImage != null && !GameUtil.isTownStage()) {
				backgroundImage.draw(g, 215, 10, 24);
				GameUtil.drawNumber(g, super.game.frameSetA, stageNumber, 217, 11, true);
			}
			super.game.hudFrame.draw(g, 2, 2, 20);
			g.setClip(50, 9, 69 * GameUtil.player.health / GameUtil.player.maxHealth, 7);
			super.game.hpBar.draw(g, 50, 9, 20);
			g.setClip(50, 19, 69 * GameUtil.player.energy / GameUtil.player.maxEnergy, 7);
			super.game.mpBar.draw(g, 50, 19, 20);
			g.setClip(60, 35, 50 * GameStats.exp / GameStats.expToNextLevel, 10);
			super.game.expBar.draw(g, 60, 35, 20);
			g.setClip(0, 0, 240, 320);
			GameUtil.drawNumber(g, GameUtil.bagScreen.whiteNumbers, GameStats.baseLevel, 35, 33, true);
		}
		super.game.hudBottom.draw(g, 0, 320, 36);
		if (super.state != 1 && super.state != 19) {
			super.game.bottomLeft.draw(g, 7, 309, 36);
			super.game.bottomRight.draw(g, 192, 309, 36);
		}
		if (GameUtil.bagScreen.getGearItem(0) != null && GameUtil.bagScreen.getGearItem(0).itemId == 177) {
			super.game.iconSheet.drawRegion(g, 80, 286, 0, 0, 20, 20, 0);
		}

		switch (GameUtil.actionMode) {
			default:
				break;
			case 1:
				super.game.iconSheet.drawRegion(g, 140, 286, 0, 20, 20, 20, 0);
				return;
			case 2:
				super.game.iconSheet.drawRegion(g, 140, 286, 0, 40, 20, 20, 0);
				break;
		}
	}

	/**
	 * One player step. It counts down transitionDelay, applies level-ups and reads controls only
	 * after loading and once the delay reaches 0. It then runs the player script and gravity,
	 * which is skipped for actions 20 to 22 and 45, and the idle/turn logic. It also handles
	 * timers, cooldowns, afterimage replay and the pet, and tracks fall distance.
	 */
	private boolean updateGameplay() {
		if (GameUtil.transitionDelay > 0) {
			GameUtil.transitionDelay--;
		}

		boolean result = false;
		checkLevelUp();
		if (stageLoaded && GameUtil.transitionDelay == 0 && handleControls(GameUtil.focusUnit)) {
			result = true;
		}

		MobBrain.runScript(GameUtil.player);
		if (
			GameUtil.player.action != 20
			&& GameUtil.player.action != 21
			&& GameUtil.player.action != 22
			&& GameUtil.player.action != 45
		) {
			GameUtil.player.updateVerticalMotion();
		}
		updateActor(GameUtil.player);
		if (GameUtil.player.isDying) {
			GameUtil.player.moveAlongPath();
			GameUtil.player.isDying = false;
		}

		if (GameUtil.player.jumpDelay > 0) {
			GameUtil.player.jumpDelay--;
		}
		if (GameUtil.player.animFrames[0] > 0) {
			GameUtil.player.animFrames[0]--;
		}

		GameUtil.reduceCooldown(GameUtil.player);
		if (GameUtil.rushing || GameUtil.dashing || GameUtil.defaultSlots[3] > 0) {
			MobBrain.replayHistory(GameUtil.statTable, GameUtil.effectPool, GameUtil.player);
			if (GameUtil.defaultSlots[3] > 0) {
				GameUtil.defaultSlots[3]--;
			}
		}

		if (GameUtil.actionMode != -1) {
			MobBrain.updatePet(GameUtil.player);
		}
		// While the previous action was 3 and the player moved down, the drop is added in pixels:
		// posY from 12800 to 13440 adds 5. Any other action resets it. handleControls compares it
		// with maxLevel in action 42.
		if (GameUtil.player.lastAction == 3) {
			if (GameUtil.player.posY > lastFocusY) {
				GameUtil.scrollDistance += GameUtil.player.posY - lastFocusY >> 7;
			}
		} else {
			GameUtil.scrollDistance = 0;
		}

		// Stored last, so next frame's updateActor, isAttackReady and the fall check see this
		// frame's action.
		GameUtil.player.lastAction = GameUtil.player.action;
		return result;
	}

	/**
	 * Stage-leave animation. It restores the default key map, resets the bag grid, clears the HUD
	 * flag and paints the frozen scene. The first call starts action 46, and later calls advance
	 * it. When it ends, lastStageType is committed: town reloads in state 19, and any other code
	 * reloads stage state 1.
	 */
	private void paintTransition(Graphics g) {
		GameCanvas.keyMaps[0] = GameCanvas.defaultKeyMap();
		GameUtil.bagScreen.gridIndex = 0;
		GameUtil.hudDirty = false;
		paintMenuScene(g);
		if (GameUtil.player.action == 46) {
			if (GameUtil.player.advanceFrame()) {
				GameUtil.leavingStage = false;
				GameUtil.stageType = GameUtil.lastStageType;
				if (GameUtil.stageType == 99) {
					super.game.changeScreen(this, (byte)19, (byte)0);
					return;
				}
				dispatchEvent((byte)1, (byte)0);
			}
		} else {
			GameUtil.player.setAction((byte)46);
		}
	}

	/**
	 * Only action 0 is handled. Type 96 advances its frame while isAlerted is set and otherwise
	 * returns to action 1; both actionMode branches do the same. Other types raise frameTimer
	 * toward 10 while alerted. Without alert they go to action 43 if the attack is ready, and to
	 * action 1 otherwise. isAlerted lasts one frame: setActorState sets it while a direction is
	 * held, and it is cleared here.
	 */
	private static void updateActor(Enemy2 actor) {
		switch (actor.action) {
			default:
				break;
			case 0:
				if (actor.type == 96) {
					switch (GameUtil.actionMode) {
						default:
							if (actor.isAlerted) {
								actor.nextFrame();
								actor.isAlerted = false;
								return;
							} else {
								actor.setAction((byte)1);
								actor.isAlerted = false;
								return;
							}
						case 1:
							if (actor.isAlerted) {
								actor.nextFrame();
								actor.isAlerted = false;
								return;
							} else {
								actor.setAction((byte)1);
								actor.isAlerted = false;
								return;
							}
					}
				} else {
					if (actor.isAlerted) {
						if (actor.frameTimer < 10) {
							actor.frameTimer++;
						}
						actor.setState(noAction());
						break;
					}

					if (actor.lastAction != GameUtil.levelTable[GameUtil.difficulty][0]
						|| !isAttackReady(actor)) {
						actor.setAction((byte)1);
						break;
					}
					actor.setAction((byte)43);
					break;
				}
		}

		actor.isAlerted = false;
	}

	private static byte noAction() {
		return 0;
	}

	/**
	 * Ready only in the levelTable[..][0] action with frameTimer above 7, that is, after about 8
	 * frames of holding the facing direction.
	 */
	private static boolean isAttackReady(Enemy2 actor) {
		if (actor.lastAction != GameUtil.levelTable[GameUtil.difficulty][0] || actor.frameTimer <= 7) {
			return false;
		}
		return true;
	}

	/**
	 * Reads controls for the player's current action. Jumps set scrollSpeed from velX, 3 px more
	 * when ready, negated for facing 2, and enter action 18. Down starts a dash (action 17) and
	 * records history for the afterimages. Moves push the actor by scrollSpeed pixels, reduced by
	 * 5 - frameTimer/2 px until ready: frameTimer 0 loses 5 px, and 4 loses 3. Attacks chain
	 * actions 9, 11, 12 and 13 once frameTimer passes the weapon's hitCount.
	 */
	private boolean handleControls(Enemy2 actor) {
		switch (actor.action) {
			case 0:
			case 1:
				if (isJumpPressed()) {
					GameUtil.scrollSpeed = ((Actor) actor).velX;
					if (isAttackReady(actor)) {
						GameUtil.scrollSpeed += GameUtil.toFixed(3);
					}

					if (actor.facing == 2) {
						GameUtil.scrollSpeed = -GameUtil.scrollSpeed;
					}

					actor.setAction((byte)18);
					return false;
				}

				if (consumeKeyAndClear(GameCanvas.KEY_DOWN) && actor.action != 17) {
					GameUtil.defaultSlots[0] = GameUtil.defaultSlots[1];
					MobBrain.recordHistory(GameUtil.statTable, GameUtil.player);
					GameUtil.dashing = true;
					actor.setAction((byte)17);
				}

				if (isLeftInput(actor)) {
					setActorState((byte)2, actor);
					GameUtil.scrollSpeed = ((Actor) actor).velX;
					if (!isAttackReady(actor)) {
						GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (actor.frameTimer >> 1));
					}
					MobBrain.nudgeX(GameUtil.scrollSpeed >> 7, actor);
				} else if (isRightInput(actor)) {
					setActorState((byte)0, actor);
					GameUtil.scrollSpeed = ((Actor) actor).velX;
					if (!isAttackReady(actor)) {
						GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (actor.frameTimer >> 1));
					}
					MobBrain.nudgeX(GameUtil.scrollSpeed >> 7, actor);
				}

				// Key 7 leaves the switch and reaches triggerAction side 0 at the end; key 9 fires
				// side 1 at once.
				if (consumeKeyAndClear((byte)7)) {
					break;
				}
				if (consumeKeyAndClear((byte)9)) {
					triggerAction(actor, 1);
					return false;
				}
				if (isAttackPressed() && GameUtil.bagScreen.getGearItem(0) != null && GameUtil.isRunning) {
					actor.setAction((byte)9);
				}
				return false;
			case 2:
			case 3:
				// Airborne actions 2 and 3: a jump while neither flying nor charging sets
				// isCharging, a 2-frame jumpDelay, and launches. Attacks with a weapon switch to
				// action 10.
				if (isJumpPressed() && !actor.isFlying && !actor.isCharging) {
					actor.isCharging = true;
					actor.jumpDelay = 2;
					actor.launch();
				}

				if (isLeftInput(actor)) {
					setActorState((byte)2, actor);
					MobBrain.nudgeX(((Actor) actor).velX >> 7, actor);
				} else if (isRightInput(actor)) {
					setActorState((byte)0, actor);
					MobBrain.nudgeX(((Actor) actor).velX >> 7, actor);
				}

				if (GameUtil.bagScreen.getGearItem(0) != null && GameUtil.isRunning) {
					if (consumeKeyAndClear((byte)7)) {
						break;
					}
					if (consumeKeyAndClear((byte)9)) {
						triggerAction(actor, 1);
						return false;
					}
					if (isAttackPressed()) {
						actor.setAction((byte)10);
						return false;
					}
				}
				return false;
			// Each combo step waits until frameTimer exceeds the equipped item's hitCount. Then
			// attack continues the chain, key 9 or down spends energy for side 1, and key 7 or up
			// for side 0.
			case 9:
				if (GameUtil.bagScreen.getGearItem(0) != null
					&& actor.frameTimer > GameUtil.bagScreen.getGearItem(0).stats.hitCount
					&& GameUtil.isRunning) {
					if (isAttackPressed()) {
						actor.setAction((byte)11);
						return false;
					}

					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						triggerAction(actor, 0);
						return false;
					}
				}
				return false;
			case 10:
				if (isLeftInput(actor)) {
					MobBrain.nudgeX(-(((Actor) actor).velX >> 7), actor);
					return false;
				}
				if (isRightInput(actor)) {
					MobBrain.nudgeX(((Actor) actor).velX >> 7, actor);
				}
				return false;
			case 11:
				if (GameUtil.bagScreen.getGearItem(0) != null
					&& actor.frameTimer > GameUtil.bagScreen.getGearItem(0).stats.hitCount
					&& GameUtil.isRunning) {
					if (isAttackPressed()) {
						actor.setAction((byte)12);
						return false;
					}

					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						triggerAction(actor, 0);
						return false;
					}
				}
				return false;
			case 12:
				if (actor.frameTimer > GameUtil.bagScreen.getGearItem(0).stats.hitCount && GameUtil.isRunning) {
					if (GameUtil.bagScreen.getGearItem(0) != null && isAttackPressed()) {
						actor.setAction((byte)13);
						return false;
					}

					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						triggerAction(actor, 0);
						return false;
					}
				}
				return false;
			// Last combo step: key 7 or up leaves the switch, so side 0 runs through the shared
			// call at the end.
			case 13:
				if (actor.frameTimer > GameUtil.bagScreen.getGearItem(0).stats.hitCount && GameUtil.isRunning) {
					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getGearItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						break;
					}
				}
				return false;
			// During the dash, a jump cancels into action 18, and with lastMove 0 and a weapon,
			// down or attack cuts into action 12.
			case 17:
				if (isJumpPressed() && !actor.isFlying) {
					GameUtil.scrollSpeed = ((Actor) actor).velX;
					if (isAttackReady(actor)) {
						GameUtil.scrollSpeed += GameUtil.toFixed(3);
					}
					if (actor.facing == 2) {
						GameUtil.scrollSpeed = -GameUtil.scrollSpeed;
					}

					actor.setAction((byte)18);
					return false;
				}

				if (GameUtil.lastMove == 0 && GameUtil.bagScreen.getGearItem(0) != null && GameUtil.isRunning
					&& (isDownPressed() || isAttackPressed())) {
					actor.setAction((byte)12);
				}
				return false;
			// Action 42 accepts jumps and moves only while not stunned and while the fall distance
			// is below maxLevel.
			case 42:
				if (!actor.isStunned && GameUtil.scrollDistance < GameUtil.maxLevel) {
					if (isJumpPressed() && !actor.isFlying) {
						GameUtil.scrollSpeed = ((Actor) actor).velX;
						if (isAttackReady(actor)) {
							GameUtil.scrollSpeed += GameUtil.toFixed(3);
						}

						if (actor.facing == 2) {
							GameUtil.scrollSpeed = -GameUtil.scrollSpeed;
						}

						actor.setAction((byte)18);
						return false;
					}

					if (isLeftInput(actor)) {
						setActorState((byte)2, actor);
						GameUtil.scrollSpeed = ((Actor) actor).velX;
						if (!isAttackReady(actor)) {
							GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (actor.frameTimer >> 1));
						}
						MobBrain.nudgeX(GameUtil.scrollSpeed >> 7, actor);
						return false;
					}
					if (isRightInput(actor)) {
						setActorState((byte)0, actor);
						GameUtil.scrollSpeed = ((Actor) actor).velX;
						if (!isAttackReady(actor)) {
							GameUtil.scrollSpeed -= GameUtil.toFixed(5 - (actor.frameTimer >> 1));
						}
						MobBrain.nudgeX(GameUtil.scrollSpeed >> 7, actor);
						return false;
					}
				}
				return false;
			default:
				return false;
		}

		// Reached only through a break: key 7 in actions 0 to 3, or key 7 or up in action 13.
		triggerAction(actor, 0);
		return false;
	}

	/**
	 * Both sides need the game running and an equipped item, and nothing happens if spendEnergy
	 * refuses. Side 0 costs 300 for action 22 with item 177, otherwise 100 for action 20. Side 1
	 * costs 300 for action 21.
	 */
	private static void triggerAction(Enemy2 actor, int side) {
		if (!GameUtil.isRunning || GameUtil.bagScreen.getGearItem(0) == null) {
			return;
		}

		if (side == 0) {
			if (GameUtil.bagScreen.getGearItem(0).itemId == 177) {
				if (GameUtil.spendEnergy(300)) {
					actor.setAction((byte)22);
				}
			} else {
				if (GameUtil.spendEnergy(100)) {
					actor.setAction((byte)20);
					return;
				}
				return;
			}
		} else {
			if (GameUtil.spendEnergy(300)) {
				actor.setAction((byte)21);
				return;
			}
			return;
		}
	}

	/**
	 * side is the facing to take: left input passes 2 and right input passes 0. In actions 0 and
	 * 1, turning restarts action 0, unless a non-96 actor is attack-ready, which gets action 43
	 * instead. Holding the same way sets isAlerted for updateActor. Airborne actions only turn.
	 * Action 42 always goes to action 0 and resets frameTimer when |scrollSpeed| exceeds velX.
	 */
	private static void setActorState(byte side, Enemy2 actor) {
		switch (actor.action) {
			default:
				break;
			case 0:
			case 1:
				if (actor.type == 96) {
					if (side != actor.facing) {
						actor.facing = side;
						actor.setAction((byte)0);
						return;
					}
					actor.isAlerted = true;
					if (actor.action != GameUtil.levelTable[GameUtil.difficulty][0]) {
						actor.setAction((byte)0);
						return;
					}
					break;
				} else {
					if (side != actor.facing) {
						if (isAttackReady(actor)) {
							actor.setAction((byte)43);
							return;
						} else {
							actor.facing = side;
							actor.setAction((byte)0);
							return;
						}
					}

					actor.isAlerted = true;
					if (actor.action != GameUtil.levelTable[GameUtil.difficulty][0]) {
						actor.setAction((byte)0);
						return;
					}
					break;
				}
			case 2:
				if (side != actor.facing) {
					actor.facing = side;
					actor.setAction((byte)2);
					return;
				}
				break;
			case 3:
			case 28:
				if (side != actor.facing) {
					actor.facing = side;
					actor.setAction((byte)3);
					return;
				}
				break;
			case 42:
				if (side != actor.facing) {
					actor.facing = side;
					actor.setAction((byte)0);
				} else {
					actor.isAlerted = true;
					actor.setAction((byte)0);
				}

				if (GameUtil.absolute(GameUtil.scrollSpeed) > ((Actor) actor).velX) {
					actor.frameTimer = noAction();
					return;
				}
				break;
		}
	}

	/**
	 * Attacks need a nonzero difficulty. Key 5 or fire counts, and keys are tested in that order.
	 */
	private boolean isAttackPressed() {
		if (GameUtil.difficulty != 0 && (consumeKey((byte)5) || consumeKey(GameCanvas.keyFire))) {
			return true;
		}
		return false;
	}

	/**
	 * Up or diagonal keys 1 and 3 jump. The test stops at the first key found, so only that key is
	 * consumed and cleared.
	 */
	private boolean isJumpPressed() {
		if (!consumeKeyAndClear(GameCanvas.KEY_UP)
			&& !consumeKeyAndClear((byte)1)
			&& !consumeKeyAndClear((byte)3)) {
			return false;
		}
		return true;
	}

	private boolean isDownPressed() {
		if (consumeKeyAndClear(GameCanvas.KEY_DOWN)) {
			return true;
		}
		return false;
	}

	/**
	 * Left, diagonal key 1, or up while facing 2 all count as left; isRightInput mirrors this with
	 * right, key 3 and facing 0.
	 */
	private boolean isLeftInput(Enemy2 actor) {
		if (!consumeKey(GameCanvas.KEY_LEFT)
			&& !consumeKey((byte)1)
			&& (!consumeKey(GameCanvas.KEY_UP) || actor.facing != 2)) {
			return false;
		}
		return true;
	}

	private boolean isRightInput(Enemy2 actor) {
		if (!consumeKey(GameCanvas.KEY_RIGHT)
			&& !consumeKey((byte)3)
			&& (!consumeKey(GameCanvas.KEY_UP) || actor.facing != 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Applies at most one level per call and carries the surplus: exp 130 with 100 needed leaves
	 * 30. Each level adds 2 strength, 2 stamina, 1 agility and 1 luck, recomputes stats and
	 * refills health. It also shows the kind 7 message, and levels 20 and 40 unlock achievements 0
	 * and 1.
	 */
	private static void checkLevelUp() {
		if (GameStats.exp >= GameStats.expToNextLevel) {
			GameStats.exp -= GameStats.expToNextLevel;
			GameStats.baseLevel++;
			GameStats.baseStrength += 2;
			GameStats.baseStamina += 2;
			GameStats.baseAgility++;
			GameStats.baseLuck++;
			GameStats.recalcStats(GameUtil.player);
			GameUtil.player.health = GameUtil.player.maxHealth;
			GameUtil.showMessage((byte)7, 0, 0, 0, null);
			if (!GameUtil.achievementDone[0] && GameStats.baseLevel >= 20) {
				GameUtil.unlockAchievement((byte) 0);
			}
			if (!GameUtil.achievementDone[1] && GameStats.baseLevel >= 40) {
				GameUtil.unlockAchievement((byte) 1);
			}
		}
	}

	/**
	 * For each visible slot, a spawning unit only counts down. Otherwise update runs, and a true
	 * result frees a dying unit or just drops a living one from the visible list. Action -2 frees
	 * the unit and, when extra is nonnegative, zeroes mapData[extra][1]. The scan stops once
	 * visited reaches visibleCount.
	 */
	private static void updateVisibleUnits() {
		byte visited = 0;
		for (byte i = 0; i < GameUtil.visibleUnitIds.length; i++) {
			if (GameUtil.visibleUnitIds[i] != -1) {
				if (GameUtil.units[GameUtil.visibleUnitIds[i]].spawnCounter == 0) {
					if (GameUtil.units[GameUtil.visibleUnitIds[i]].update()) {
						if (GameUtil.units[GameUtil.visibleUnitIds[i]].isDying) {
							GameUtil.units[GameUtil.visibleUnitIds[i]] = null;
							GameUtil.unitCount--;
							GameUtil.visibleCount--;
							GameUtil.visibleUnitIds[i] = -1;
						} else {
							GameUtil.visibleUnitIds[i] = -1;
							GameUtil.visibleCount--;
						}
					} else if (GameUtil.units[GameUtil.visibleUnitIds[i]].action == -2) {
						if (GameUtil.units[GameUtil.visibleUnitIds[i]].extra >= 0) {
							GameUtil.mapData[GameUtil.units[GameUtil.visibleUnitIds[i]].extra][1] = 0;
						}
						GameUtil.units[GameUtil.visibleUnitIds[i]] = null;
						GameUtil.unitCount--;
						GameUtil.visibleCount--;
						GameUtil.visibleUnitIds[i] = -1;
					} else {
						visited++;
					}
				} else {
					GameUtil.units[GameUtil.visibleUnitIds[i]].spawnCounter--;
					visited++;
				}
			}

			if (visited >= GameUtil.visibleCount) {
				return;
			}
		}
	}

	/**
	 * Updates every live projectile. At action -2 its list slot is released, the entry freed, and
	 * projectileSearchStart moved back to the lowest freed index. The scan stops once live
	 * projectiles seen reach projectileCount.
	 */
	private static void updateProjectiles() {
		byte visited = 0;
		for (int i = 0; i < GameUtil.projectiles.length; i++) {
			if (GameUtil.projectiles[i] != null) {
				GameUtil.projectiles[i].update();
				if (GameUtil.projectiles[i].action == -2) {
					GameUtil.releaseProjectileSlot(i);
					GameUtil.projectiles[i] = null;
					GameUtil.projectileCount--;
					if (i < GameUtil.projectileSearchStart) {
						GameUtil.projectileSearchStart = i;
					}
				} else {
					visited++;
				}
			}

			if (visited >= GameUtil.projectileCount) {
				return;
			}
		}
	}

	// positions are fixed-point values with 7 fractional bits
	private static boolean updateCamera() {
		// The camera follows the focus unit by exactly its movement, but only outside a dead zone
		// around the screen centre. It is clamped to 24 at the low edges and to the map size minus
		// the screen at the far edges. A horizontal scroll records its speed in fixed point and a
		// push flag for the parallax layers. The result tells the caller whether to rebuild the
		// visible-unit list.
		boolean moved = false;
		int ignored = 0;
		int dx = GameUtil.focusUnit.posX - lastFocusX >> 7;
		int dy = GameUtil.focusUnit.posY - lastFocusY >> 7;
		int minY = GameUtil.cameraY + 160 + GameUtil.focusUnit.hitboxHeight;
		int maxY = GameUtil.cameraY + 320 - 160 - GameUtil.focusUnit.hitboxHeight;
		int px = GameUtil.focusUnit.posX >> 7;
		int py = GameUtil.focusUnit.posY >> 7;

		if (dy < 0) {
			if (py < minY && GameUtil.cameraY > 24) {
				moved = true;
				GameUtil.cameraY += dy;
				if (GameUtil.cameraY < 24) {
					GameUtil.cameraY = 24;
				}
			}
		} else if (dy > 0 && py > maxY && GameUtil.cameraY + 320 < GameUtil.mapPixelHeight) {
			moved = true;
			GameUtil.cameraY += dy;
			if (GameUtil.cameraY + 320 > GameUtil.mapPixelHeight) {
				GameUtil.cameraY = GameUtil.mapPixelHeight - 320;
			}
		}

		// Leftward scrolling stops while the column at the camera's left edge holds a second-layer
		// value of 38 or 40 in any inner row. The vertical move already made is still reported.
		if (dx < 0) {
			int column;
			if ((column = GameUtil.cameraX / 24) > GameUtil.tileMapB[0].length - 1) {
				column = GameUtil.tileMapB[0].length - 1;
			}
			for (int row = 1; row < GameUtil.mapHeight - 1; row++) {
				if (GameUtil.tileMapB[row][column] == 38 || GameUtil.tileMapB[row][column] == 40) {
					return moved;
				}
			}
			// A 3 px step left from cameraX 300 gives 297 and scrollSpeed -384, so parallax layers
			// shift the opposite way.
			if (px < GameUtil.cameraX + 120 + GameUtil.focusUnit.hitboxWidth && GameUtil.cameraX > 24) {
				GameUtil.cameraX += dx;
				GameUtil.scrollSpeed = GameUtil.toFixed(dx);
				GameUtil.cameraPushedLeft = true;
				moved = true;
				if (GameUtil.cameraX < 24) {
					GameUtil.cameraX = 24;
				}
			}
		} else if (dx > 0) {
			int column = 0;
			if (px > GameUtil.cameraX + 240 - 120 - GameUtil.focusUnit.hitboxWidth
				&& GameUtil.cameraX + 240 < GameUtil.mapPixelWidth) {
				GameUtil.cameraX += dx;
				GameUtil.scrollSpeed = GameUtil.toFixed(dx);
				moved = true;
				GameUtil.cameraPushedRight = true;
				if (GameUtil.cameraX + 240 > GameUtil.mapPixelWidth) {
					GameUtil.cameraX = GameUtil.mapPixelWidth - 240;
				}
			}
		}

		return moved;
	}

	/**
	 * Centres the screen on the actor, then clamps to the same limits as updateCamera: posX at 100
	 * px gives -20, clamped to 24. It also moves the pet onto the actor and records the focus
	 * position, so the next frame's deltas start from here.
	 */
	public static void centerCamera(Enemy2 actor) {
		GameUtil.petEffect.posX = actor.posX;
		GameUtil.petEffect.posY = actor.posY;
		GameUtil.cameraX = (actor.posX >> 7) - 120;
		GameUtil.cameraY = (actor.posY >> 7) - 160;
		if (GameUtil.cameraX < 24) {
			GameUtil.cameraX = 24;
		} else if (GameUtil.cameraX + 240 > GameUtil.mapPixelWidth) {
			GameUtil.cameraX = GameUtil.mapPixelWidth - 240;
		}
		if (GameUtil.cameraY < 24) {
			GameUtil.cameraY = 24;
		} else if (GameUtil.cameraY + 320 > GameUtil.mapPixelHeight) {
			GameUtil.cameraY = GameUtil.mapPixelHeight - 320;
		}
		lastFocusX = actor.posX;
		lastFocusY = actor.posY;
	}

	/**
	 * Story dialog (state 8). The softkey icons are drawn over the scene, then the backdrop is
	 * revealed over four frames. The clip is 48*step wide, centred at 120, and rises step slices
	 * from the bottom: a 200 px backdrop has 50 px slices, so step 2 clips 72 to 168 across and
	 * 220 to 320 down. Fire skips the reveal, and once the dialog is finished it closes. Back
	 * closes at once. Both return to gameplay or town.
	 */
	private void paintDefeat(Graphics g) {
		if (GameUtil.stageMenu.active) {
			paintBackground(g);
			paintTiles(g);
			paintEnemies(g);
			paintBackSprites(g);
			paintPlayer(g);
			paintFrontSprites(g);
			paintProjectiles(g);
			paintEffects(g);
			drawOverlay(g);
		} else {
			GameUtil.stageMenu.drawScene(g);
		}
		super.game.buttonIcons[0].draw(g, 7, 318, 36);
		super.game.buttonIcons[1].draw(g, 234, 318, 40);
		if (transitionStep > 3) {
			super.game.dialog.draw(g);
		} else {
			int height;
			int sliceHeight = (height = ImageFactory.backdrop.height) / 4;
			g.setClip(120 - 24 * transitionStep, 320 - sliceHeight * transitionStep, 48 * transitionStep, sliceHeight * transitionStep);
			ImageFactory.backdrop.draw(g, 0, 320 - height + sliceHeight * (4 - transitionStep), 20);
			transitionStep++;
		}

		if (consumeKeyAndClear(GameCanvas.keyFire)) {
			transitionStep = 4;
			if (super.game.dialog.isFinished()) {
				transitionStep = 0;
				super.game.dialog = null;
				if ("dialog11".equals(GameUtil.dialogName)) {
					sendEvent(super.game.titleScreen, (byte)7, (byte)0);
				}
				// Dialog names shorter than six characters must be numeric; Integer.parseInt
				// throws NumberFormatException otherwise, and its result is not used.
				if (GameUtil.dialogName.length() < 6) {
					Integer.parseInt(GameUtil.dialogName);
					int ignored = 0;
				}
				if (GameUtil.stageMenu.active) {
					enterState((byte)1);
					return;
				}
				enterState((byte)19);
			}
		} else if (consumeKeyAndClear(GameCanvas.keyBack)) {
			transitionStep = 0;
			super.game.dialog = null;
			if ("dialog11".equals(GameUtil.dialogName)) {
				sendEvent(super.game.titleScreen, (byte)7, (byte)0);
			}
			if (GameUtil.dialogName.length() < 6) {
				Integer.parseInt(GameUtil.dialogName);
				int ignored = 0;
			}
			if (GameUtil.stageMenu.active) {
				enterState((byte)1);
				return;
			}
			enterState((byte)19);
		}
	}
}
