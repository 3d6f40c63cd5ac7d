/*
 * Runs the opening flow as BaseScreen states. State 0 asks whether to play sound and then times
 * the logos. States 1, 3 and 4 show prompts that lead to the menu screen, and states 2 and 7
 * scroll the story and the ending text before switching to the game screen. loadResources, on the
 * loader thread, builds the text, images and music a state needs, and releaseResources drops them
 * when another screen loads. GameUtil.scrollOffset serves as both the logo frame counter and the
 * scroll position, and update sets a pause that drawContent shows over any state.
 */
import javax.microedition.lcdui.Graphics;

public
final
 class TitleScreen extends BaseScreen
{
    /**
     * defaultSpeed fills the timing slot of most animDefs rows; idleFrames holds back the sound
     * prompt for 10 frames.
     */
    public int		defaultSpeed = 70, idleFrames = 0;
    public boolean	soundChosen = false;
    /**
     * scrollLines is the text that states 2 and 7 scroll; the two story parts are kept only to
     * measure where the story image changes.
     */
    public String 	scrollLines[] = null, storyPartOne[] = null, storyPartTwo[] = null;
    public Sprite 	storyImages[] = null;
    public int		animationTable[], spriteIndices[];
    public int 	menuBaseY = 67;
    
    public TitleScreen(GameCanvas canvas)
    {
        super(canvas);
        int[] menuYs	= new int[3];
        menuYs[0]		= menuBaseY;
        menuYs[1]		= menuBaseY + 53;
        menuYs[2]		= menuBaseY + 105;
        
        animationTable	= new int[7];
        animationTable[0] = 16;
        animationTable[1] = 14;
        animationTable[2] = 5;
        animationTable[3] = 1;
        animationTable[4] = -3;
        animationTable[5] = -2;
        animationTable[6] = 2;

        int[] stepOffsets = {16, 12, 2, -8, -12};

        spriteIndices	= new int[4];
        spriteIndices[0] = 18;
        spriteIndices[1] = 15;
        spriteIndices[2] = -2;
        spriteIndices[3] = 0;
        
        
        // Each row holds three pairs followed by a timing value, which is 500 in the first row and
        // 1000 in the last, and two rows carry an eighth value. Values are copied from
        // animationTable and spriteIndices as ints, so later changes to those arrays leave the
        // rows as they are.
        int[][] 	animDefs = new int[][] 
        {
            {
                2, 	animationTable[6], 	0, 	animationTable[6], 	1, 	animationTable[6],500,
            },

            {
                2, 	animationTable[2], 0, 	animationTable[2], 	1, 	animationTable[2],defaultSpeed,
            },

            {
                2, 	animationTable[1], 0, 	animationTable[1], 	1, 	animationTable[1],defaultSpeed,
            },

            {
                2, 	animationTable[0], 0, 	animationTable[0], 	1, 	animationTable[0],defaultSpeed,2,
            },

            {
                -1, spriteIndices[0], -1, spriteIndices[0], -1, spriteIndices[0],defaultSpeed,
            },

            {
                -1, spriteIndices[0], 5, spriteIndices[0], -1, spriteIndices[0],defaultSpeed,
            },

            {
                -1, spriteIndices[0], 5, spriteIndices[1], -1, spriteIndices[0],defaultSpeed,
            },

            {
                -1, spriteIndices[0], 5, spriteIndices[2], -1, spriteIndices[0],defaultSpeed,
            },

            {
                -1, spriteIndices[0], 5, spriteIndices[3], -1, spriteIndices[0],defaultSpeed,
            },

            {
                -1, spriteIndices[0], 5, spriteIndices[0],-1,spriteIndices[0],defaultSpeed
            },

            {
                -1,spriteIndices[0],5,spriteIndices[1],5,spriteIndices[0],defaultSpeed,1
            },

            {
                -1,spriteIndices[0],5,spriteIndices[2],5,spriteIndices[1],defaultSpeed
            },

            {
                5,spriteIndices[0],5,spriteIndices[3],5,spriteIndices[2],defaultSpeed
            },

            {
                5,spriteIndices[1],5,spriteIndices[0],5,spriteIndices[3],defaultSpeed
            },

            {
                5,spriteIndices[2],5,spriteIndices[1],5,spriteIndices[0],defaultSpeed
            },

            {
                5,spriteIndices[3],5,spriteIndices[2],5,spriteIndices[1],defaultSpeed
            },

            {
                5,spriteIndices[0],5,spriteIndices[3],5,spriteIndices[2],defaultSpeed
            },

            {
                5,spriteIndices[1],5,spriteIndices[0],5,spriteIndices[3],defaultSpeed
            },

            {
                5,spriteIndices[2],2,animationTable[0],5,spriteIndices[0],defaultSpeed
            },

            {
                5,spriteIndices[3],2,animationTable[1],5,spriteIndices[1],defaultSpeed
            },

            {
                5,spriteIndices[0],2,animationTable[2],5,spriteIndices[2],defaultSpeed
            },

            {
                5,spriteIndices[1],2,animationTable[3],5,spriteIndices[3],defaultSpeed
            },

            {
                5,spriteIndices[2],2,animationTable[4],5,spriteIndices[0],defaultSpeed
            },

            {
                5,spriteIndices[3],2,animationTable[5],5,spriteIndices[1],defaultSpeed
            },

            {
                3,animationTable[0],2,animationTable[6],5,spriteIndices[2],defaultSpeed
            },

            {
                3,animationTable[1],2,animationTable[6],5,spriteIndices[3],defaultSpeed
            },

            {
                3,animationTable[2],2,animationTable[6],5,spriteIndices[0],defaultSpeed
            },

            {
                3,animationTable[3],2,animationTable[6],5,spriteIndices[1],defaultSpeed
            },

            {
                3,animationTable[4],2,animationTable[6],5,spriteIndices[2],defaultSpeed
            },

            {
                3,animationTable[5],2,animationTable[6],5,spriteIndices[3],defaultSpeed
            },

            {
                4,animationTable[0],2,animationTable[6],3,animationTable[6],defaultSpeed
            },

            {
                4,animationTable[1],2,animationTable[6],3,animationTable[6],defaultSpeed
            },

            {
                4,animationTable[2],2,animationTable[6],3,animationTable[6],defaultSpeed
            },

            {
                4,animationTable[6],2,animationTable[6],3,animationTable[6],1000
            }, 

        };
        
        
        // Logos load as logo_0.png up to logo_(logoCount - 1).png and are freed after the last
        // logo or by releaseResources.
        game.logoImages = new Sprite[GameUtil.logoCount];
        for (int i = 0; i < GameUtil.logoCount; i++) {
            game.logoImages[i] = GameUtil.loadImage((new StringBuffer("logo_")).append(i).append(".png").toString());
        }
        
        
        state = 0;
        GameUtil.logoIndex = 0;
        GameUtil.scrollOffset = 0;
    }
    
    
    /**
     * scrollOffset is the y of the first line; it starts at 290 from loadResources and falls by 1
     * each frame, so the text rises through a clip that starts at y 180.
     */
    private void  drawStory(Graphics g)
    {
        int step = GameCanvas.fontHeight + 2;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setClip(0, 180, 240, 260);
        
        g.setColor(16776960);
        int firstLine;
        
        // Skips lines above the top: with a step of 18 and scrollOffset -40, firstLine is 40 / 18
        // = 2 and its y is -40 + 36 = -4.
        if ((firstLine = -GameUtil.scrollOffset / step) < 0) {
            firstLine = 0;
        }
        
        int lineY = GameUtil.scrollOffset + firstLine * step;
        
        while(firstLine < scrollLines.length && lineY < 290)
        {
            // Brightness peaks at y 160 and fades toward both edges, capped at 255: y 250 gives
            // (160 - 90) * 3 = 210 and y 280 gives 120.
            int brightness = (160 - Math.abs(Math.abs(lineY) - 160)) * 3;
            g.setColor(brightness <= 255 ? brightness : 255, brightness <= 255 ? brightness : 255, brightness <= 255 ? brightness : 255);
            g.drawString(scrollLines[firstLine], 30, lineY, 20);
            firstLine++;
            lineY += step;
        }
        
        GameUtil.scrollOffset--;
        g.setClip(0, 0, 240, 320);
        
        // The exit offset leaves the last line one step above y 180. The two page offsets come
        // from the part line counts: with a step of 18, 10 lines in part one and 8 in part two,
        // they are 180 - 7 * 18 = 54 and 54 - 10 * 18 = -126.
        int endOffset = 30 - scrollLines.length * step + 150;
        int partTwoOffset;
        int partThreeOffset = (partTwoOffset = 30 - (storyPartOne.length - 3) * step + 150) - (storyPartTwo.length + 2) * step;
            
        // The image is drawn before pageIndex is updated, so a new page shows from the next frame;
        // as the offset only falls here, the page never goes back.
        storyImages[GameUtil.pageIndex].draw(g, 120, 30, 17);
        
        if (GameUtil.scrollOffset < partThreeOffset) {
            GameUtil.pageIndex = 2;
        } else if (GameUtil.scrollOffset < partTwoOffset) {
            GameUtil.pageIndex = 1;
        }
        
        
        // Holding fire scrolls 5 pixels per frame; back skips to the game screen.
        if (consumeKey(GameCanvas.keyFire)) {
            GameUtil.scrollOffset -= 4;
        } else if (consumeKeyAndClear(GameCanvas.keyBack)) {
            clearInput();
            game.changeScreen(game.gameScreen, (byte)1, (byte)2);
        }
        
        // Without a key, the story ends only after page 2 is reached and the text has scrolled
        // out.
        if (GameUtil.scrollOffset <= endOffset && GameUtil.pageIndex == 2) {
            clearInput();
            game.changeScreen(game.gameScreen, (byte)1, (byte)2);
        }
    }

