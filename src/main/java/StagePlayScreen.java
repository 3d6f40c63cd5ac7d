import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StagePlayScreen extends BaseScreen {
	public int selectedIndex = 0;
    public int[][] scrollLayers = (int[][])null;
    public int[][] backLayers = (int[][])null;
    public int layerOffset = 0;
    public Sprite[] layerImages = new Sprite[20];
    public Sprite[] layerSprites = new Sprite[20];
    public int dialogState = 0;
	public static int cameraX;
	public static int cameraY;
	public int frame = 0;

	public byte blinkTimer = 0;

	public int effectStep = 0;
	public Sprite backgroundImage = null;

	public int stageNumber = 0;
	public Sprite[] spriteImages = new Sprite[120];
	public int blinkCounter = 0;

	public static boolean stageLoaded = false;
	public int transitionStep = 0;


    public StagePlayScreen(GameCanvas game) {
		super(game);
	}

	public final void drawContent(Graphics g) {
		if (GameUtil.pressKeyShown) {
			GameCanvas.fillScreen(g, 7089411, null);
			g.setColor(16777215);
			GameUtil.drawText(g, "按任意键继续", 120, 160, 17, 16777215, 144872);
			if (super.game.keyPressed != 0) {
				GameUtil.pressKeyShown = false;
				if (GameUtil.musicOn) {
					GameUtil.music.play(true);
				}
			}
			return;
		}

		MobBrain.targetSpotted = false;
		if (GameUtil.returnToMenu) {
			GameUtil.returnToMenu = false;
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
			case 19:
				GameUtil.loadingScreen.run(g);
				updateEffects();
				paintObjects(g);
				advanceClock();
				if (GameUtil.loadingScreen.ready) {
					super.game.sendEvent(this, (byte) 1, (byte) 15);
				}
				break;
		}

		if (GameUtil.hudDirty) {
			GameUtil.hud.update();
		}

		if (!GameUtil.achievements[10] && PlayerStats.value >= 100000) {
			GameUtil.unlockAchievement((byte) 10);
		}
	}

	private void paintResult(Graphics g) {
		if (GameUtil.loadingScreen.ready) {
			paintBackground(g);
			paintTiles(g);
			paintEnemies(g);
			paintBackSprites(g);
			paintPlayer(g);
			paintFrontSprites(g);
			paintLabels(g);
			paintEffects(g);
			paint(g);
		} else {
			GameUtil.loadingScreen.paint(g);
		}

		GameUtil.bagScreen.run(g);
		if (GameUtil.bagScreen.exitRequested) {
			if (GameUtil.loadingScreen.ready) {
				enterState((byte)1);
			} else {
				enterState((byte)19);
			}
		}
	}

	private void paintMenu(Graphics g) {
		if (GameUtil.loadingScreen.ready) {
			paintMenuScene(g);
		} else {
			GameUtil.loadingScreen.paint(g);
			paint(g);
		}

		GameUtil.bagScreen.paintFrame(g);
		for (int row = 0; row < 4; row++) {
			if (row == selectedIndex) {
				int bounce = GameUtil.tick % 7;
				if (bounce > 3) {
					bounce = 6 - bounce;
				}
				GameUtil.bagScreen.petArrow.draw(g, 32 - bounce + 18, 98 + 36 * row, 20);
				super.game.menuSprites.drawRegion(g, 79, 98 + 36 * row, 0, 52 * row, 81, 26, 0);
			} else {
				super.game.menuSprites.drawRegion(g, 79, 98 + 36 * row, 0, 52 * row + 26, 81, 26, 0);
			}
		}

		int textColor = 5724582;
		int shadowColor = 0;
		if (selectedIndex == 1) {
			textColor = 16234599;
			shadowColor = 13948116;
		}
		GameUtil.drawColoredNumber(g, GameUtil.volume, 130, 139, textColor, shadowColor);

		switch (dialogState) {
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				GameUtil.drawText(g, "是否退出游戏，返回主菜单.", 120, 160, 17, 16777215, 144872);
				GameUtil.drawText(g, GameUtil.getText(12), 2, 315, 36, 16777215, 825635);
				GameUtil.drawText(g, GameUtil.getText(13), 238, 315, 40, 16777215, 825635);
				break;
			default:
				break;
		}

		switch (dialogState) {
			case 0:
				if (consumeKeyAndClear(GameCanvas.KEY_OK)) {
					switch (selectedIndex) {
						case 0:
							if (GameUtil.loadingScreen.ready) {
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
				} else if (consumeKeyAndClear(GameCanvas.KEY_BACK)) {
					if (GameUtil.loadingScreen.ready) {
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
							GameUtil.musicOn = false;
							return;
						}
					} else {
						break;
					}
				} else if (consumeKeyAndClear(GameCanvas.KEY_RIGHT) && selectedIndex == 1) {
					if (GameUtil.volume < GameUtil.maxVolume) {
						GameUtil.volume++;
						GameUtil.music.setVolume(GameUtil.volume * 10);
					}
					if (GameUtil.volume > 0 && !GameUtil.musicOn) {
						GameUtil.music.play(true);
						GameUtil.musicOn = true;
						return;
					}
				} else {
					break;
				}
				break;
			case 1:
				if (consumeKeyAndClear(GameCanvas.KEY_BACK)) {
					dialogState = 0;
					return;
				} else if (consumeKeyAndClear(GameCanvas.KEY_OK)) {
					super.game.sendEvent(super.game.mainMenuScreen, (byte)1, (byte)-1);
					dialogState = 0;
				} else {
					break;
				}
				break;
			default:
				break;
		}
	}

	private void paintIntro(Graphics g) {
		if (GameUtil.loadingScreen.ready) {
			paintMenuScene(g);
		} else {
			GameUtil.loadingScreen.paint(g);
		}

		paint(g);
		g.setClip(0, 0, 240, 320);
		GameUtil.bagScreen.paintFrame(g);
		super.game.drawSprite(g, super.game.introImage, 55, 70, 181, 16777215);
		g.setClip(0, 0, 240, 320);
		if (consumeKey(GameCanvas.KEY_OK) || consumeKey(GameCanvas.KEY_BACK)) {
			enterState((byte)0);
			selectedIndex = 2;
		}
	}

	private void runGameFrame(Graphics g) {
		cameraX = GameUtil.focusActor.posX;
		cameraY = GameUtil.focusActor.posY;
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

		if (GameUtil.resultActive) {
			paintStageStart(g);
			return;
		}

		if (GameUtil.player.stateId == 45) {
			paintDefeatScene(g);
			return;
		}

		if (GameUtil.stageChanging) {
			paintTransition(g);
			return;
		}

		if (GameUtil.playerDying) {
			GameUtil.nextStage = 99;
			GameUtil.spawnSide = 0;
			GameUtil.player.health = GameUtil.player.maxHealth;
			PlayerStats.value -= PlayerStats.value / 10;
			GameUtil.playerDying = false;
			Enemy2 player = GameUtil.player;
			player.respawnTimer = 10;
			GameUtil.player.isFlashing = false;
			GameUtil.stageChanging = false;
			GameUtil.currentStage = GameUtil.nextStage;
			super.game.sendEvent(this, (byte)19, (byte)0);
			return;
		}

		if (GameUtil.player.health <= 0) {
			if (GameUtil.isTouchMode()) {
				GameUtil.player.health = GameUtil.player.maxHealth;
				return;
			}
			GameUtil.playerDying = true;
			return;
		}

		if (GameUtil.attackFlags[0] != false || GameUtil.attackFlags[1] != false) {
			paintAttackEffect(g);
			return;
		}

		if (handleInput()) {
			return;
		}

		removeFinishedEffects();
		if (GameUtil.player.cooldown == 0) {
			if (updateGameplay()) {
				return;
			}
		} else {
			if (GameUtil.selectedSlot != -1) {
				MobBrain.chasePlayer(GameUtil.player);
			}
			GameUtil.player.cooldown--;
		}

		updateBullets();
		updateParticles();
		GameUtil.talkMode = false;
		GameUtil.pendingFinish = false;
		if (updateEnemies()) {
			return;
		}

		updateEffects();
		updateComboTimer();
		updateCounters();
		LevelData.update();
		if (updateCamera()) {
			GameUtil.updateLayout();
		}

		paintBackground(g);
		paintTiles(g);
		paintEnemies(g);
		paintBackSprites(g);
		paintPlayer(g);
		paintFrontSprites(g);
		paintLabels(g);
		paintEffects(g);
		paintHud(g);
		paintObjects(g);
		if (GameUtil.pulseActive) {
			tickBlink();
		}

		GameUtil.drawHud(g);
		if (GameUtil.popupIndex >= 0) {
			GameUtil.drawPopup(g);
		}
		GameUtil.drawOverlay(g, super.game.fadeTile);
		for (int i = 0; i < GameUtil.flameSprites.length; i++) {
			if (GameUtil.flameSprites[i] != null) {
				GameUtil.flameSprites[i].nextFrame();
			}
		}
	}

	private void paintDefeatScene(Graphics g) {
		paintMenuScene(g);
		updateGameplay();
	}

	private static void removeFinishedEffects() {
		for (int i = 0; i < GameUtil.slotEffects.length; i++) {
			if (GameUtil.slotEffects[i] != null) {
				if (GameUtil.slotEffects[i].lifeStage != 2) {
					GameUtil.slotEffects[i].update();
				} else {
					GameUtil.slotEffects[i] = null;
					PlayerStats.recalcStats(GameUtil.player);
				}
			}
		}
	}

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

		if (frame == 12) {
			if (GameUtil.inputState.keys[0] == GameUtil.sequence[GameUtil.sequenceIndex]) {
				GameUtil.sequenceIndex++;
				if (GameUtil.sequenceIndex >= GameUtil.sequence.length) {
					GameUtil.stageChanging = false;
					byte nextForWin = GameUtil.computeNextStage();
					GameUtil.spawnSide = 0;
					GameUtil.nextStage = nextForWin;
					GameUtil.stageChanging = false;
					GameUtil.currentStage = GameUtil.nextStage;
					GameUtil.hud.reset();
					if (GameUtil.currentStage == 99) {
						super.game.sendEvent(this, (byte)19, (byte)0);
						return;
					}
					dispatchEvent((byte)1, (byte)0);
					return;
				}
			} else {
				GameUtil.prepareStage(GameUtil.currentStage);
				if (GameUtil.inputState.keys[0] == GameUtil.sequence[GameUtil.sequenceIndex]) {
					GameUtil.sequenceIndex++;
				}
			}
		}

		frame++;
		if (frame > 25) {
			frame = 0;
			GameUtil.resultActive = false;
		}
	}

	private void paintMenuScene(Graphics g) {
		paintBackground(g);
		paintTiles(g);
		paintEnemies(g);
		paintBackSprites(g);
		paintPlayer(g);
		paintFrontSprites(g);
		paintLabels(g);
		paintEffects(g);
		paintHud(g);
		paintObjects(g);
	}

	private void tickBlink() {
		blinkTimer++;
		if (blinkTimer > 16) {
			blinkTimer = 0;
			GameUtil.pulseActive = false;
		}
	}

	private void loadStageText() {
		super.game.dialog = new ImageFactory(GameUtil.stageName + ".txt", 2, false, null, false, false);
	}

	private void paintAttackEffect(Graphics g) {
		paintBackground(g);
		paintTiles(g);
		paintEnemies(g);
		paintBackSprites(g);
		paintPlayer(g);
		paintFrontSprites(g);
		paintLabels(g);
		paintEffects(g);
		paintHud(g);
		int hitX = 0;
		int hitY = 0;
		int x;
		int y;
		if (GameUtil.attackFlags[0]) {
			x = GameUtil.player.getScreenX() + 5;
			y = GameUtil.player.getScreenY() - 12;
		} else {
			x = GameUtil.cursorSprite.getScreenX() + 5;
			y = GameUtil.cursorSprite.getScreenY() - 12;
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
			GameUtil.attackFlags[0] = false;
			GameUtil.attackFlags[1] = false;
		}
	}

	private static void updateCounters() {
		if (GameUtil.comboTimer > 45) {
			GameUtil.comboCount = 0;
			GameUtil.comboTimer = 0;
		}

		if (GameUtil.streakTimer > 100) {
			GameUtil.hitStreak = 0;
			GameUtil.streakTimer = 0;
		}

		if (GameUtil.hitStreak > 8) {
			GameUtil.hitStreak = 0;
			GameUtil.player.animFrames[0] = 20;
			GameUtil.player.animFrames[1] = 17;
			GameUtil.blastSprite.setAction(0);
			GameUtil.slotEffects[5] = new Effect((byte)5);
			PlayerStats.recalcStats(GameUtil.player);
		}

		if (GameUtil.comboCount > 0) {
			GameUtil.comboTimer++;
		}
		if (GameUtil.hitStreak > 0) {
			GameUtil.streakTimer++;
		}
	}

	private static void updateComboTimer() {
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

	private void paintEffects(Graphics g) {
		if (GameUtil.offsetY > 0) {
			g.setColor(0);
			g.fillRect(0, 0, 240, GameUtil.offsetY + GameUtil.shakeOffset);
		}

		paintLayers(g, true);
		if (GameUtil.lightCount > 0) {
			for (int i = 0; i < GameUtil.lightCount; i++) {
				int x = GameUtil.lightData[i][0];
				int y = GameUtil.lightData[i][1];
				if (GameUtil.isOnScreen(x, y, GameUtil.lightData[i][2], GameUtil.lightData[i][3])) {
					spriteImages[GameUtil.lightData[i][4]].draw(
						g,
						x - GameUtil.viewX,
						y - GameUtil.viewY + GameUtil.shakeOffset + GameUtil.offsetY,
						20
					);
				}
			}
		}
	}

	private static void paintEnemies(Graphics g) {
		for (int i = 0; i < GameUtil.enemies.length; i++) {
			if (GameUtil.enemies[i] == null || !GameUtil.isVisible(GameUtil.enemies[i])) {
				continue;
			}

			switch (GameUtil.enemies[i].state) {
				case -1:
					GameUtil.enemies[i].draw(g);
					break;
				default:
					GameUtil.enemies[i].draw(g);
					break;
			}
		}
	}

	private void paintObjects(Graphics g) {
		for (int i = 0; i < GameUtil.particles.length; i++) {
			if (GameUtil.particles[i] == null) {
				continue;
			}

			switch (GameUtil.particles[i].kind) {
				case 0:
					GameUtil.particles[i].draw(g, super.game.frameSetA);
					break;
				case 1:
					GameUtil.particles[i].draw(g, super.game.frameSetB);
					break;
				case 2:
					GameUtil.particles[i].draw(g, super.game.frameSetC);
					break;
				case 3:
					super.game.numberFont.draw(g, GameUtil.particles[i].getScreenX(), GameUtil.particles[i].getScreenY(), 3);
					break;
				case 4:
					GameUtil.drawText(
						g,
						GameUtil.particles[i].text,
						GameUtil.particles[i].x >> 7,
						(GameUtil.particles[i].y >> 7) + GameUtil.shakeOffset + GameUtil.offsetY,
						20,
						16777215,
						16711680
					);
					break;
				case 5:
				case 11:
					GameUtil.drawText(
						g,
						GameUtil.particles[i].text,
						GameUtil.particles[i].x >> 7,
						(GameUtil.particles[i].y >> 7) + GameUtil.shakeOffset + GameUtil.offsetY,
						17,
						16777215,
						144872
					);
					break;
				case 6:
					GameUtil.drawText(
						g,
						GameUtil.particles[i].text,
						GameUtil.particles[i].x >> 7,
						(GameUtil.particles[i].y >> 7) + GameUtil.shakeOffset + GameUtil.offsetY,
						20,
						16777215,
						144872
					);
					break;
				case 7:
					GameUtil.drawText(
						g,
						"\u5347\u7ea7\uff01",
						GameUtil.particles[i].getScreenX(),
						GameUtil.particles[i].getScreenY(),
						17,
						16777215,
						144872
					);
					break;
				case 8:
				case 13:
					GameUtil.drawText(
						g,
						GameUtil.particles[i].text,
						GameUtil.particles[i].getScreenX(),
						GameUtil.particles[i].getScreenY(),
						17,
						16777215,
						144872
					);
					break;
				case 9:
					GameUtil.drawText(
						g,
						GameUtil.particles[i].text,
						GameUtil.particles[i].getScreenX(),
						GameUtil.particles[i].getScreenY(),
						17,
						16777215,
						144872
					);
					break;
				case 10:
					GameUtil.particles[i].draw(g, null);
					break;
				case 12:
					super.game.labelFont.draw(g, GameUtil.particles[i].getScreenX(), GameUtil.particles[i].getScreenY(), 3);
					break;
			}
		}
	}

	private static boolean updateEnemies() {
		boolean result = false;
		byte visited = 0;
		for (byte i = 0; i < GameUtil.enemies.length; i++) {
			if (GameUtil.enemies[i] != null) {
				if (GameUtil.enemies[i].tick()) {
					result = true;
				}
				if (GameUtil.enemies[i].state == -2) {
					GameUtil.enemies[i] = null;
					GameUtil.enemyCount--;
				} else {
					visited++;
				}
			}
			if (visited >= GameUtil.enemyCount) {
				break;
			}
		}
		return result;
	}

	private static boolean updateEffects() {
		byte visited = 0;
		for (byte i = 0; i < GameUtil.particles.length; i++) {
			if (GameUtil.particles[i] != null) {
				GameUtil.particles[i].update();
				if (GameUtil.particles[i].lifeStage == 2) {
					if (GameUtil.particles[i].kind == 6 || GameUtil.particles[i].kind == 4) {
						GameUtil.occupied[GameUtil.particles[i].slot] = false;
					}
					GameUtil.particles[i] = null;
					GameUtil.particleCount--;
				} else {
					visited++;
				}
			}
			if (visited >= GameUtil.particleCount) {
				break;
			}
		}
		return false;
	}

	private void paintBackground(Graphics g) {
		g.setColor(1445408);
		g.fillRect(0, GameUtil.shakeOffset + GameUtil.offsetY, 240, 320);
		paintLayers(g, false);
	}

	private void paintPlayer(Graphics g) {
		if (GameUtil.player.animFrames[0] > 0) {
			if (GameUtil.player.animFrames[0] > 17) {
				GameUtil.blastSprite.draw(g, GameUtil.player.getScreenX(), GameUtil.player.getScreenY() - 30);
				GameUtil.blastSprite.tick();
			}

			GameUtil.healthBarSprite.setAction(GameUtil.player.animFrames[1]);
			GameUtil.healthBarSprite.draw(g, GameUtil.player.getScreenX(), GameUtil.player.getScreenY() - 30);
		}

		if (GameUtil.rushing || GameUtil.dashing || GameUtil.cooldowns[3] > 0) {
			for (int i = 0; i < GameUtil.flashSprites.length; i++) {
				GameUtil.flashSprites[i].draw(g, GameUtil.flashSprites[i].getScreenX(), GameUtil.flashSprites[i].getScreenY());
				GameUtil.flashSprites[i].nextFrame();
			}
		}

		if (GameUtil.player.stateId != -1) {
			GameUtil.player.draw(g);
		}
		if (GameUtil.player.isFlashing) {
			GameUtil.player.paintHealthBar(g);
		}
		if (GameUtil.selectedSlot != -1) {
			GameUtil.cursorSprite.draw(g, GameUtil.cursorSprite.getScreenX(), GameUtil.cursorSprite.getScreenY());
		}
	}

	private static void paintMessage(Graphics g) {
		GameUtil.flashTimer++;
		if (GameUtil.flashTimer % 2 == 0) {
			g.setColor(250, 70, 70);
		} else {
			g.setColor(250, 255, 255);
		}

		String text = null;
		switch (GameUtil.popupType) {
			case 50:
				text = "\u7ecf\u9a8c +" + GameUtil.expGained + "";
				break;
			case 56:
				text = "\u80fd\u91cf\u4e0d\u8db3";
				break;
			case 57:
				text = "\u6280\u80fd\u6b63\u5728\u51b7\u5374\u4e2d";
				break;
		}

		if (GameUtil.popupType != 52 && GameUtil.popupType != 53) {
			if (GameUtil.popupType != 54) {
				g.drawString(text, 120, 320 - GameUtil.flashTimer - 100, 33);
			}
		} else if (GameUtil.flashTimer % 2 == 0) {
			GameUtil.drawText(g, text, 65, 48, 20, 16777215, 144872);
		}

		if (GameUtil.flashTimer > 15) {
			GameUtil.popupShown = false;
			GameUtil.flashTimer = 0;
		}
	}

	private void paintFrontSprites(Graphics g) {
		for (int i = 0; i < GameUtil.frontActorCount; i++) {
			if (GameUtil.actorSlots[GameUtil.frontActorIdx[i]] != -1) {
				paintObject(g, GameUtil.actorSlots[GameUtil.frontActorIdx[i]]);
			}
		}
	}

	private void paintBackSprites(Graphics g) {
		for (int i = 0; i < GameUtil.backActorCount; i++) {
			if (GameUtil.actorSlots[GameUtil.backActorIdx[i]] != -1) {
				paintObject(g, GameUtil.actorSlots[GameUtil.backActorIdx[i]]);
			}
		}
	}

	private void paintObject(Graphics g, int i) {
		if (GameUtil.actors[i] == null) {
			return;
		}

		switch (GameUtil.actors[i].stateId) {
			case -1:
				GameUtil.actors[i].draw(g);
				return;
			default:
				GameUtil.actors[i].draw(g);
				if (
					GameUtil.actors[i].isFlashing
					&& (!GameUtil.isHidden(GameUtil.actors[i]) || GameUtil.actors[i].animId == 38)
				) {
					GameUtil.actors[i].paintHealthBar(g);
				}
				break;
		}
	}

	private static void paintLabels(Graphics g) {
		int count = 0;
		Object unused = null;
		if (GameUtil.minionCountA > 0) {
			for (int i = 0; i < GameUtil.minionIdxA.length; i++) {
				Minion minion;
				if (GameUtil.minionIdxA[i] != -1) {
					minion = GameUtil.minions[GameUtil.minionIdxA[i]];
				} else {
					minion = null;
				}

				if (minion != null) {
					switch (minion.typeId) {
						case 11:
						case 12:
							// visible area in fixed-point units: 240 x 320 pixels
							int[] box = {
								GameUtil.viewX << 7,
								GameUtil.viewY << 7,
								30720,
								40960
							};
							int[] box1;
							if (AnimatedSprite.overlapsBoxes(box1 = minion.getCollisionRect(0, true, true), box)) {
								minion.draw(g);
							}
							break;
						default:
							minion.draw(g);
							break;
					}
					count++;
				}

				if (count >= GameUtil.minionCountA) {
					break;
				}
			}
		}

		if (GameUtil.minionCountB <= 0) {
			return;
		}

		int drawn = 0;
		for (int i = 0; i < GameUtil.minionIdxB.length; i++) {
			Minion minion;
			if (GameUtil.minionIdxB[i] != -1) {
				minion = GameUtil.minions[GameUtil.minionIdxB[i]];
			} else {
				minion = null;
			}
			if (minion != null) {
				minion.draw(g);
				drawn++;
			}
			if (drawn >= GameUtil.minionCountB) {
				break;
			}
		}
	}

	private boolean handleInput() {
		if (super.game.inputLocked == 0) {
			return false;
		}

		boolean acted = false;
		if (consumeKey((byte)18)) {
			enterState((byte)0);
			return true;
		}

		if (!GameUtil.attackFlags[0] && consumeKeyAndClear((byte)0)) {
			if (MobBrain.phase == 5) {
				MobBrain.phase = -1;
				GameUtil.attackFlags[1] = true;
			}
			return acted;
		}

		if (GameUtil.player.stateId == GameUtil.keyMap[GameUtil.keyRow][1] && consumeKey((byte)17)) {
			GameUtil.bagScreen.open(0);
			enterState((byte)16);
			return true;
		}

		if (GameUtil.player.stateId != GameUtil.keyMap[GameUtil.keyRow][1]
			&& GameUtil.player.stateId != GameUtil.keyMap[GameUtil.keyRow][0]) {
			if (!consumeKey(GameCanvas.KEY_OK)) {
				return acted;
			}

			if (GameUtil.pendingFinish) {
				GameUtil.resultActive = true;
				return true;
			}
			if (GameUtil.talkMode) {
				LevelData.select(GameUtil.dialogBox.levelStates);
				if (LevelData.getOption(0) == 0) {
					GameUtil.dialogBox.hide();
				} else {
					GameUtil.dialogBox.show();
				}
				GameUtil.dialogBox.open(this);
				return true;
			}
			if (GameUtil.inputCommand[0] != 1) {
				return acted;
			}

			switch (GameUtil.inputCommand[1]) {
				case 0:
					GameUtil.nextStage = (byte)(GameUtil.currentStage - 1);
					GameUtil.spawnSide = 1;
					GameUtil.stageChanging = true;
					return true;
				case 1:
					GameUtil.nextStage = (byte)(GameUtil.currentStage + 1);
					GameUtil.spawnSide = 0;
					GameUtil.stageChanging = true;
					return true;
				case 3:
					GameUtil.nextStage = 99;
					GameUtil.spawnSide = 0;
					GameUtil.stageChanging = true;
					return true;
			}
			return true;
		}

		if ((GameUtil.player.stateId == GameUtil.keyMap[GameUtil.keyRow][1]
			|| GameUtil.player.stateId == GameUtil.keyMap[GameUtil.keyRow][0])
			&& consumeKeyAndClear((byte)0)) {
			if (GameUtil.lastMove == 0) {
				GameUtil.lastMove = 1;
			} else {
				GameUtil.lastMove = 0;
			}
			return true;
		}

		if (!consumeKey(GameCanvas.KEY_OK)) {
			return acted;
		}

		if (GameUtil.pendingFinish) {
			GameUtil.resultActive = true;
			return true;
		}
		if (GameUtil.talkMode) {
			LevelData.select(GameUtil.dialogBox.levelStates);
			if (LevelData.getOption(0) == 0) {
				GameUtil.dialogBox.hide();
			} else {
				GameUtil.dialogBox.show();
			}
			GameUtil.dialogBox.open(this);
			return true;
		}
		if (GameUtil.inputCommand[0] != 1) {
			return acted;
		}

		switch (GameUtil.inputCommand[1]) {
			case 0:
				GameUtil.nextStage = (byte)(GameUtil.currentStage - 1);
				GameUtil.spawnSide = 1;
				GameUtil.stageChanging = true;
				return true;
			case 1:
				GameUtil.nextStage = (byte)(GameUtil.currentStage + 1);
				GameUtil.spawnSide = 0;
				GameUtil.stageChanging = true;
				return true;
			case 3:
				GameUtil.nextStage = 99;
				GameUtil.spawnSide = 0;
				GameUtil.stageChanging = true;
				return true;
		}
		return true;
	}

	public final void update() {
		if (super.game.currentScreen == super.game.defaultScreen) {
			GameUtil.pressKeyShown = true;
			if (GameUtil.music != null) {
				GameUtil.music.stop();
			}
		}
	}

	public final void loadResources(byte index) {
		switch (index) {
			default:
				break;
			case 0:
				return;
			case 1:
				System.gc();
				GameUtil.reset();
				stageNumber = GameUtil.getStageLayout(GameUtil.currentStage);
				backgroundImage = GameUtil.loadImage("stage" + (GameUtil.getStageIndex(GameUtil.currentStage) + 6) + ".png");
				GameUtil.bannerTimer = GameUtil.bannerDuration;
				GameUtil.prepareStage(GameUtil.currentStage);
				GameUtil.focusActor = GameUtil.player;
				stageLoaded = true;

				if (GameUtil.isTouchMode()) {
					GameUtil.arrowImage = new ImageAsset("arrow");
					GameUtil.arrowSprite = new AnimatedSprite();
					GameUtil.arrowSprite.setTemplate(GameUtil.arrowImage);
					GameUtil.buttonImage = new ImageAsset("button");
					GameUtil.buttonSprite = new AnimatedSprite();
					GameUtil.buttonSprite.setTemplate(GameUtil.buttonImage);
				}

				GameUtil.blastSprite = new AnimatedSprite();
				GameUtil.blastSprite.setTemplate(GameUtil.shotImages[0]);
				GameUtil.shotImages[5] = new ImageAsset("blast5");
				GameUtil.showEvent();
				GameUtil.loadCompanion(GameUtil.selectedSlot);
				for (int i = 0; i < GameUtil.flashSprites.length; i++) {
					GameUtil.flashSprites[i] = new AnimatedSprite();
					GameUtil.flashSprites[i].setTemplate(GameUtil.trailImage);
				}

				GameUtil.keyRow = 1;
				GameUtil.player.direction = 0;
				GameUtil.player.setAction((byte)1);
				loadMap(false);
				switch (GameUtil.currentStage) {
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

				GameUtil.cursorSprite.posX = GameUtil.player.posX;
				GameUtil.cursorSprite.posY = GameUtil.player.posY;
				centerCamera(GameUtil.player);
				GameUtil.player.setAction((byte)45);
				GameUtil.updateLayout();
				GameUtil.messageQueue = new Vector<>();
				switch (GameUtil.currentStage) {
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
				GameUtil.loadingScreen.load();
				return;
		}
	}

	private static void loadEnemyImage(byte id) {
		if (GameUtil.enemyImages[id] != null) {
			return;
		}

		switch (id) {
			case 2:
			case 3:
				if (GameUtil.bulletImages[1] == null) {
					GameUtil.bulletImages[1] = new ImageAsset("bullet1");
				}
				break;
		}
		GameUtil.enemyImages[id] = new ImageAsset("enemy" + id);
	}

	public final int loadSpawnIndex(short spawnId) {
		int index = 0;
		switch (GameUtil.currentStage) {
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

	private void spawnAt(int x, int y, short spawnId) {
		GameUtil.spawnActor(x, y, spawnId, (byte)2, false, false, loadSpawnIndex(spawnId));
	}

	private void loadMap(boolean reloadOnly) {
		if (reloadOnly) {
			initLayers();
			return;
		}

		InputStream resourceAsStream = new Object().getClass().getResourceAsStream("/res/map" + GameUtil.currentStage + ".map");
		DataInputStream stream = new DataInputStream(resourceAsStream);
		try {
			GameUtil.mapWidth = stream.readShort();
			GameUtil.mapHeight = stream.readShort();
			stream.readBoolean();
			GameUtil.collisionMap = new byte[GameUtil.mapHeight][GameUtil.mapWidth];
			GameUtil.tileMap = new byte[GameUtil.mapHeight][GameUtil.mapWidth];
			for (int row = 0; row < GameUtil.mapHeight; row++) {
				for (int column = 0; column < GameUtil.mapWidth; column++) {
					byte cell;
					// cells 40 and above are object markers, not tiles
					switch (cell = stream.readByte()) {
						default:
							break;
						case 40:
							GameUtil.addBox(column * 24, row * 24, 49, 164, 0);
							cell = 0;
							break;
						case 41:
							GameUtil.addDecoration(column * 24, row * 24, 101, 184, 0);
							cell = 0;
							break;
						case 42:
							GameUtil.addDecoration(column * 24, row * 24, 81, 146, 1);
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
						case 50:
							int x = (column + 1) * 24;
							int y = row * 24;
							switch (GameUtil.currentStage) {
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
									GameUtil.spawnEvent(x, y, (short)18, new int[]{0});
									break;
							}
							if (GameUtil.spawnSide == 0) {
								GameUtil.player.direction = 0;
								GameUtil.player.posX = GameUtil.toPixels(x);
								GameUtil.player.posY = GameUtil.toPixels(y - GameUtil.player.hitboxHeight + 23);
							}
							cell = 0;
							break;
						case 51:
							x = column * 24;
							y = row * 24;
							GameUtil.spawnEvent(x, y, (short)18, new int[]{1});
							if (GameUtil.spawnSide == 1) {
								GameUtil.player.direction = 2;
								GameUtil.player.posX = GameUtil.toPixels(x);
								GameUtil.player.posY = GameUtil.toPixels(y - GameUtil.player.hitboxHeight + 23);
							}
							cell = 0;
							break;
						case 52:
							x = (column + 1) * 24;
							y = row * 24;
							if (GameUtil.spawnSide == 2) {
								GameUtil.player.direction = 0;
								GameUtil.player.posX = GameUtil.toPixels(x);
								GameUtil.player.posY = GameUtil.toPixels(y - GameUtil.player.hitboxHeight + 23);
							}
							cell = 0;
							break;
						case 53:
							GameUtil.spawnEvent(column * 24, row * 24, (short)18, new int[]{3});
							cell = 0;
							break;
						case 54:
							spawnAt(column * 24, (row - 1) * 24, (short)16);
							cell = 0;
							break;
						case 55:
							spawnAt(column * 24, (row - 1) * 24, (short)17);
							cell = 0;
							break;
						case 56:
							GameUtil.addBox(column * 24, row * 24 + 5, 28, 95, 0);
							cell = 0;
							break;
						case 57:
							GameUtil.addBox(column * 24, row * 24 - 14, 28, 64, 0);
							cell = 0;
							break;
						case 88:
							GameUtil.addSpawn(column * 24, row * 24, (int)cell, new int[]{4, 5});
							cell = 0;
							break;
						case 89:
							GameUtil.addSpawn(column * 24, row * 24, (int)cell, new int[]{4, 5});
							cell = 0;
							break;
						case 90:
							GameUtil.addSpawn((column - 3) * 24, row * 24, (int)cell, new int[]{4, 5});
							cell = 0;
							break;
						case 91:
							GameUtil.addSpawn((column - 3) * 24, row * 24, (int)cell, new int[]{4, 5});
							cell = 0;
							break;
						case 92:
							GameUtil.addSpawn((column - 3) * 24, row * 24, (int)cell, new int[]{4, 5});
							cell = 0;
							break;
						case 93:
							GameUtil.addSpawn((column - 3) * 24, row * 24, (int)cell, new int[]{1, 5});
							cell = 0;
							break;
					}

					GameUtil.tileMap[row][column] = (byte)cell;
					GameUtil.tileMap[row][column] = (byte)cell;
					if (GameUtil.tileMap[row][column] > 0 && spriteImages[GameUtil.tileMap[row][column]] == null) {
						spriteImages[GameUtil.tileMap[row][column]] = GameUtil.loadImage("m" + GameUtil.tileMap[row][column] + ".png");
					}
				}
			}

			for (int row = 0; row < GameUtil.mapHeight; row++) {
				for (int column = 0; column < GameUtil.mapWidth; column++) {
					byte value = stream.readByte();
					if (GameUtil.collisionMap[row][column] < 30) {
						GameUtil.collisionMap[row][column] = (byte)(value + 30);
					}
				}
			}
		} catch (IOException e) {
		}

		System.gc();
		GameUtil.preloadImages(20);
		initLayers();
		GameUtil.mapPixelWidth = GameUtil.mapWidth * 24 - 24;
		GameUtil.mapPixelHeight = GameUtil.mapHeight * 24 - 24 - 3;
		loadStageBosses();
		centerCamera(GameUtil.player);
		GameUtil.updateLayout();
	}

	private void loadStageBosses() {
		unlockStage();
		switch (GameUtil.currentStage) {
			case 0:
				GameUtil.enemyImages[14] = new ImageAsset("boss");
				GameUtil.enemyImages[0] = new ImageAsset("enemy0");
				return;
			case 1:
				GameUtil.enemyImages[14] = new ImageAsset("boss");
				GameUtil.enemyImages[15] = new ImageAsset("boss2");
				return;
			case 8:
				GameUtil.enemyImages[15] = new ImageAsset("boss2");
				GameUtil.spawnActor(200, 150, (short)92, (byte)2, false, false, 45);
				return;
			case 15:
				GameUtil.enemyImages[14] = new ImageAsset("boss");
				GameUtil.spawnActor(200, 150, (short)91, (byte)2, false, false, 45);
				return;
			case 22:
				GameUtil.enemyImages[15] = new ImageAsset("boss2");
				GameUtil.spawnActor(200, 150, (short)92, (byte)2, false, false, 45);
				return;
			case 29:
				GameUtil.enemyImages[14] = new ImageAsset("boss");
				GameUtil.spawnActor(200, 150, (short)91, (byte)2, false, false, 45);
				return;
			case 36:
				GameUtil.enemyImages[15] = new ImageAsset("boss2");
				GameUtil.spawnActor(200, 150, (short)92, (byte)2, false, false, 45);
				return;
			case 43:
				GameUtil.enemyImages[14] = new ImageAsset("boss");
				GameUtil.spawnActor(200, 150, (short)91, (byte)2, false, false, 45);
				return;
		}
	}

	private static void unlockStage() {
		switch (GameUtil.currentStage) {
			case 8:
				if (LevelData.levelStates[0].state == 3) {
					GameUtil.loadCompanion(6);
					return;
				}
				break;
			case 15:
				if (LevelData.levelStates[1].state == 3) {
					GameUtil.loadCompanion(0);
					return;
				}
				break;
			case 22:
				if (LevelData.levelStates[2].state == 3) {
					GameUtil.loadCompanion(7);
					return;
				}
				break;
			case 29:
				if (LevelData.levelStates[3].state == 3) {
					GameUtil.loadCompanion(2);
					return;
				}
				break;
			case 36:
				if (LevelData.levelStates[4].state == 3) {
					GameUtil.loadCompanion(8);
					return;
				}
				break;
			case 43:
				if (LevelData.levelStates[5].state == 3) {
					GameUtil.loadCompanion(4);
					return;
				}
				break;
		}
	}

	private void initLayers() {
		GameUtil.offsetY = 0;
		switch (GameUtil.currentStage) {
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

		if (scrollLayers != null) {
			for (int i = 0; i < scrollLayers.length; i++) {
				scrollLayers[i][0] = GameUtil.toPixels(scrollLayers[i][0]);
				scrollLayers[i][2] = GameUtil.toPixels(scrollLayers[i][2]);
			}
		}
		if (backLayers != null) {
			for (int i = 0; i < backLayers.length; i++) {
				backLayers[i][0] = GameUtil.toPixels(backLayers[i][0]);
				backLayers[i][2] = GameUtil.toPixels(backLayers[i][2]);
			}
		}
	}

	private void paintLayerItem(Graphics g, int i, boolean isBack) {
		if (isBack) {
			int x = backLayers[i][0] >> 7;
			int y = backLayers[i][1] - GameUtil.viewY + GameUtil.shakeOffset + GameUtil.offsetY;
			if (backLayers[i][4] == 1) {
				int drawX = x - GameUtil.viewX;
				layerSprites[i].draw(g, drawX, y, 20);
				return;
			}
			if (backLayers[i][3] < 240) {
				layerSprites[i].draw(g, x, y, 20);
				layerSprites[i].draw(g, x - backLayers[i][3], y, 20);
				layerSprites[i].draw(g, x - (backLayers[i][3] << 1), y, 20);
				layerSprites[i].draw(g, x + backLayers[i][3], y, 20);
				return;
			}
			layerSprites[i].draw(g, x, y, 20);
			layerSprites[i].draw(g, x - backLayers[i][3], y, 20);
			return;
		}

		int x = scrollLayers[i][0] >> 7;
		int y = scrollLayers[i][1] - GameUtil.viewY + GameUtil.shakeOffset + GameUtil.offsetY + layerOffset;
		if (scrollLayers[i][4] == 7) {
			y = scrollLayers[i][1] + GameUtil.shakeOffset + GameUtil.offsetY;
		}
		if (scrollLayers[i][4] == 1) {
			if (GameUtil.flameCount > 0) {
				for (int j = 0; j < GameUtil.flameCount; j++) {
					int fx = GameUtil.flameData[j][0];
					int fy = GameUtil.flameData[j][1];
					if (GameUtil.isOnScreen(fx, fy, GameUtil.flameData[j][2], GameUtil.flameData[j][3])) {
						spriteImages[GameUtil.flameData[j][4]].draw(
							g,
							fx - GameUtil.viewX,
							fy - GameUtil.viewY + GameUtil.shakeOffset + GameUtil.offsetY,
							20
						);
					}
				}
			}
		} else if (scrollLayers[i][4] == 6) {
			layerImages[i].draw(g, scrollLayers[i][0], scrollLayers[i][1], 20);
			return;
		} else if (scrollLayers[i][3] < 240) {
			layerImages[i].draw(g, x, y, 20);
			layerImages[i].draw(g, x - scrollLayers[i][3], y, 20);
			layerImages[i].draw(g, x - (scrollLayers[i][3] << 1), y, 20);
			layerImages[i].draw(g, x + scrollLayers[i][3], y, 20);
			return;
		} else {
			layerImages[i].draw(g, x, y, 20);
			layerImages[i].draw(g, x - scrollLayers[i][3], y, 20);
		}
	}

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
								offset = -GameUtil.knockback;
							}
							break;
						case 2:
							if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
								offset = -(GameUtil.knockback >> 1);
							}
							break;
						case 4:
							if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
								offset = -scrollFactor((byte)-1, GameUtil.knockback);
							}
							break;
					}
					if (offset != 0) {
						backLayers[layer][0] += offset;
					}
					if (backLayers[layer][0] < 0) {
						backLayers[layer][0] += GameUtil.toPixels(backLayers[layer][3]);
					}
					if (backLayers[layer][0] >> 7 > 240) {
						backLayers[layer][0] -= GameUtil.toPixels(backLayers[layer][3]);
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
							offset = -GameUtil.knockback;
						}
						break;
					case 2:
						if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
							offset = -(GameUtil.knockback >> 1);
						}
						break;
					case 5:
						if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
							offset = -scrollFactor(layer, GameUtil.knockback);
						}
						break;
					case 7:
						if (GameUtil.cameraPushedLeft || GameUtil.cameraPushedRight) {
							offset = -scrollFactor(layer, GameUtil.knockback);
						}
						break;
				}
				if (scrollLayers[layer][5] != 0) {
					int scaled = (GameUtil.viewY - 24 << 7) / 160;
					layerOffset = scrollLayers[layer][6] * scaled >> 7;
				} else {
					layerOffset = 0;
				}
				if (offset != 0) {
					scrollLayers[layer][0] += offset;
				}
				if (scrollLayers[layer][0] < 0) {
					scrollLayers[layer][0] += GameUtil.toPixels(scrollLayers[layer][3]);
				}
				if (scrollLayers[layer][0] >> 7 > 240) {
					scrollLayers[layer][0] -= GameUtil.toPixels(scrollLayers[layer][3]);
				}
			}
			paintLayerItem(g, layer, isBack);
		}
	}

	private int scrollFactor(byte layer, int value) {
		return switch (layer) {
			default -> value * (scrollLayers[layer][2] >> 7) >> 7;
			case -1 -> value * 150 >> 7;
		};
	}

	private void paintTiles(Graphics g) {
		int maxColumn;
		if ((maxColumn = (GameUtil.viewX + 240) / 24 + 1) >= GameUtil.tileMap[0].length) {
			maxColumn = GameUtil.tileMap[0].length - 1;
		}
		int maxRow;
		if ((maxRow = (GameUtil.viewY + 320) / 24 + 1) >= GameUtil.tileMap.length) {
			maxRow = GameUtil.tileMap.length - 1;
		}
		if (GameUtil.flameCount > 0) {
			for (int i = 0; i < GameUtil.flameCount; i++) {
				int x = GameUtil.flameData[i][0];
				int y = GameUtil.flameData[i][1];
				if (GameUtil.isOnScreen(x, y, GameUtil.flameData[i][2], GameUtil.flameData[i][3])) {
					GameUtil.flameSprites[GameUtil.flameData[i][4]].draw(
						g,
						x - GameUtil.viewX,
						y - GameUtil.viewY + GameUtil.shakeOffset + GameUtil.offsetY
					);
				}
			}
		}

		for (int row = GameUtil.viewY / 24; row <= maxRow; row++) {
			for (int column = GameUtil.viewX / 24; column <= maxColumn; column++) {
				switch (GameUtil.tileMap[row][column]) {
					case 0:
						break;
					default:
						int drawX = column * 24 - GameUtil.viewX;
						int drawY = row * 24 - GameUtil.viewY + GameUtil.shakeOffset + GameUtil.offsetY;
						spriteImages[GameUtil.tileMap[row][column]].draw(g, drawX, drawY, 20);
						break;
				}
			}
		}

		if (GameUtil.spikeCount > 0) {
			for (int i = 0; i < GameUtil.spikeCount; i++) {
				int x = GameUtil.spikeData[i][0];
				int y = GameUtil.spikeData[i][1];
				if (GameUtil.isOnScreen(x, y, GameUtil.spikeData[i][2], GameUtil.spikeData[i][3])) {
					GameUtil.flameSprites[GameUtil.spikeData[i][4]].draw(
						g,
						x - GameUtil.viewX,
						y - GameUtil.viewY + GameUtil.shakeOffset + GameUtil.offsetY
					);
				}
			}
		}
	}

	public final void releaseResources(byte index) {
		super.game.currentScreenCache = null;
		switch (index) {
			case -1:
				return;
			case 0:
				System.gc();
				try {
					GameUtil.skillImages = null;
					GameUtil.player.offsetX = 0;
					GameUtil.player.offsetY = 0;
					backgroundImage = null;
					GameUtil.arrowImage = null;
					GameUtil.arrowSprite = null;
					GameUtil.buttonImage = null;
					GameUtil.buttonSprite = null;
					GameUtil.spareSprite = null;
					GameUtil.spareImage = null;
					GameUtil.popupIndex = -1;
					MobBrain.scriptState = null;
					GameUtil.cooldowns[0] = GameUtil.cooldowns[1];
					GameUtil.cooldowns[3] = 0;
					GameUtil.focusActor = GameUtil.player;
					GameUtil.resultActive = false;
					GameUtil.scrollDistance = 0;
					GameUtil.invincibleTimer = 0;
					GameUtil.scrollTicks = 0;
					GameUtil.popupType = 0;
					GameUtil.popupShown = false;
					GameUtil.flashTimer = 0;
					GameUtil.stageChanging = false;
					GameUtil.activeActors = 0;
					for (byte i = 0; i < GameUtil.actorSlots.length; i++) {
						GameUtil.actorSlots[i] = -1;
					}
					scrollLayers = (int[][])null;
					backLayers = (int[][])null;
					GameUtil.flameSprites = null;
					GameUtil.flameImage = null;
					GameUtil.levelImages = null;
					GameUtil.levelImages = new ImageAsset[15];
					GameUtil.tileImages = null;
					layerImages = null;
					layerImages = new Sprite[20];
					layerSprites = null;
					layerSprites = new Sprite[20];
					GameUtil.actors = null;
					GameUtil.actors = new Enemy2[50];
					GameUtil.minions = null;
					GameUtil.minions = new Minion[200];
					GameUtil.enemies = null;
					GameUtil.enemies = new Enemy[50];
					GameUtil.particles = null;
					GameUtil.particles = new Particle[100];
					GameUtil.enemyImages = null;
					GameUtil.enemyImages = new ImageAsset[20];
					GameUtil.bulletImages = null;
					GameUtil.bulletImages = new ImageAsset[20];
					GameUtil.shotImages[8] = null;
					GameUtil.shotImages[5] = null;
					spriteImages = null;
					spriteImages = new Sprite[120];
					GameUtil.spikeData = (int[][])null;
					GameUtil.spikeData = new int[50][];
					GameUtil.spikeCount = 0;
					GameUtil.lightData = (int[][])null;
					GameUtil.lightData = new int[30][];
					GameUtil.lightCount = 0;
					GameUtil.flameData = (int[][])null;
					GameUtil.flameData = new int[50][];
					GameUtil.flameCount = 0;
					GameUtil.minionCount = 0;
					GameUtil.spawnedActors = 0;
					GameUtil.minionCountA = 0;
					GameUtil.minionCountB = 0;
					GameUtil.activeActors = 0;
					GameUtil.enemyCount = 0;
					GameUtil.particleCount = 0;
					GameUtil.clearEffects();
					GameUtil.slotEffects = null;
					GameUtil.slotEffects = new Effect[6];
					GameUtil.canAct = true;
					GameUtil.inputCommand = new byte[]{0, 0};
					GameUtil.blastSprite = null;
					GameUtil.player.animFrames[0] = 0;
					for (int i = 0; i < GameUtil.flashSprites.length; i++) {
						GameUtil.flashSprites[i] = null;
					}

					GameUtil.returnToMenu = false;
					GameUtil.talkMode = false;
					GameUtil.transitionDelay = 0;
					PlayerStats.recalcStats(GameUtil.player);
					GameUtil.resultActive = false;
					GameUtil.pulseActive = false;
					GameUtil.attackFlags[0] = false;
					GameUtil.attackFlags[1] = false;
					GameUtil.comboCount = 0;
					GameUtil.comboTimer = 0;
					GameUtil.hitStreak = 0;
					GameUtil.streakTimer = 0;
					GameUtil.knockback = 0;
					GameUtil.shakeOffset = 0;
					GameUtil.offsetY = 0;
					GameUtil.shakeTimer = 0;
					GameUtil.visualFlip = false;
					GameUtil.rushing = false;
					GameUtil.dashing = false;
					System.gc();
					return;
				} catch (Exception e) {
					GameUtil.showError("error");
					return;
				}
			case 15:
				System.gc();
				GameUtil.loadingScreen.unload();
				return;
		}
	}

	public final void enterState(byte newState) {
		super.state = newState;
		clearKeys();
		GameUtil.knockback = 0;
		switch (newState) {
			case 0:
				selectedIndex = 0;
				return;
			case 1:
			case 16:
			case 19:
				return;
			case 2:
				super.game.pendingIndex = 0;
				return;
			case 8:
				loadStageText();
				break;
		}
	}

	private void dispatchEvent(byte event, byte param) {
		if (param == -1) {
			param = -2;
		}
		super.game.sendEvent(this, event, param);
	}

	private void sendEvent(BaseScreen target, byte event, byte param) {
		super.game.sendEvent(target, event, param);
	}

	private void paintHud(Graphics g) {
		paint(g);
		if (GameUtil.comboCount > 1) {
			GameUtil.drawNumber(g, GameUtil.bagScreen.whiteNumbers, GameUtil.comboCount, 172, 91, false);
			super.game.counterBadge.draw(g, 239, 84, 24);
			if (GameUtil.comboCount >= 500) {
				if (!GameUtil.achievements[8]) {
					GameUtil.unlockAchievement((byte) 8);
				}
				if (!GameUtil.achievements[9] && GameUtil.comboCount >= 1000) {
					GameUtil.unlockAchievement((byte) 9);
				}
			}

			if (blinkCounter < 2) {
				blinkCounter++;
			}
		} else {
			blinkCounter = 0;
		}

		if (GameUtil.popupShown) {
			paintMessage(g);
		}
	}

	public final void paint(Graphics g) {
		if (GameUtil.currentStage != 99) {
			if (backgroundImage != null && !GameUtil.isTouchMode()) {
				backgroundImage.draw(g, 215, 10, 24);
				GameUtil.drawNumber(g, super.game.frameSetA, stageNumber, 217, 11, true);
			}
			super.game.hudFrame.draw(g, 2, 2, 20);
			g.setClip(50, 9, 69 * GameUtil.player.health / GameUtil.player.maxHealth, 7);
			super.game.hpBar.draw(g, 50, 9, 20);
			g.setClip(50, 19, 69 * GameUtil.player.mana / GameUtil.player.maxMana, 7);
			super.game.mpBar.draw(g, 50, 19, 20);
			g.setClip(60, 35, 50 * PlayerStats.exp / PlayerStats.expToNext, 10);
			super.game.expBar.draw(g, 60, 35, 20);
			g.setClip(0, 0, 240, 320);
			GameUtil.drawNumber(g, GameUtil.bagScreen.whiteNumbers, PlayerStats.level, 35, 33, true);
		}
		super.game.hudBottom.draw(g, 0, 320, 36);
		if (super.state != 1 && super.state != 19) {
			super.game.bottomLeft.draw(g, 7, 309, 36);
			super.game.bottomRight.draw(g, 192, 309, 36);
		}
		if (GameUtil.bagScreen.getPetItem(0) != null && GameUtil.bagScreen.getPetItem(0).itemId == 177) {
			super.game.iconSheet.drawRegion(g, 80, 286, 0, 0, 20, 20, 0);
		}

		switch (GameUtil.selectedSlot) {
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

	private boolean updateGameplay() {
		if (GameUtil.transitionDelay > 0) {
			GameUtil.transitionDelay--;
		}

		boolean result = false;
		advanceClock();
		if (stageLoaded && GameUtil.transitionDelay == 0 && updateEnemyAi(GameUtil.focusActor)) {
			result = true;
		}

		MobBrain.moveActor(GameUtil.player);
		if (
			GameUtil.player.stateId != 20
			&& GameUtil.player.stateId != 21
			&& GameUtil.player.stateId != 22
			&& GameUtil.player.stateId != 45
		) {
			GameUtil.player.updateVerticalMotion();
		}
		updateActor(GameUtil.player);
		if (GameUtil.player.pathQueued) {
			GameUtil.player.moveAlongPath();
			GameUtil.player.pathQueued = false;
		}

		if (GameUtil.player.jumpDelay > 0) {
			GameUtil.player.jumpDelay--;
		}
		if (GameUtil.player.animFrames[0] > 0) {
			GameUtil.player.animFrames[0]--;
		}

		GameUtil.cameraUpdate(GameUtil.player);
		if (GameUtil.rushing || GameUtil.dashing || GameUtil.cooldowns[3] > 0) {
			MobBrain.replayHistory(GameUtil.routeMap, GameUtil.flashSprites, GameUtil.player);
			if (GameUtil.cooldowns[3] > 0) {
				GameUtil.cooldowns[3]--;
			}
		}

		if (GameUtil.selectedSlot != -1) {
			MobBrain.chasePlayer(GameUtil.player);
		}
		if (GameUtil.player.lastAction == 3) {
			if (GameUtil.player.posY > cameraY) {
				GameUtil.scrollDistance += GameUtil.player.posY - cameraY >> 7;
			}
		} else {
			GameUtil.scrollDistance = 0;
		}

		GameUtil.player.lastAction = GameUtil.player.stateId;
		return result;
	}

	private void paintTransition(Graphics g) {
		GameCanvas.keyStates[0] = GameCanvas.snapshotKeys();
		GameUtil.hud.pendingScroll = 0;
		GameUtil.hudDirty = false;
		paintMenuScene(g);
		if (GameUtil.player.stateId == 46) {
			if (GameUtil.player.isAnimationDone()) {
				GameUtil.stageChanging = false;
				GameUtil.currentStage = GameUtil.nextStage;
				if (GameUtil.currentStage == 99) {
					super.game.sendEvent(this, (byte)19, (byte)0);
					return;
				}
				dispatchEvent((byte)1, (byte)0);
			}
		} else {
			GameUtil.player.setAction((byte)46);
		}
	}

	private static void updateActor(Enemy2 actor) {
		switch (actor.stateId) {
			default:
				break;
			case 0:
				if (actor.animId == 96) {
					switch (GameUtil.selectedSlot) {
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
						if (actor.hitCounter < 10) {
							actor.hitCounter++;
						}
						actor.setWalkDirection(noAction());
						break;
					}

					if (actor.lastAction != GameUtil.keyMap[GameUtil.keyRow][0]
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

	private static boolean isAttackReady(Enemy2 actor) {
		if (actor.lastAction != GameUtil.keyMap[GameUtil.keyRow][0] || actor.hitCounter <= 7) {
			return false;
		}
		return true;
	}

	private boolean updateEnemyAi(Enemy2 actor) {
		switch (actor.stateId) {
			case 0:
			case 1:
				if (isMoveKeyHeld()) {
					GameUtil.knockback = ((Actor) actor).range;
					if (isAttackReady(actor)) {
						GameUtil.knockback += GameUtil.toPixels(3);
					}

					if (actor.direction == 2) {
						GameUtil.knockback = -GameUtil.knockback;
					}

					actor.setAction((byte)18);
					return false;
				}

				if (consumeKeyAndClear(GameCanvas.KEY_DOWN) && actor.stateId != 17) {
					GameUtil.cooldowns[0] = GameUtil.cooldowns[1];
					MobBrain.recordHistory(GameUtil.routeMap, GameUtil.player);
					GameUtil.dashing = true;
					actor.setAction((byte)17);
				}

				if (isLeftInput(actor)) {
					setActorState((byte)2, actor);
					GameUtil.knockback = ((Actor) actor).range;
					if (!isAttackReady(actor)) {
						GameUtil.knockback -= GameUtil.toPixels(5 - (actor.turnCounter >> 1));
					}
					MobBrain.nudgeX(GameUtil.knockback >> 7, actor);
				} else if (isRightInput(actor)) {
					setActorState((byte)0, actor);
					GameUtil.knockback = ((Actor) actor).range;
					if (!isAttackReady(actor)) {
						GameUtil.knockback -= GameUtil.toPixels(5 - (actor.turnCounter >> 1));
					}
					MobBrain.nudgeX(GameUtil.knockback >> 7, actor);
				}

				if (consumeKeyAndClear((byte)7)) {
					break;
				}
				if (consumeKeyAndClear((byte)9)) {
					triggerAction(actor, 1);
					return false;
				}
				if (hasTargetInRange() && GameUtil.bagScreen.getPetItem(0) != null && GameUtil.canAct) {
					actor.setAction((byte)9);
				}
				return false;
			case 2:
			case 3:
				if (isMoveKeyHeld() && !actor.isTurning && !actor.isCharging) {
					actor.isCharging = true;
					actor.jumpDelay = 2;
					actor.launch();
				}

				if (isLeftInput(actor)) {
					setActorState((byte)2, actor);
					MobBrain.nudgeX(((Actor) actor).range >> 7, actor);
				} else if (isRightInput(actor)) {
					setActorState((byte)0, actor);
					MobBrain.nudgeX(((Actor) actor).range >> 7, actor);
				}

				if (GameUtil.bagScreen.getPetItem(0) != null && GameUtil.canAct) {
					if (consumeKeyAndClear((byte)7)) {
						break;
					}
					if (consumeKeyAndClear((byte)9)) {
						triggerAction(actor, 1);
						return false;
					}
					if (hasTargetInRange()) {
						actor.setAction((byte)10);
						return false;
					}
				}
				return false;
			case 9:
				if (GameUtil.bagScreen.getPetItem(0) != null
					&& actor.turnCounter > GameUtil.bagScreen.getPetItem(0).stats.x
					&& GameUtil.canAct) {
					if (hasTargetInRange()) {
						actor.setAction((byte)11);
						return false;
					}

					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						triggerAction(actor, 0);
						return false;
					}
				}
				return false;
			case 10:
				if (isLeftInput(actor)) {
					MobBrain.nudgeX(-(((Actor) actor).range >> 7), actor);
					return false;
				}
				if (isRightInput(actor)) {
					MobBrain.nudgeX(((Actor) actor).range >> 7, actor);
				}
				return false;
			case 11:
				if (GameUtil.bagScreen.getPetItem(0) != null
					&& actor.turnCounter > GameUtil.bagScreen.getPetItem(0).stats.x
					&& GameUtil.canAct) {
					if (hasTargetInRange()) {
						actor.setAction((byte)12);
						return false;
					}

					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						triggerAction(actor, 0);
						return false;
					}
				}
				return false;
			case 12:
				if (actor.turnCounter > GameUtil.bagScreen.getPetItem(0).stats.x && GameUtil.canAct) {
					if (GameUtil.bagScreen.getPetItem(0) != null && hasTargetInRange()) {
						actor.setAction((byte)13);
						return false;
					}

					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						triggerAction(actor, 0);
						return false;
					}
				}
				return false;
			case 13:
				if (actor.turnCounter > GameUtil.bagScreen.getPetItem(0).stats.x && GameUtil.canAct) {
					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)9) || consumeKeyAndClear(GameCanvas.KEY_DOWN))) {
						triggerAction(actor, 1);
						return false;
					}

					if (GameUtil.bagScreen.getPetItem(0) != null
						&& (consumeKeyAndClear((byte)7) || consumeKeyAndClear(GameCanvas.KEY_UP))) {
						break;
					}
				}
				return false;
			case 17:
				if (isMoveKeyHeld() && !actor.isTurning) {
					GameUtil.knockback = ((Actor) actor).range;
					if (isAttackReady(actor)) {
						GameUtil.knockback += GameUtil.toPixels(3);
					}
					if (actor.direction == 2) {
						GameUtil.knockback = -GameUtil.knockback;
					}

					actor.setAction((byte)18);
					return false;
				}

				if (GameUtil.lastMove == 0 && GameUtil.bagScreen.getPetItem(0) != null && GameUtil.canAct
					&& (isDownKeyHeld() || hasTargetInRange())) {
					actor.setAction((byte)12);
				}
				return false;
			case 42:
				if (!actor.isStunned && GameUtil.scrollDistance < GameUtil.fallLimit) {
					if (isMoveKeyHeld() && !actor.isTurning) {
						GameUtil.knockback = ((Actor) actor).range;
						if (isAttackReady(actor)) {
							GameUtil.knockback += GameUtil.toPixels(3);
						}

						if (actor.direction == 2) {
							GameUtil.knockback = -GameUtil.knockback;
						}

						actor.setAction((byte)18);
						return false;
					}

					if (isLeftInput(actor)) {
						setActorState((byte)2, actor);
						GameUtil.knockback = ((Actor) actor).range;
						if (!isAttackReady(actor)) {
							GameUtil.knockback -= GameUtil.toPixels(5 - (actor.turnCounter >> 1));
						}
						MobBrain.nudgeX(GameUtil.knockback >> 7, actor);
						return false;
					}
					if (isRightInput(actor)) {
						setActorState((byte)0, actor);
						GameUtil.knockback = ((Actor) actor).range;
						if (!isAttackReady(actor)) {
							GameUtil.knockback -= GameUtil.toPixels(5 - (actor.turnCounter >> 1));
						}
						MobBrain.nudgeX(GameUtil.knockback >> 7, actor);
						return false;
					}
				}
				return false;
			default:
				return false;
		}

		triggerAction(actor, 0);
		return false;
	}

	private static void triggerAction(Enemy2 actor, int side) {
		if (!GameUtil.canAct || GameUtil.bagScreen.getPetItem(0) == null) {
			return;
		}

		if (side == 0) {
			if (GameUtil.bagScreen.getPetItem(0).itemId == 177) {
				if (GameUtil.rollChance(300)) {
					actor.setAction((byte)22);
				}
			} else {
				if (GameUtil.rollChance(100)) {
					actor.setAction((byte)20);
					return;
				}
				return;
			}
		} else {
			if (GameUtil.rollChance(300)) {
				actor.setAction((byte)21);
				return;
			}
			return;
		}
	}

	private static void setActorState(byte side, Enemy2 actor) {
		switch (actor.stateId) {
			default:
				break;
			case 0:
			case 1:
				if (actor.animId == 96) {
					if (side != actor.direction) {
						actor.direction = side;
						actor.setAction((byte)0);
						return;
					}
					actor.isAlerted = true;
					if (actor.stateId != GameUtil.keyMap[GameUtil.keyRow][0]) {
						actor.setAction((byte)0);
						return;
					}
					break;
				} else {
					if (side != actor.direction) {
						if (isAttackReady(actor)) {
							actor.setAction((byte)43);
							return;
						} else {
							actor.direction = side;
							actor.setAction((byte)0);
							return;
						}
					}

					actor.isAlerted = true;
					if (actor.stateId != GameUtil.keyMap[GameUtil.keyRow][0]) {
						actor.setAction((byte)0);
						return;
					}
					break;
				}
			case 2:
				if (side != actor.direction) {
					actor.direction = side;
					actor.setAction((byte)2);
					return;
				}
				break;
			case 3:
			case 28:
				if (side != actor.direction) {
					actor.direction = side;
					actor.setAction((byte)3);
					return;
				}
				break;
			case 42:
				if (side != actor.direction) {
					actor.direction = side;
					actor.setAction((byte)0);
				} else {
					actor.isAlerted = true;
					actor.setAction((byte)0);
				}

				if (GameUtil.calcDamage(GameUtil.knockback) > ((Actor) actor).range) {
					actor.turnCounter = noAction();
					return;
				}
				break;
		}
	}

	private boolean hasTargetInRange() {
		if (GameUtil.keyRow != 0 && (consumeKey((byte)5) || consumeKey((byte)14))) {
			return true;
		}
		return false;
	}

	private boolean isMoveKeyHeld() {
		if (!consumeKeyAndClear(GameCanvas.KEY_UP)
			&& !consumeKeyAndClear((byte)1)
			&& !consumeKeyAndClear((byte)3)) {
			return false;
		}
		return true;
	}

	private boolean isDownKeyHeld() {
		if (consumeKeyAndClear(GameCanvas.KEY_DOWN)) {
			return true;
		}
		return false;
	}

	private boolean isLeftInput(Enemy2 actor) {
		if (!consumeKey(GameCanvas.KEY_LEFT)
			&& !consumeKey((byte)1)
			&& (!consumeKey(GameCanvas.KEY_UP) || actor.direction != 2)) {
			return false;
		}
		return true;
	}

	private boolean isRightInput(Enemy2 actor) {
		if (!consumeKey(GameCanvas.KEY_RIGHT)
			&& !consumeKey((byte)3)
			&& (!consumeKey(GameCanvas.KEY_UP) || actor.direction != 0)) {
			return false;
		}
		return true;
	}

	private static void advanceClock() {
		if (PlayerStats.exp >= PlayerStats.expToNext) {
			PlayerStats.exp -= PlayerStats.expToNext;
			PlayerStats.level++;
			PlayerStats.baseMp += 2;
			PlayerStats.baseStamina += 2;
			PlayerStats.baseAgility++;
			PlayerStats.baseLuck++;
			PlayerStats.recalcStats(GameUtil.player);
			GameUtil.player.health = GameUtil.player.maxHealth;
			GameUtil.addEffect((byte)7, 0, 0, 0, null);
			if (!GameUtil.achievements[0] && PlayerStats.level >= 20) {
				GameUtil.unlockAchievement((byte) 0);
			}
			if (!GameUtil.achievements[1] && PlayerStats.level >= 40) {
				GameUtil.unlockAchievement((byte) 1);
			}
		}
	}

	private static void updateBullets() {
		byte visited = 0;
		for (byte i = 0; i < GameUtil.actorSlots.length; i++) {
			if (GameUtil.actorSlots[i] != -1) {
				if (GameUtil.actors[GameUtil.actorSlots[i]].cooldown == 0) {
					if (GameUtil.actors[GameUtil.actorSlots[i]].update()) {
						if (GameUtil.actors[GameUtil.actorSlots[i]].isDying) {
							GameUtil.actors[GameUtil.actorSlots[i]] = null;
							GameUtil.spawnedActors--;
							GameUtil.activeActors--;
							GameUtil.actorSlots[i] = -1;
						} else {
							GameUtil.actorSlots[i] = -1;
							GameUtil.activeActors--;
						}
					} else if (GameUtil.actors[GameUtil.actorSlots[i]].stateId == -2) {
						if (GameUtil.actors[GameUtil.actorSlots[i]].extra >= 0) {
							GameUtil.trackTable[GameUtil.actors[GameUtil.actorSlots[i]].extra][1] = 0;
						}
						GameUtil.actors[GameUtil.actorSlots[i]] = null;
						GameUtil.spawnedActors--;
						GameUtil.activeActors--;
						GameUtil.actorSlots[i] = -1;
					} else {
						visited++;
					}
				} else {
					GameUtil.actors[GameUtil.actorSlots[i]].cooldown--;
					visited++;
				}
			}

			if (visited >= GameUtil.activeActors) {
				return;
			}
		}
	}

	private static void updateParticles() {
		byte visited = 0;
		for (byte i = 0; i < GameUtil.minions.length; i++) {
			if (GameUtil.minions[i] != null) {
				GameUtil.minions[i].update();
				if (GameUtil.minions[i].state == -2) {
					GameUtil.releaseMinionSlot(i);
					GameUtil.minions[i] = null;
					GameUtil.minionCount--;
				} else {
					visited++;
				}
			}

			if (visited >= GameUtil.minionCount) {
				return;
			}
		}
	}

	// positions are fixed-point values with 7 fractional bits
	private static boolean updateCamera() {
		boolean moved = false;
		int ignored = 0;
		int dx = GameUtil.focusActor.posX - cameraX >> 7;
		int dy = GameUtil.focusActor.posY - cameraY >> 7;
		int minY = GameUtil.viewY + 160 + GameUtil.focusActor.hitboxHeight;
		int maxY = GameUtil.viewY + 320 - 160 - GameUtil.focusActor.hitboxHeight;
		int px = GameUtil.focusActor.posX >> 7;
		int py = GameUtil.focusActor.posY >> 7;

		if (dy < 0) {
			if (py < minY && GameUtil.viewY > 24) {
				moved = true;
				GameUtil.viewY += dy;
				if (GameUtil.viewY < 24) {
					GameUtil.viewY = 24;
				}
			}
		} else if (dy > 0 && py > maxY && GameUtil.viewY + 320 < GameUtil.mapPixelHeight) {
			moved = true;
			GameUtil.viewY += dy;
			if (GameUtil.viewY + 320 > GameUtil.mapPixelHeight) {
				GameUtil.viewY = GameUtil.mapPixelHeight - 320;
			}
		}

		if (dx < 0) {
			int column;
			if ((column = GameUtil.viewX / 24) > GameUtil.collisionMap[0].length - 1) {
				column = GameUtil.collisionMap[0].length - 1;
			}
			for (int row = 1; row < GameUtil.mapHeight - 1; row++) {
				if (GameUtil.collisionMap[row][column] == 38 || GameUtil.collisionMap[row][column] == 40) {
					return moved;
				}
			}
			if (px < GameUtil.viewX + 120 + GameUtil.focusActor.hitboxWidth && GameUtil.viewX > 24) {
				GameUtil.viewX += dx;
				GameUtil.knockback = GameUtil.toPixels(dx);
				GameUtil.cameraPushedLeft = true;
				moved = true;
				if (GameUtil.viewX < 24) {
					GameUtil.viewX = 24;
				}
			}
		} else if (dx > 0) {
			int column = 0;
			if (px > GameUtil.viewX + 240 - 120 - GameUtil.focusActor.hitboxWidth
				&& GameUtil.viewX + 240 < GameUtil.mapPixelWidth) {
				GameUtil.viewX += dx;
				GameUtil.knockback = GameUtil.toPixels(dx);
				moved = true;
				GameUtil.cameraPushedRight = true;
				if (GameUtil.viewX + 240 > GameUtil.mapPixelWidth) {
					GameUtil.viewX = GameUtil.mapPixelWidth - 240;
				}
			}
		}

		return moved;
	}

	public static void centerCamera(Enemy2 actor) {
		GameUtil.cursorSprite.posX = actor.posX;
		GameUtil.cursorSprite.posY = actor.posY;
		GameUtil.viewX = (actor.posX >> 7) - 120;
		GameUtil.viewY = (actor.posY >> 7) - 160;
		if (GameUtil.viewX < 24) {
			GameUtil.viewX = 24;
		} else if (GameUtil.viewX + 240 > GameUtil.mapPixelWidth) {
			GameUtil.viewX = GameUtil.mapPixelWidth - 240;
		}
		if (GameUtil.viewY < 24) {
			GameUtil.viewY = 24;
		} else if (GameUtil.viewY + 320 > GameUtil.mapPixelHeight) {
			GameUtil.viewY = GameUtil.mapPixelHeight - 320;
		}
		cameraX = actor.posX;
		cameraY = actor.posY;
	}

	private void paintDefeat(Graphics g) {
		if (GameUtil.loadingScreen.ready) {
			paintBackground(g);
			paintTiles(g);
			paintEnemies(g);
			paintBackSprites(g);
			paintPlayer(g);
			paintFrontSprites(g);
			paintLabels(g);
			paintEffects(g);
			paint(g);
		} else {
			GameUtil.loadingScreen.paint(g);
		}
		super.game.jumpIcons[0].draw(g, 7, 318, 36);
		super.game.jumpIcons[1].draw(g, 234, 318, 40);
		if (transitionStep > 3) {
			super.game.dialog.draw(g);
		} else {
			int height;
			int drawY = (height = ImageFactory.backdrop.height) / 4;
			g.setClip(120 - 24 * transitionStep, 320 - drawY * transitionStep, 48 * transitionStep, drawY * transitionStep);
			ImageFactory.backdrop.draw(g, 0, 320 - height + drawY * (4 - transitionStep), 20);
			transitionStep++;
		}

		if (consumeKeyAndClear(GameCanvas.KEY_OK)) {
			transitionStep = 4;
			if (super.game.dialog.isFinished()) {
				transitionStep = 0;
				super.game.dialog = null;
				if ("dialog11".equals(GameUtil.stageName)) {
					sendEvent(super.game.nextScreen, (byte)7, (byte)0);
				}
				if (GameUtil.stageName.length() < 6) {
					Integer.parseInt(GameUtil.stageName);
					int ignored = 0;
				}
				if (GameUtil.loadingScreen.ready) {
					enterState((byte)1);
					return;
				}
				enterState((byte)19);
			}
		} else if (consumeKeyAndClear(GameCanvas.KEY_BACK)) {
			transitionStep = 0;
			super.game.dialog = null;
			if ("dialog11".equals(GameUtil.stageName)) {
				sendEvent(super.game.nextScreen, (byte)7, (byte)0);
			}
			if (GameUtil.stageName.length() < 6) {
				Integer.parseInt(GameUtil.stageName);
				int ignored = 0;
			}
			if (GameUtil.loadingScreen.ready) {
				enterState((byte)1);
				return;
			}
			enterState((byte)19);
		}
	}
}
