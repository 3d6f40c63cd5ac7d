/*
 * Gives every screen the same loading sequence. begin puts the screen into the loading state.
 * paint then draws a progress bar while run calls the subclass's loadResources on a second thread.
 * When loading ends, enterState hands control to drawContent. The two threads share progress
 * through GameUtil statics: the loader raises goalPercent to 100 when it is done, drawLoading
 * moves loadProgress toward it by 5 per frame, and the loader waits for 100 before setting
 * loadStep to 2. The consume methods test and clear bits in the canvas's keysPressed and keysHeld
 * masks.
 */
import javax.microedition.lcdui.Graphics;

public
 abstract class BaseScreen
    implements Runnable
{
    public GameCanvas game;
    public Thread loaderThread;
    /**
     * The value -2 is the loading phase read by run and paint; other values belong to the
     * subclass.
     */
    public byte state;
    
    public abstract void  enterState(byte screenState);
    public abstract void  loadResources(byte screenState);
    public abstract void  releaseResources(byte screenState);
    
    public abstract void  update();
    public abstract void  drawContent(Graphics g);
    
    public BaseScreen(GameCanvas canvas)
    {
        loaderThread	= null;
        game			= canvas;
    }

    
    /**
     * Body of loaderThread; it works only in the loading state and ends by setting loadStep 2,
     * which makes the next drawLoading call take the finish branch.
     */
    public void  run()
    {
        switch (state) {
            
            case -2:
                GameCanvas.loadStage = 10;
                loadResources(game.nextState);
                GameUtil.goalPercent = 100;
                
                synchronized(this) {
                    try
                    {
                        // loadProgress is advanced by painting, so this waits until the bar has
                        // visibly filled; the 10 ms timeout makes the loop recheck it.
                        while(GameUtil.loadProgress < 100)
                        {
                            wait(10L);
                        }
                    }
                    catch(InterruptedException interruptedexception) { }
                }
                
                GameCanvas.loadStage = 50;
                loaderThread = null;
                
                GameUtil.loadStep = 2;
                break;
                
                default:
                break;
        }
    }
    
    
    public final void  paint(Graphics g)
    {
        switch (state) {
            default:
                drawContent(g);
                break;
                
            case -2:
                drawLoading(g);
                break;
        }
    }
    
    
    /**
     * Takes effect on the next paint, which starts drawLoading at step 0; goal and progress start
     * at 0, so the bar stays empty until loadResources returns.
     */
    public final void  begin(byte nextState)
    {
        this.state = -2;
        
        GameUtil.loadStep = 0;
        game.nextState = nextState;
        GameUtil.goalPercent = 0;
        GameUtil.loadProgress = 0;
        
        this.state = -2;
    }
    
    public final void  drawLoading(Graphics g)
    {
        switch (GameUtil.loadStep) {
            // Frees the previous screen's resources, loads loading0.png to loading5.png and a
            // random wrapped tip, then starts the loader; there is no break, so this frame also
            // draws step 1.
            case 0:
                // 创建一个新的线程，并启动它
                if (game.releaseState != -2 && game.releaseScreen != null) {
                    game.releaseScreen.releaseResources(game.releaseState);
                }
                    game.loadingFrame			= 0;
                    game.loadingLines			= GameUtil.wrapText(game.tips[GameUtil.randomRange(0, game.tips.length - 1)], 180, game.gameFont, true);
                    game.loadingImages			= new Sprite[6];
                    
                    for (int i = 0; i < game.loadingImages.length; i++) {
                        game.loadingImages[i] = GameUtil.loadImage((new StringBuffer("loading").append(i).append(".png")).toString());
                    }
                
                loaderThread = new Thread(this);
                loaderThread.start();
                
                GameUtil.loadStep = 1;
                
            case 1:
                // 加载进度条
                if ((GameUtil.loadProgress += 5) > GameUtil.goalPercent) {
                    // goalPercent stays 0 until the loader finishes, so the bar holds still and
                    // then fills in 20 frames of 5 each.
                    GameUtil.loadProgress = GameUtil.goalPercent;
                }
                
                game.clearScreen(g);
                
                // 计算进度条百分比
                int barWidth = GameUtil.loadProgress * 240 / 100;
                
                // 绘制进度条背景
                g.setColor(0x8D898C);
                g.fillRect(0, 285, 240, 3);
                
                // 绘制进度条动画
                int dotCount	= (GameUtil.frameCount / 2) % 4;
                game.loadingImages[0].draw(g, 240, 285, 24);
                
                // The clip width reveals only the filled part of image 3: at 45 percent it is 45 *
                // 240 / 100 = 108 pixels.
                g.setClip(0, 285, barWidth, 3);
                
                game.loadingImages[3].draw(g, 240, 287, 24);
                g.setClip(0, 0, 240, 320);
                
                if (((GameUtil.frameCount >> 1) % 2) == 0) {
                    game.loadingImages[4].draw(g, barWidth, 284, 36);
                } else {
                    game.loadingImages[5].draw(g, barWidth, 284, 36);
                }
                
                game.loadingImages[1].draw(g, 195, 291, 24);
                
                for (int i = 0; i < dotCount; i++) {
                    game.loadingImages[2].draw(g, 205 + i * 13, 311, 24);
                }
                
                // 显示加载提示信息
                g.setColor(0xFFFFFF);
                game.drawLines(g, game.loadingLines, 20, 320, 18);
                
                // Only reached with loadStep 2 when the loader finished during this frame;
                // otherwise step 2 runs on the next frame.
                if (GameUtil.loadStep == 2 && consumeKeyAndClear(GameCanvas.keyFire)) {
                    enterState(game.nextState);
                }
                
                break;
                
                // 加载完毕
            case 2:
                game.loadingLines 	= null;
                game.loadingImages	= null;
                
                // On the title screen, music starts only when loading into state 2.
                if (GameUtil.soundOn && GameUtil.music != null
                    && (this != game.titleScreen
                    || game.nextState == 2)) {
                    // 播放背景音乐
                    GameUtil.music.play(true);
                }
                
                enterState(game.nextState);
                
                break;
        }
    }
    
    /**
     * A press bit is cleared so it counts once, but a held bit stays set and returns true on every
     * call; keyCode 4 tests bit 1 << 4 = 16 in each mask.
     */
    public final boolean  consumeKey(byte keyCode)
    {
        if ((game.keysPressed >>> keyCode & 1) == 1) {
            game.keysPressed &= ~(1 << keyCode);
            GameUtil.lastInput = keyCode;
            return true;
        } else if ((game.keysHeld >>> keyCode & 1) == 1) {
            GameUtil.lastInput = keyCode;
            return true;
        }
        
        return false;
    }
    
    /**
     * Counts only fresh presses, and a match wipes all pending presses so no other key fires this
     * frame.
     */
    public final boolean  consumeKeyAndClear(byte keyCode)
    {
        if ((game.keysPressed >>> keyCode & 1) == 1) {
            game.keysPressed &= ~(1 << keyCode);
            game.keysPressed = 0;
            GameUtil.lastInput = keyCode;
            return true;
        }
        return false;
    }
    
    /**
     * Codes are tried in array order and the first pressed or held one wins; a press clears only
     * its own bit.
     */
    public final boolean  consumeKeys(byte keyCodes[])
    {
        for (int i = 0; i < keyCodes.length; i++) {
            if ((game.keysPressed >>> keyCodes[i] & 1) == 1) {
                game.keysPressed &= ~(1 << keyCodes[i]);
                GameUtil.lastInput = keyCodes[i];
                return true;
            }
            
            if ((game.keysHeld >>> keyCodes[i] & 1) == 1) {
                GameUtil.lastInput = keyCodes[i];
                return true;
            }
        }
        return false;
    }
    
    /**
     * Presses only: the first match in array order clears every pending press, and nothing is
     * checked when no key is pressed.
     */
    public final boolean  consumeKeysAndClear(byte keyCodes[])
    {
        if (game.keysPressed != 0) {
            for (int i = 0; i < keyCodes.length; i++)
                if ((game.keysPressed >>> keyCodes[i] & 1) == 1) {
                game.keysPressed &= ~(1 << keyCodes[i]);
                game.keysPressed = 0;
                GameUtil.lastInput = keyCodes[i];
                return true;
            }
        }
        return false;
    }
    
    public final void  clearInput()
    {
        game.keysPressed = 0;
        game.keysHeld = game.keysPressed;
    }
}