    public final void  drawContent(Graphics g)
    {
        // Any held key resumes, restarting the music if sound is on.
        if (GameUtil.isPaused) {
            GameCanvas.fillScreen(g, 7089411, null);
            g.setColor(16777215);
            GameUtil.drawOutlinedString(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 160, 17, 16777215, 144872);
            
            if (game.keysHeld != 0) {
                GameUtil.isPaused 	= false;
                clearInput();
                
                if (GameUtil.soundOn) {
                    GameUtil.music.play(true);
                }
            }
        } else {
            switch (state) {
                case 0:
                    drawLogoIntro(g);
                    break;
                case 1:
                    drawSoundPrompt(g);
                    break;
                case 2:
                    drawStory(g);
                    break;
                case 3:
                    drawStartPrompt(g);
                    break;
                case 4:
                    drawGameOver(g);
                    break;
                case 7:
                    drawEndingCredits(g);
                    break;
            }
        }
    }
    
    /**
     * Scrolls the ending text like drawStory, but in green, through a clip from y 30 to 290 and
     * with no images; the + 30 keeps lines faintly lit near the edges. It ends when the offset
     * reaches 30 - lines * step, leaving the last line one step above y 30: for 20 lines with a
     * step of 18 that is -330.
     */
    private void  drawEndingCredits(Graphics g)
    {
        int step = GameCanvas.fontHeight + 2;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        
        g.setClip(0, 30, 240, 260);
        g.setColor(16776960);
        
        int firstLine;
        
        if ((firstLine = -GameUtil.scrollOffset / step) < 0) {
            firstLine = 0;
        }
        
        int lineY = GameUtil.scrollOffset + firstLine * step;
        
        while(firstLine < scrollLines.length && lineY < 290)
        {
            int brightness = (160 - Math.abs(Math.abs(lineY) - 160)) * 3 + 30;
            g.setColor(brightness <= 255 ? brightness : 255, brightness <= 255 ? brightness : 255, 0);
            g.setColor(0, brightness <= 255 ? brightness : 255, 0);
            g.drawString(scrollLines[firstLine], 30, lineY, 20);
            firstLine++;
            lineY += step;
        }
        
        GameUtil.scrollOffset--;
        
        if (consumeKey(GameCanvas.keyFire)) {
            GameUtil.scrollOffset -= 4;
        } else if (consumeKeyAndClear(GameCanvas.keyBack)) {
            clearInput();
            game.changeScreen(game.gameScreen, (byte)19, (byte)7);
        }
        
        if (GameUtil.scrollOffset <= 30 - scrollLines.length * step) {
            clearInput();
            game.changeScreen(game.gameScreen, (byte)19, (byte)7);
        }
    }
    
