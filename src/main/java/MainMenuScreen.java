/*
 * Runs the title menu as a state machine driven from drawContent: state 1 shows the menu and
 * handles its input, 3 the volume bar, 4 and 5 the help and about text, 6 an exit confirmation and
 * 8 a closing page. loadResources(1) must run before drawing, because it loads the menu images,
 * creates the music player and reads the save record whose presence decides whether continue
 * works. Each frame reads keys with consumeKey and clears input afterwards, and choices lead to
 * game.changeScreen or to the midlet quitting. While GameUtil.isPaused is set, a resume prompt
 * replaces everything else.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends BaseScreen {

		/**
		 * Menu row from 0 to GameUtil.stepPatterns[0].length - 1; rows 0 and 1 are new game and
		 * continue, as handled in handleConfirm.
		 */
		public byte cursor = 0;

		/**
		 * 0 is the normal menu, 1 the clear-save confirmation and 2 the no-save notice.
		 */
		public byte subState = 0;

		/**
		 * 0 selects the cancel button drawn at x 158 and 1 the confirm button at x 83.
		 */
		public byte confirmIndex = 0;

		public byte[] saveData = null;

		public int exitPrompt = 0;

		public final String[] urls = { "", "" };

		public MainMenuScreen(GameCanvas canvas) {
			super(canvas);
		}

		/**
		 * Input is cleared on every state change so the new state does not see the key that caused
		 * it. The help and about pages also restart at the top of their text.
		 */
		public final void enterState(byte toState) {
			state = toState;
			clearInput();
			switch (state) {
			case 4:
			case 5:
				game.textScroll = 0;
				break;
			}
		}

		public final void drawContent(Graphics g) {
			// Any key dismisses the pause and resumes music only if sound is on; the menu itself
			// is not drawn that frame.
			if (GameUtil.isPaused) {
				GameCanvas.fillScreen(g, 7089411, null);
				g.setColor(16777215);
				GameUtil.drawOutlinedString(g, "按任意键继续", 120, 160, 17, 16777215, 144872);
				if (game.keysPressed != 0) {
					GameUtil.isPaused = false;
					clearInput();
					if (GameUtil.soundOn) {
						GameUtil.music.play(true);
					}
				}
			} else {
				switch (state) {
				case 1:
					drawMainMenu(g);
					break;
				case 3:
					drawVolumeMenu(g);
					break;
				case 4:
				case 5:
					drawTextPage(g);
					break;
				case 6:
					drawExitConfirm(g);
					break;
				case 8:
					drawMoreGames(g);
					break;
					
				}
			}
		}

		public final void loadResources(byte phase) {
			switch (phase) {
			case 1:
				if (!game.initialized) {
					game.initAssets();
				}
				GameUtil.music = new MusicPlayer("/res/" + "back" + "menu" + ".mid");
				game.mainBack = GameUtil.loadImageResource("main" + "menu" + ".png", 30);
				game.menuWord = GameUtil.loadImage("main" + "menuword" + ".png");
				game.menuArrow = GameUtil.loadImage("main" + "menuarrow" + ".png");
				GameUtil.loadImage("last" + ".png");
				GameUtil.bagScreen.wordShi = GameUtil.loadImage("wordshi" + ".png");
				GameUtil.bagScreen.wordFou = GameUtil.loadImage("wordfou" + ".png");
				GameUtil.bagScreen.selectFrame = GameUtil.loadImage("pselect" + ".png");
				// Null when no save exists; here the array is only tested for null.
				saveData = GameUtil.saveRecordStore(true, null, "save");
				// start on "continue" when a save exists
				if (saveData == null) {
					cursor = 0;
				} else {
					cursor = 1;
				}
				subState = 0;
				confirmIndex = 0;
				ImageFactory loader = new ImageFactory();
				if (game.helpLines == null) {
					game.helpLines = loader.createTextLines(GameUtil.getResourceString(17), 131);
				}
				if (game.aboutLines == null) {
					game.aboutLines = GameUtil.wrapText(GameUtil.getResourceString(29), 131, game.gameFont, true);
				}
				break;
			}
		}

		public final void releaseResources(byte phase) {
			switch (phase) {
			case -1:
				game.mainBack = null;
				game.menuWord = null;
				game.menuArrow = null;
				break;
			}
			System.gc();
		}

		/**
		 * When game.currentScreen is game.menuScreen, this pauses and stops the music, and
		 * drawContent then shows the resume prompt.
		 */
		public final void update() {
			if (game.currentScreen == game.menuScreen) {
				GameUtil.isPaused = true;
				GameUtil.music.stop();
			}
		}

		private void drawArchiveDialog(Graphics g) {
			game.mainBack.draw(g, 0, 0, 20);
			// The title strip row is chosen by cursor, and each row is 27 pixels tall.
			game.menuWord.drawRegion(g, 63, 283, 0, 27 * cursor, 103, 27, 0);
			// arrow bounce offset 0..3..0
			int arrowOffset = GameUtil.frameCount % 7;
			// frameCount 5 gives 5 % 7 = 5, folded to 1, so the arrows step 0, 1, 2, 3, 2, 1, 0.
			if (arrowOffset > 3) {
				arrowOffset = 6 - arrowOffset;
			}
			game.menuArrow.drawRegion(g, 175 - arrowOffset, 284, 0, 0, 22, 23, 2);
			game.menuArrow.draw(g, 65 + arrowOffset - 32, 284, 20);
			if (subState == 1) {
				GameUtil.drawPanel(g, 55, 127, 130, 65);
				g.setColor(16777215);
				g.drawString("清空存档？", 120, 135, 17);
				int selectX = 0;
				if (confirmIndex == 0) {
					selectX = 158;
				} else {
					selectX = 83;
				}
				GameUtil.bagScreen.wordShi.draw(g, 83, 170, 3);
				GameUtil.bagScreen.wordFou.draw(g, 158, 170, 3);
				// The selection frame cycles through three 28-pixel cells and advances every third
				// frame.
				int frame = (GameUtil.frameCount / 3) % 3;
				GameUtil.bagScreen.selectFrame.drawRegion(g, selectX - 14, 157, 0, 28 * frame, 28, 28, 0);
			} else if (subState == 2) {
				GameUtil.drawPanel(g, 55, 127, 130, 65);
				g.setColor(16777215);
				g.drawString("无存档", 120, 145, 17);
			}
		}

		private void drawTextPage(Graphics g) {
			game.mainBack.draw(g, 0, 0, 20);
			GameUtil.bagScreen.renderOverlay(g);
			String[] aboutLines = null;
			SaveEntry[] helpLines = null;
			int titleRow = 0;
			// State 5 shows the wrapped about text with title row 4, and state 4 shows the help
			// entries with title row 3.
			if (state == 5) {
				aboutLines = game.aboutLines;
				titleRow = 4;
			} else {
				helpLines = game.helpLines;
				titleRow = 3;
			}
			game.menuWord.drawRegion(g, 27, 62, 0, 27 * titleRow, 103, 27, 0);
			if (state == 5) {
				game.drawTextBox(g, aboutLines, 55, 90, 166, 16777215);
			} else {
				game.drawTextBox(g, helpLines, 55, 90, 166, 16777215);
			}
			// Resets the clip to the whole 240 by 320 screen before the button icon is drawn.
			Sprite.setClipRect(g, 0, 0, 240, 320);
			game.buttonIcons[1].draw(g, 234, 318, 40);
			if (consumeKey(GameCanvas.keyBack)) {
				enterState((byte) 1);
			}
		}

		private void drawVolumeMenu(Graphics g) {
			game.mainBack.draw(g, 0, 0, 20);
			GameUtil.bagScreen.renderOverlay(g);
			game.buttonIcons[1].draw(g, 234, 318, 40);
			if (consumeKey(GameCanvas.keyBack)) {
				enterState((byte) 1);
				return;
			} else if (consumeKey(GameCanvas.KEY_UP)) {
				if (GameUtil.volume > 0) {
					GameUtil.volume--;
					GameUtil.music.setVolume(GameUtil.volume * 10);
				} else if (GameUtil.volume == 0) {
					GameUtil.music.stop();
					GameUtil.soundOn = false;
				}
			} else if (consumeKey(GameCanvas.KEY_DOWN)) {
				if (GameUtil.volume < GameUtil.barSegmentsMax) {
					GameUtil.volume++;
					GameUtil.music.setVolume(GameUtil.volume * 10);
				}
				if (GameUtil.volume > 0 && !GameUtil.soundOn) {
					GameUtil.music.play(true);
					GameUtil.soundOn = true;
				}
			}
			clearInput();
			game.menuSprites.drawRegion(g, 95, 120, 0, 52, 81, 26, 0);
			GameUtil.drawBarSegments(g, GameUtil.volume, 85, 160, 7533567, 730060);
		}

		/**
		 * Acts on the cursor row: 0 starts a new game, 1 loads the save and does nothing when
		 * there is none, 2 to 4 open the volume, help and about states, 5 opens urls[0] and 6 asks
		 * before exiting.
		 */
		private void handleConfirm() {
			switch (cursor) {
			case 0:
				game.reset();
				game.textScroll = 0;
				GameUtil.stageType = 0;
				GameUtil.menuMode = 2;
				game.changeScreen(game.titleScreen, (byte) 2, (byte) -1);
				return;
			case 1:
				if (saveData != null) {
					game.reset();
					// loadGame runs before recalcStats so the player's stats are derived from the
					// loaded data.
					GameCanvas.loadGame();
					GameStats.recalcStats(GameUtil.player);
					GameUtil.stageType = 99;
					GameUtil.bagScreen.mainGrid.removeItem(147, 1000);
					GameUtil.bagScreen.mainGrid.removeItem(148, 1000);
					clearInput();
					game.changeScreen(game.gameScreen, (byte) 19, (byte) -1);
					return;
				}
				return;
			case 2:
				enterState((byte) 3);
				return;
			case 3:
				enterState((byte) 4);
				return;
			case 4:
				enterState((byte) 5);
				return;
			case 5:
			
			{
				openUrl(urls[0]);
				return;
			}
			case 6:
				exitPrompt = 0;
				enterState((byte) 6);
				return;
			}
		}

		/**
		 * Always returns false, so drawMainMenu draws the menu every frame after input is handled.
		 */
		private boolean updateMenu() {
			if (game.keysPressed == 0) {
				return false;
			}
			switch (subState) {
			case 0:
				if (consumeKey(GameCanvas.keyFire)) {
					if (cursor == 0) {
						// new game over an existing save asks first
						if (saveData == null) {
							handleConfirm();
						} else {
							subState = 1;
						}
					} else if (cursor == 1) {
						if (saveData == null) {
							subState = 2;
						} else {
							handleConfirm();
						}
					} else {
						handleConfirm();
					}
				} else if (consumeKey(GameCanvas.KEY_UP)) {
					// The cursor wraps at both ends: with 7 rows, UP from 0 goes to 6 and DOWN
					// from 6 goes to 0.
					cursor--;
					if (cursor < 0) {
						cursor = (byte) (GameUtil.stepPatterns[0].length - 1);
					}
				} else if (consumeKey(GameCanvas.KEY_DOWN)) {
					cursor++;
					if (cursor > GameUtil.stepPatterns[0].length - 1) {
						cursor = 0;
					}
				}
				break;
			case 1:
				// UP picks confirm and DOWN picks cancel. Subchoice 1 is only reached from cursor
				// 0, so confirming runs handleConfirm as a new game.
				if (consumeKeyAndClear(GameCanvas.KEY_UP)) {
					confirmIndex = 1;
				} else if (consumeKeyAndClear(GameCanvas.KEY_DOWN)) {
					confirmIndex = 0;
				} else if (consumeKeyAndClear(GameCanvas.keyFire)) {
					if (confirmIndex == 0) {
						subState = 0;
					} else {
						handleConfirm();
					}
				} else if (consumeKeyAndClear(GameCanvas.keyBack)) {
					confirmIndex = 0;
					subState = 0;
				}
				break;
			case 2:
				if (game.keysPressed != 0) {
					subState = 0;
				}
				break;
			}
			clearInput();
			return false;
		}

		private void drawMainMenu(Graphics g) {
			if (!updateMenu()) {
				drawArchiveDialog(g);
			}
		}

		/**
		 * Fire returns to the menu and back quits: cursor 6 quits at once, and any other cursor
		 * opens urls[1] first. exitPrompt chooses between the two prompt texts, and handleConfirm
		 * sets it to 0.
		 */
		private void drawExitConfirm(Graphics g) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			if (exitPrompt == 0) {
				GameUtil.drawOutlinedString(g, "确认退出", 120, 160, 17, 16777215, 144872);
			} else {
				GameUtil.drawOutlinedString(g, "是否退出游戏", 120, 150, 17, 16777215, 144872);
				GameUtil.drawOutlinedString(g, "并激活联网?", 120, 170, 17, 16777215, 144872);
			}
			GameUtil.drawOutlinedString(g, GameUtil.getResourceString(13), 2, 315, 36, 16777215, 825635);
			GameUtil.drawOutlinedString(g, GameUtil.getResourceString(12), 238, 315, 40, 16777215, 16711680);
			if (consumeKeyAndClear(GameCanvas.keyFire)) {
				enterState((byte) 1);
				return;
			} else if (!consumeKeyAndClear(GameCanvas.keyBack)) {
				return;
			}
			if (cursor == 6) {
				game.midlet.quit();
			} else {
				openUrl(urls[1]);
				game.midlet.quit();
			}
		}

		/**
		 * Keys are checked before drawing, so a key that quits skips drawing for that frame.
		 */
		private void drawMoreGames(Graphics g) {
			if (consumeKeyAndClear(GameCanvas.keyFire)) {
				openUrl(urls[1]);
				game.midlet.quit();
				return;
			} else if (consumeKeyAndClear(GameCanvas.keyBack)) {
				game.closeGame();
				game.midlet.quit();
				return;
			}
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			GameUtil.drawOutlinedString(g, "更多精彩游戏", 120, 140, 17, 16777215, 144872);
			GameUtil.drawOutlinedString(g, "尽在游戏频道", 120, 160, 17, 16777215, 144872);
			GameUtil.drawOutlinedString(g, "wap.games.example", 120, 180, 17, 16777215, 144872);
			GameUtil.drawOutlinedString(g, "确认", 2, 315, 36, 16777215, 16711680);
			GameUtil.drawOutlinedString(g, "退出", 238, 315, 40, 16777215, 825635);
		}

		/**
		 * Returns platformRequest's result and turns any exception into false; the callers here
		 * ignore the result.
		 */
		private boolean openUrl(String url) {
			try {
				
				if (game.midlet.platformRequest(url)){
					return true;
				}
				else {
					return false;
				}						
			} catch (Exception e) {
				return false;
			}
		}

	}