    /**
     * Pauses and stops the music only while this title screen is the current screen.
     */
    public final void  update()
    {
        if (game.currentScreen == game.titleScreen) {
            GameUtil.isPaused = true;
            
            if (GameUtil.music != null) {
                GameUtil.music.stop();
            }
        }
    }
    
    /**
     * Logos are dropped whatever the state; state 2 also drops the story text and images, and
     * state 7 the ending text.
     */
    public final void  releaseResources(byte screenState)
    {
        game.logoImages = null;
        switch (screenState) {
            case 2:
                scrollLines	= null;
                storyPartOne 	= null;
                storyPartTwo 	= null;
                storyImages	= null;
                break;
            case 7:
                scrollLines	= null;
                break;
            default:
                return;
        }
    }
    
    /**
     * Clearing input keeps keys pressed during loading from acting in the new state; a frameTimer
     * of 3 gives drawStartPrompt and drawGameOver three blank frames.
     */
    public final void  enterState(byte screenState)
    {
        state = screenState;
        
        clearInput();
        switch (screenState) {
            case 4:
            case 3:
            case 2:
                GameUtil.frameTimer = 3;
                break;
        }
    }
    
    /**
     * Runs on the loader thread before enterState. State 2 loads music and three story images, and
     * joins resource strings 34, 35 and 36 with blank lines into one scroll. State 7 picks string
     * 37 when the quest at index 5 has status 3, and 38 otherwise.
     */
    public final void  loadResources(byte screenState)
    {
        switch (screenState) {
            case 1:
                game.reset();
                break;
            case 2:
                GameUtil.music = new MusicPlayer("/res/backboss.mid");
                storyImages = new Sprite[]{
                    GameUtil.loadImage("story0.png"), GameUtil.loadImage("story1.png"), GameUtil.loadImage("story2.png")
                };
                // At 290 the first line is not yet drawn, since lines are drawn only above y 290.
                GameUtil.scrollOffset 	= 290;
                GameUtil.pageIndex	= 0;

                storyPartOne 	= GameUtil.wrapText(GameUtil.getResourceString(34), 180, game.gameFont, true);
                storyPartTwo 	= GameUtil.wrapText(GameUtil.getResourceString(35), 180, game.gameFont, true);
                GameUtil.wrapText(GameUtil.getResourceString(36), 180, game.gameFont, true);
                
                scrollLines = GameUtil.wrapText((new StringBuffer(String.valueOf(GameUtil.getResourceString(34))))
                            .append("\n\n")
                            .append(GameUtil.getResourceString(35))
                            .append("\n\n")
                            .append(GameUtil.getResourceString(36)).toString(), 180, game.gameFont, true);
                
                break;
            case 7:
                GameUtil.scrollOffset 	= 290;
                
                if (QuestScript.quests[5].status == 3) {
                    scrollLines = GameUtil.wrapText(GameUtil.getResourceString(37), 180, game.gameFont, true);
                } else {
                    scrollLines = GameUtil.wrapText(GameUtil.getResourceString(38), 180, game.gameFont, true);
                }
                break;
            case 0:
                return;
            case 3:
                return;
            case 4:
                return;
            default:
                return;
        }
    }
    
    /**
     * Until a sound choice is made, waits 10 frames and then shows the prompt; fire or back turns
     * sound on or off and moves to logo 1. After that, each logo holds until a key is pressed or
     * scrollOffset reaches logoHoldTime, and the last one frees the logos and loads the menu
     * screen.
     */
    private void  drawLogoIntro(Graphics g)
    {
        GameCanvas.fillScreen(g, 0, null);
        
        if (soundChosen) {
            // A pressed key skips the increment, since the counter is reset below anyway.
            if (game.keysPressed != 0 || ++GameUtil.scrollOffset >= GameUtil.logoHoldTime) {
                clearInput();
                GameUtil.scrollOffset = 0;
                
                if (++GameUtil.logoIndex >= GameUtil.logoCount) {
                    game.logoImages = null;
                    System.gc();
                    game.changeScreen(game.menuScreen, (byte)1, (byte) 0);
                    GameUtil.logoIndex = 0;
                }
            }
        } else {
            if (idleFrames < 10) {
                idleFrames++;
                return;
            }
            
            GameUtil.drawOutlinedString(g, GameUtil.getResourceString(11), 120, 160, 17, 16777215, 144872);
            GameUtil.drawOutlinedString(g, GameUtil.getResourceString(12), 2, 320, 36, 16777215, 825635);
            GameUtil.drawOutlinedString(g, GameUtil.getResourceString(13), 238, 320, 40, 16777215, 825635);
            
            if (consumeKeyAndClear(GameCanvas.keyFire)) {
                GameUtil.soundOn 	= true;
                soundChosen 				= true;
                GameUtil.logoIndex 		= 1;
            } else if (consumeKeyAndClear(GameCanvas.keyBack)) {
                GameUtil.soundOn 	= false;
                GameUtil.volume 	= 0;
                soundChosen 				= true;
                GameUtil.logoIndex 		= 1;
            }
        }
    }
    
    /**
     * Fire turns sound on; back turns it off and mutes GameUtil.music, which must be set by then.
     * Both lead to the menu screen.
     */
    private void  drawSoundPrompt(Graphics g)
    {
        Sprite.setClipRect(g, 0, 0, 240, 320);
        game.clearScreen(g);
        g.setColor(16777215);
        g.drawString(GameUtil.getResourceString(11), 120, 80, 17);
        game.buttonIcons[0].draw(g, 7, 318, 36);
        game.buttonIcons[1].draw(g, 234, 318, 40);
        
        if (consumeKeyAndClear(GameCanvas.keyFire)) {
            GameUtil.soundOn = true;
            game.changeScreen(game.menuScreen, (byte)1, (byte)1);
            return;
        }
        
        if (consumeKeyAndClear(GameCanvas.keyBack)) {
            GameUtil.soundOn = false;
            GameUtil.music.setVolume(0);
            GameUtil.volume = 0;
            game.changeScreen(game.menuScreen, (byte)1, (byte)1);
        }
    }
    
    /**
     * After the three blank frames from enterState, shows string 10 until fire loads the menu with
     * its cursor at 1.
     */
    private void  drawStartPrompt(Graphics g)
    {
        if (GameUtil.frameTimer > 0) {
            GameUtil.frameTimer--;
            GameCanvas.fillScreen(g, 0, null);
        } else {
            g.setColor(16711680);
            g.drawString(GameUtil.getResourceString(10), 120, 290, 17);
            
            if (consumeKeyAndClear(GameCanvas.keyFire)) {
                game.changeScreen(game.menuScreen, (byte)1, (byte)3);
                game.menuScreen.cursor = 1;
            }
        }
    }
    
    /**
     * Blanks for three frames like drawStartPrompt. It then uses consumeKey, so a held fire or
     * back key also leaves, and both go to the menu with cursor 1.
     */
    private void  drawGameOver(Graphics g)
    {
        if (GameUtil.frameTimer > 0) {
            GameUtil.frameTimer--;
            GameCanvas.fillScreen(g, 0, null);
            Sprite.setClipRect(g, 0, 0, 240, 320);
            g.drawString("\u4F60\u8F93\u4E86", 120, 10, 17);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            Sprite.setClipRect(g, 0, 0, 240, 320);
            g.drawString("\u4F60\u8F93\u4E86", 120, 10, 17);
            GameUtil.saveRecordStore(true, null, "save");
            game.buttonIcons[0].draw(g, 7, 318, 36);
            Sprite.setClipRect(g, 0, 0, 240, 320);
            g.drawString("\u4F60\u8F93\u4E86", 120, 10, 17);
            
            GameUtil.drawOutlinedString(g, GameUtil.getResourceString(10),
                120, 280, 17, 16777215, 144872);
            
            if (consumeKey(GameCanvas.keyFire)) {
                game.changeScreen(game.menuScreen, (byte)1, (byte)4);
                game.menuScreen.cursor = 1;
                return;
            }
            
            if (consumeKey(GameCanvas.keyBack)) {
                game.changeScreen(game.menuScreen, (byte)1, (byte)4);
                game.menuScreen.cursor = 1;
            }
        }
    }
}
