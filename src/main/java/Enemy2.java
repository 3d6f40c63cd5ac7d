/*
 * Drives one enemy per frame. Position and speed are fixed-point values (pixels << 7) that are
 * tested against GameUtil.tileMapB, a grid of 24-pixel tiles. update() calls a MobBrain routine
 * chosen by type, aiMode and recoilTimer, then runs updateVerticalMotion(), which uses
 * accelerate() and resolveCollision() for gravity, ceilings, landings and slopes. tryMove, patrol
 * and canAdvanceAhead do the same job for sideways steps. Death goes from action -1 (finish the
 * animation, then grant rewards or rewrite tiles) to -2, after which update() returns false at
 * once. setAction and setState turn a requested action into animation and airborne flags; type 99
 * first maps the request through GameUtil.levelTable.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 敌人实体：负责 AI 调度、绘制、血条以及与地形图块的碰撞。
 * 坐标与速度均为定点数（像素左移 7 位）。
 */
public final class Enemy2 extends Actor {

    /*====================================BASIC ATTRIBUTES========================================*/
    public String       name                        = null;   // 显示用名称
    public byte[]       spriteData                  = null;
    public byte[]       tileData                    = null;
    public byte[][]     tileRows                    = null;

    public byte         walkDirection;
    public byte         pathStep;

    public int          hitboxWidth, hitboxHeight;            // 碰撞体半宽 / 半高（像素）
    public int          gravity;                              // 每帧加到 velY 上的重力
    /**
     * Stored in whole pixels. For type 39, resolveCollision(3) lowers it by damageTable[3][0] on
     * each landing, so each bounce is weaker. updateVerticalMotion restores it from baseJumpPower
     * when the bouncing stops.
     */
    public int          jumpPower;                            // 起跳速度（像素）
    public int          baseJumpPower;                        // 落地后恢复的起跳速度
    /**
     * paintHealthBar decrements this once per painted frame. The icon shows while it is 6 to 9,
     * and at 0 it returns to 10.
     */
    public int          healthBarTimer              = 10;     // 血条显示倒计时

    /**
     * Cleared by paintHealthBar each time healthBarTimer runs out.
     */
    public boolean      isFlashing                  = false;
    public boolean      isAlerted                   = false;
    public boolean      isFlipped;
    public byte         jumpDelay                   = 0;      // 大于 0 时暂停纵向运动
    /**
     * When action -1 is set, this indexes GameUtil.stageTemplates to pick the template for the
     * death animation.
     */
    public int          deathActionIndex;                     // 死亡时使用的动作表索引

    /**
     * When true, update() uses the flying AI branch and skips updateVerticalMotion. A ground enemy
     * with gravity <= 0 turns this on when it loses its footing.
     */
    public boolean      isFlying;
    /**
     * Set by actions 2, 3, 6 and 8 in setAction and setState. It makes updateVerticalMotion take
     * the rising/falling branch instead of the ground check.
     */
    public boolean      isAirborne                  = false;  // 滞空标志
    /**
     * launch() adds 5 pixels to the take-off speed while this is set. Landing in action 5 or 8,
     * action 28 and most default actions clear it.
     */
    public boolean      isCharging                  = false;
    /**
     * Copied from action at the end of update(). During the next frame's setAction it therefore
     * still holds the previous frame's action, which action 5 and type 99's action 17 logic rely
     * on.
     */
    public byte         lastAction;                           // 上一帧状态

    /**
     * isDefeated() reports true once collisions exceeds this value.
     */
    public int          killScore;
    public int          collisions                  = 0;
    public byte         knockbackSpeed;
    public int          spawnCounter;

    public byte         spawnDelay;
    public int          respawnTimer;

    public byte         behaviorTimer               = 0;
    public byte         colorIndex                  = 0;
    /**
     * Reset to 0 when a grounded action 7 loses its floor and switches to action 6.
     */
    public byte         retreatTimer                = 0;

    /**
     * When set, the next unfrozen ground update moves the enemy once with moveAlongPath and then
     * clears the flag.
     */
    public boolean      isDying                     = false;
    /**
     * setAction clears this for every action except 42.
     */
    public boolean      isStunned                   = false;
    /**
     * Element 0 is set by markHit and cleared by resetHitCount. paint reads it for every
     * non-hazard type other than 90 and 99, so it must be allocated before those are drawn.
     */
    public boolean[]    hitFlags                    = null;
    public int          health;                               // 血量
    public int          maxHealth;                            // 最大血量
    public int          energy;
    public int          maxEnergy;
    public int          level;
    public int          attack;
    public int          critRate;
    public int          defense;
    public int          accuracy;
    public int          dodge;
    public int          weaponIndex;
    public int          luck;
    public int          stunTimer;
    public int          frameCounter;
    public int          idleTimer;

    /**
     * update() picks by sign: 0 runs the type's main AI, a negative value runs
     * MobBrain.stepMonster, and a positive value runs no AI. Positive values count down by one per
     * update, so the AI resumes when this reaches 0.
     */
    public int          recoilTimer                 = 0;
    public byte         facingStep                  = 0;

    public int          homeX;                                // 出生点 X
    /**
     * paint shows the overhead text once consecutiveHits exceeds this. With the default 20, that
     * takes 21 markHit calls without a reset.
     */
    public int          visionRange                 = 20;
    public int          consecutiveHits             = 0;      // 连击计数
    /**
     * The main constructor shifts this by a random amount in -3..3.
     */
    public int          comboCount                  = 0;
    public int[][]      pathTiles                   = null;
    /**
     * Row 3, column 0 is the jumpPower lost per landing for type 39.
     */
    public short[][]    damageTable                 = null;
    public boolean      carryingPlayer                      = false;

    public byte[]       animFrames;
    /**
     * Chooses the ground AI for types other than 39: 0 engageOrChase, 1 waitThenChase, 2 retreat.
     * Other values run no AI.
     */
    public byte         aiMode                      = 0;
    public byte         pursuitTimer;
    /**
     * Random start value from the constructor, copied into pursuitTimer.
     */
    public byte         pursuitTime;
    public byte         cooldownTimer;                        // 动作冷却计时器

    public byte         blinkPhase                  = 0;      // 闪烁相位

    /**
     * The main constructor takes pixel coordinates and converts them to fixed-point. It assigns
     * type, level, facing and extra before GameStats.initCharacter, so that call sees them.
     */
    public Enemy2(int x, int y, short type, byte facing, boolean flipped, int extra, int level) {
        isFlipped = flipped;

        this.extra = extra;
        this.type = type;
        this.posX = GameUtil.toFixed(x);  // 像素转定点
        // Patrol leash anchor in fixed-point. patrol() compares posX - homeX against ±60 << 7,
        // i.e. ±60 pixels.
        homeX = posX;
        this.posY = GameUtil.toFixed(y);

        this.facing = facing;
        this.level = level;

        GameStats.initCharacter(this);

        // Static hazards skip the opening action and the AI randomisation, so they keep whatever
        // action initialisation gave them.
        if (!GameUtil.isStaticHazard(this)) {
            setAction((byte) 1);
            comboCount += GameUtil.randomRange(-3, 3);
            // Seeds lastAction so the first frame's setAction compares against the opening action
            // rather than the default 0.
            lastAction = action;
            pursuitTime = (byte) GameUtil.randomRange(10, 50);
            pursuitTimer = pursuitTime;

            // On stage 76, every non-hazard except type 34 starts with the waitThenChase ground
            // AI.
            if (GameUtil.stageType == 76 && this.type != 34) {
                aiMode = 1;
            }
        }

        name = GameUtil.getItemName(this.type);

        if (this.type == 93) {
            setTransform((byte) 0);
        }
    }

    /**
     * Builds a type 99 actor. No name is set, and paintHealthBar never draws a name for type 99.
     * Its actions are mapped through GameUtil.levelTable by setAction and setState.
     */
    public Enemy2(int x, int y) {
        animFrames = new byte[] { 0, 0 };
        posX = GameUtil.toFixed(x);
        posY = GameUtil.toFixed(y);
        type = 99;
        GameStats.initCharacter(this);
    }

    /**
     * Builds an actor of the given type at a pixel position, with stats and a name but no facing,
     * level or opening action.
     */
    public Enemy2(int x, int y, short type) {
        animFrames = new byte[] { 0, 0 };
        posX = GameUtil.toFixed(x);
        posY = GameUtil.toFixed(y);
        this.type = type;
        GameStats.initCharacter(this);
        name = GameUtil.getItemName(this.type);
    }

    // =====================================================================
    // 渲染方法
    // =====================================================================
    public final void paint(Graphics g) {
        // Screen position derived from the fixed-point world position. Both branches below draw
        // relative to it.
        int screenX = getScreenX();
        int screenY = getScreenY();

        // Dying actors and static hazards draw only their own sprite, with no ground effect
        // underneath.
        if (action == -1 || GameUtil.isStaticHazard(this)) {
            draw(g, screenX, screenY);

            // Type 35 draws a fixed line of text at screen position (120, 60) for as long as the
            // player's sprite overlaps it.
            if (type == 35 && collidesWithSprite(0, GameUtil.player, 0)) {
                GameUtil.drawOutlinedString(g, "\u593a\u53d6\u7ad6\u952f\u9f20\u6b66\u5668\u7834\u574f\u5899\u58c1", 120, 60, 17, 16777215, 144872);
            }
            return;
        }

        // The floor height under the actor. It places effectUnitC on the ground even while the
        // actor is in the air.
        int footY = MobBrain.findFloorBelow(posX, posY, this);

        // Types 20, 24, 90, 91 and 93 use animation 1 of the shared ground effect, and every other
        // type uses animation 0. Because the effect unit is shared, it is reconfigured for every
        // actor painted.
        switch (type) {
            case 20: case 24: case 90: case 91: case 93:
                GameUtil.effectUnitC.setAction(1);
                break;
            default:
                GameUtil.effectUnitC.setAction(0);
                break;
        }
        GameUtil.effectUnitC.setTransform(facing);
        // Offset by GameUtil.mode and shakeOffset so the ground effect follows the screen-shake
        // offset.
        GameUtil.effectUnitC.draw(g, screenX, footY + GameUtil.mode + GameUtil.shakeOffset);

        switch (type) {
            case 90:
                draw(g, screenX, screenY);
                // Type 90 also draws two more shared effect units, 35 pixels to each side and 40
                // pixels above its position.
                GameUtil.effectUnitA.draw(g, screenX + 35, screenY - 40);
                GameUtil.effectUnitB.draw(g, screenX - 35, screenY - 40);
                break;
            case 99:
                draw(g, screenX, screenY);
                break;
            default:
                // Text over the actor's head appears only while hitFlags[0] is set and the hit
                // count has passed visionRange.
                if (hitFlags[0] && consecutiveHits > visionRange) {
                    GameUtil.drawOutlinedString(g, "\u9119\u89c6\u6bd4\u6211\u8dd1\u7684\u5feb\u7684", screenX, screenY - 43, 17, 16777215, 144872);
                }
                draw(g, screenX, screenY);
                break;
        }
    }

    // =====================================================================
    // 血条渲染
    // =====================================================================
    public final void paintHealthBar(Graphics g) {
        g.setColor(255, 0, 0);

        int barWidth;
        int barHeightOffset;
        switch (type) {
            case 99:
                barWidth = 22;
                barHeightOffset = 35;
                // The colour chosen here overrides the red set just above. Type 99 gets a red bar,
                // all others yellow.
                g.setColor(0xff0000);
                break;
            default:
                barWidth = 30;
                barHeightOffset = 40;
                g.setColor(0xffff00);
                break;
        }

        // The fill is proportional to health, using integer division. For example barWidth 30,
        // health 45 and maxHealth 60 gives 30*45/60 = 22 pixels. maxHealth must be nonzero.
        int fillWidth = barWidth * health / maxHealth;
        // Centres the bar horizontally on the actor: half the width goes to each side of screenX.
        int barX = getScreenX() - (barWidth >> 1);

        // 填充当前血量
        g.fillRect(barX, getScreenY() - barHeightOffset, fillWidth, 5);
        // 边框
        g.setColor(0);
        g.drawRect(barX, getScreenY() - barHeightOffset, barWidth, 5);

        if (type != 99) {
            g.setColor(0x006633);
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the name sits directly on top of
            // the bar, starting at its left edge.
            g.drawString(name, barX, getScreenY() - barHeightOffset - 1, 36);
        }

        // Shows the icon only while the timer is between 6 and 9, i.e. for four painted frames of
        // each ten-frame cycle.
        if (healthBarTimer > 5 && healthBarTimer < 10) {
            paintIcon(g, 2, facing, blinkPhase);
        }

        // blinkPhase cycles 0,1,2,3 and feeds the icon frame. It is forced back to 0 whenever the
        // timer is below 6, so each icon burst starts from frame 0.
        blinkPhase++;
        if (blinkPhase > 3 || healthBarTimer < 6) {
            blinkPhase = 0;
        }

        // 倒计时，到 0 时重置并结束闪烁
        healthBarTimer--;
        // The timer only advances when this bar is painted. When it runs out it restarts at 10 and
        // clears isFlashing.
        if (healthBarTimer <= 0) {
            healthBarTimer = 10;
            isFlashing = false;
        }
    }

    /**
     * Draws one frame of shared effect unit 0 at the top-right corner of the hitbox, in the given
     * direction.
     */
    private void paintIcon(Graphics g, int iconIndex, byte direction, int animFrame) {
        GameUtil.effectUnits[0].setAction(iconIndex);
        GameUtil.effectUnits[0].setTransform(direction);
        GameUtil.effectUnits[0].setFrame(animFrame);
        GameUtil.effectUnits[0].draw(g, getScreenX() + hitboxWidth, getScreenY() - hitboxHeight);
    }

    // =====================================================================
    // 每帧更新。返回 true 表示实体仍需保留
    // =====================================================================
    public final boolean update() {
        // -2 is the finished state. Returning false at once gives no further AI, timers or
        // physics.
        if (action == -2) return false;
        // Action -1 plays the death animation. Rewards and tile changes happen only on the frame
        // advanceFrame reports true, and the state then moves to -2 so they run once.
        if (action == -1) {
            if (advanceFrame()) {
                if (!GameUtil.isStaticHazard(this)) {
                    // Town stages give no kill count, experience or drops.
                    if (!GameUtil.isTownStage()) {
                        GameUtil.bagScreen.script.countKill(type);
                        // Experience is weaponIndex times GameUtil.baseSpeed.
                        GameUtil.addExp(weaponIndex * GameUtil.baseSpeed);
                        // Drop group for ordinary enemies, taken from the current stage code.
                        int slotIndex = GameUtil.getGroupFromCode(GameUtil.stageType);

                        switch (type) {
                            case 91:
                                // Type 91 spawns object 50 with data 151 at the player's pixel
                                // position only when slot 0 of pet page 2 is empty. Type 92 below
                                // does the same with page 1 and data 150.
                                if (GameUtil.bagScreen.petGrid.pages[2].items[0] == null) {
                                    GameUtil.spawnObject(GameUtil.player.posX >> 7, GameUtil.player.posY >> 7, (short)50, new int[]{151});
                                }
                                switch (GameUtil.stageType) {
                                    // On stages 15, 29 and 43 a type 91 kill drops group 7, 9 or
                                    // 11. It also opens dialog 1, 3 or 5 if the matching quest has
                                    // status 3.
                                    case 15:  GameUtil.spawnDropsAt(7, posX, posY); if(QuestScript.quests[1].status == 3) GameUtil.spawnDialogTrigger(1); break;
                                    case 29:  GameUtil.spawnDropsAt(9, posX, posY); if(QuestScript.quests[3].status == 3) GameUtil.spawnDialogTrigger(3); break;
                                    case 43: GameUtil.spawnDropsAt(11, posX, posY); if(QuestScript.quests[5].status == 3) GameUtil.spawnDialogTrigger(5); break;
                                }
                                break;

                            case 92:
                                if (GameUtil.bagScreen.petGrid.pages[1].items[0] == null) {
                                    GameUtil.spawnObject(GameUtil.player.posX >> 7, GameUtil.player.posY >> 7, (short)50, new int[]{150});
                                }
                                switch (GameUtil.stageType) {
                                    case 8:
                                        GameUtil.spawnDropsAt(6, posX, posY);
                                        if (QuestScript.quests[0].status == 3) {
                                            // Setting busy together with a script program from
                                            // ScriptRunner.findScript hands control to the script
                                            // runner for that stage's quest scene.
                                            GameUtil.busy = true;
                                            GameUtil.scriptRunner.program = ScriptRunner.findScript(8, 94);
                                        }
                                        break;
                                    case 22:
                                        GameUtil.spawnDropsAt(8, posX, posY);
                                        if (QuestScript.quests[2].status == 3) {
                                            GameUtil.busy = true;
                                            GameUtil.scriptRunner.program = ScriptRunner.findScript(22, 95);
                                        }
                                        break;
                                    case 36:
                                        GameUtil.spawnDropsAt(10, posX, posY);
                                        if (QuestScript.quests[4].status == 3) {
                                            GameUtil.busy = true;
                                            GameUtil.scriptRunner.program = ScriptRunner.findScript(36, 96);
                                        }
                                        break;
                                }
                                break;

                            default:
                                GameUtil.spawnDropsAt(slotIndex, posX, posY);
                                break;
                        }
                    }
                    setAction((byte) -2);
                } else {
                    // 将实体所在位置附近的图块改为 30
                    switch (type) {
                        case 35: {
                            // Tile coordinates are the pixel position divided by the 24-pixel tile
                            // size.
                            int row = (posY >> 7) / 24;
                            int col = (posX >> 7) / 24;
                            // Type 35 covers the 2-wide by 3-tall block above the actor's tile and
                            // to its left. This needs row >= 3 and col >= 1.
                            GameUtil.tileMapB[row - 1][col] = 30;
                            GameUtil.tileMapB[row - 1][col - 1] = 30;
                            GameUtil.tileMapB[row - 2][col] = 30;
                            GameUtil.tileMapB[row - 2][col - 1] = 30;
                            GameUtil.tileMapB[row - 3][col] = 30;
                            GameUtil.tileMapB[row - 3][col - 1] = 30;
                            break;
                        }

                        case 36: {
                            int row = (posY >> 7) / 24;
                            int col = (posX >> 7) / 24;
                            // Type 36 covers a 2-wide by 4-tall block, from one row below to two
                            // rows above, starting at the actor's column.
                            GameUtil.tileMapB[row + 1][col] = 30;
                            GameUtil.tileMapB[row][col] = 30;
                            GameUtil.tileMapB[row + 1][col + 1] = 30;
                            GameUtil.tileMapB[row][col + 1] = 30;
                            GameUtil.tileMapB[row - 1][col] = 30;
                            GameUtil.tileMapB[row - 1][col + 1] = 30;
                            GameUtil.tileMapB[row - 2][col] = 30;
                            GameUtil.tileMapB[row - 2][col + 1] = 30;
                            break;
                        }

                        case 37: {
                            int row = (posY >> 7) / 24;
                            int col = (posX >> 7) / 24;
                            // Type 37 covers a single column, the three tiles directly above the
                            // actor's tile.
                            GameUtil.tileMapB[row - 1][col] = 30;
                            GameUtil.tileMapB[row - 2][col] = 30;
                            GameUtil.tileMapB[row - 3][col] = 30;
                            break;
                        }
                    }
                    setAction((byte) -2);
                }
            }
            // Every frame spent in action -1 returns false, the same result as an actor outside
            // the extended view.
            return false;
        }

        // While freezeTicks is nonzero, all AI and physics are skipped. The timers below still
        // count down.
        if (GameUtil.freezeTicks == 0) {
            if (isFlying) {
                switch (type) {
                    // These flying types run waitThenChase while recoilTimer is 0 and stepMonster
                    // while it is negative. Flying types never call updateVerticalMotion.
                    case 19: case 22: case 23: case 30:
                        if (recoilTimer == 0) {
                            MobBrain.waitThenChase(this);
                            break;
                        }
                        if (recoilTimer < 0) {
                            MobBrain.stepMonster(this);
                        }
                        break;

                    // Type 40 runs targetCollision every unfrozen frame, whatever recoilTimer
                    // holds.
                    case 40: MobBrain.targetCollision(this); break;

                    case 90: if (recoilTimer == 0) { MobBrain.runBossScript(this); } break;

                    case 91:
                        if (recoilTimer == 0) {
                            MobBrain.runRouteA(this);
                            break;
                        }
                        if (recoilTimer < 0) {
                            // Type 91 keeps running its route while MobBrain.aiState is 12, even
                            // when recoilTimer is negative.
                            if (MobBrain.aiState == 12) {
                                MobBrain.runRouteA(this);
                                break;
                            }
                            MobBrain.stepMonster(this);
                        }
                        break;

                    case 92:
                        if (recoilTimer == 0) {
                            MobBrain.runRouteB(this);
                            break;
                        }
                        if (recoilTimer < 0) {
                            MobBrain.stepMonster(this);
                        }
                        break;

                    case 93: if (recoilTimer == 0) { MobBrain.runRouteC(this); } break;
                }
            } else {
                // Ground actors run AI only when recoilTimer is 0. Type 39 always uses
                // updateMovement instead of the aiMode choice.
                if (recoilTimer == 0) {
                    switch (type) {
                        case 39: MobBrain.updateMovement(this); break;
                        default:
                            switch (aiMode) {
                                case 0: MobBrain.engageOrChase(this); break;
                                case 1: MobBrain.waitThenChase(this); break;
                                case 2: MobBrain.retreat(this); break;
                            }
                            break;
                    }
                } else if (recoilTimer < 0) {
                    MobBrain.stepMonster(this);
                }
                // Gravity and floor checks run on every unfrozen frame, whether or not the AI ran.
                updateVerticalMotion();

                // A pending isDying push is applied once, after vertical motion, and the flag is
                // then cleared.
                if (isDying) { moveAlongPath(); isDying = false; }
            }
        }

        // Recorded after the AI and physics, so the next frame's setAction sees this frame's final
        // action.
        lastAction = action;
        if (jumpDelay > 0) jumpDelay--;
        if (recoilTimer > 0) recoilTimer--;
        if (cooldownTimer > 0) cooldownTimer--;

        GameUtil.reduceCooldown(this);
        // The return value is the negation of GameUtil.isInExtendedView for this actor.
        return !GameUtil.isInExtendedView(this);
    }

    // =====================================================================
    // 远离玩家并向上移动，限制在关卡边界内
    // =====================================================================
    public final void moveAlongPath() {
        // The sign of dx picks the horizontal direction away from the player. When dx is 0 the
        // actor moves left.
        int dx = posX - GameUtil.player.posX;
        // minY keeps the top of the hitbox at or below pixel 24. maxX and leftBound keep the
        // hitbox one pixel inside a 24-pixel margin on the left and inside the map width on the
        // right.
        int minY = GameUtil.toFixed(24) + GameUtil.toFixed(hitboxHeight);
        int step = GameUtil.toFixed(5);
        int maxX = GameUtil.toFixed(GameUtil.mapPixelWidth - hitboxWidth -1);
        int leftBound = GameUtil.toFixed(24 + hitboxWidth+1);

        // Each call moves 5 pixels up and, except for type 99, 5 pixels sideways, clamped to the
        // bounds above.
        if (type != 99) {
            if (dx > 0) {
                posX += step;
                if (posX >= maxX) posX = maxX;
            } else {
                posX -= step;
                if (posX <= leftBound) posX = leftBound;
            }
        }

        posY -= step;
        if (posY < minY) posY = minY;
    }

    /**
     * Sets the hit flag and counts one more consecutive hit toward the visionRange threshold used
     * by paint.
     */
    public final void markHit() {
        hitFlags[0] = true;
        consecutiveHits++;
    }

    public final void resetHitCount() {
        hitFlags[0] = false;
        consecutiveHits = 0;
    }

    /**
     * Switches facing between 0 and 2, then reapplies the current action through setState so the
     * animation is redrawn in the new direction.
     */
    public final void toggleFacing() {
        if (facing == 2) {
            facing = 0; setState(action);
        } else {
            facing = 2; setState(action);
        }
    }

    public final boolean isDefeated() {
        return (collisions > killScore);
    }

    //===========================================================================
    // 纵向运动：velY < 0 上升，velY >= 0 下落；落地后按当前状态切换动作
    // =====================================================================
    public final void updateVerticalMotion() {
        // A nonzero jumpDelay holds the actor in place vertically. update() counts it down by one
        // per frame.
        if (jumpDelay != 0) return;

        if (isAirborne) {
            if (super.velY < 0) {// 上升阶段
                accelerate();
                // The ceiling check runs before posY moves. On a hit, resolveCollision has already
                // placed the head just under the blocking row, so the position is not advanced
                // this frame.
                if (resolveCollision(2)) {// 碰头
                    super.velY = 0;
                    // Actions 6 and 10 keep their animation through the head bump and the switch
                    // to falling. Any other action switches to the falling action 3.
                    if (action != 6 && action != 10) {
                        if (type == 39) setState((byte) 3);
                        else setAction((byte) 3);
                    }
                    return;
                }
                posY += super.velY;
                if (super.velY >= 0) {// 上升结束转为下落
                    if (action != 6 && action != 10) {
                        if (type == 39) setState((byte) 3);
                        else setAction((byte) 3);
                    }
                }
            } else {// 下落阶段
                accelerate();
                // No landing found in this frame's fall, so the actor simply keeps falling by
                // velY.
                if (!resolveCollision(3)) { posY += super.velY; return; }
                // On landing: action 5 stays 5 and becomes grounded, action 6 becomes 7, and
                // action 8 becomes a grounded 5.
                switch (action) {
                    case 5:  isAirborne = false; isCharging = false; break;
                    case 6:  setAction((byte) 7);             break;
                    case 8:  setAction((byte) 5); isAirborne = false; isCharging = false; break;
                    default:
                        if (type == 99) {
                            setAction((byte) 42); break;
                        } else if (type == 39) {
                            // 落地速度足够大时反弹
                            if (GameUtil.toFixed(jumpPower * (super.velY >> 7) / 23) > GameUtil.moveDelay + GameUtil.toFixed(3)) {
                                super.velY = -GameUtil.toFixed(jumpPower);
                                setState((byte) 2);
                            } else {
                                super.velY = 0;
                                if (super.velX > 0) setState((byte) 0);
                                else setState((byte) 1);
                                // The bounce has ended, so the jumpPower worn down by landings is
                                // restored.
                                jumpPower = baseJumpPower;
                            }
                        } else {
                            setAction((byte) 1);           break;
                        }
                }
                // Type 39 keeps the velY set by its bounce decision. Everything else stops
                // vertically on landing.
                if (type != 39) super.velY = 0;
            }
        } else {// 地面阶段：脚下无地面时开始下落
            // resolveCollision(0) snaps the actor onto the floor as a side effect and returns
            // false only when there is no floor under it.
            switch (action) {
                case 4:  if (!resolveCollision(0)) setAction((byte) 8);   break;
                case 5:  if (!resolveCollision(0)) setAction((byte) 8);   break;
                // A grounded action 7 that loses its floor resets retreatTimer and switches to
                // action 6.
                case 7:  if (!resolveCollision(0)) { retreatTimer = 0; setAction((byte) 6); } break;
                default:
                    if (!resolveCollision(0)) {
                        if (type == 99) {
                            // For type 99 leaving the floor, the scroll speed follows velX. It
                            // gains 3 more pixels when the previous action was row entry 0 of
                            // levelTable and frameIndex is past 9 - 4*difficulty, e.g. past frame
                            // 5 at difficulty 1.
                            GameUtil.scrollSpeed = super.velX;
                            if (lastAction == GameUtil.levelTable[GameUtil.difficulty][0]
                                && frameIndex > 9 - (GameUtil.difficulty << 2)) {
                                GameUtil.scrollSpeed += GameUtil.toFixed(3);
                            }
                        }
                        if (type == 39) {
                            setState((byte) 3);
                        } else if (gravity > 0) {
                            setAction((byte) 3);
                        } else {
                            isFlying = true;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * velX is used as a speed magnitude: facing 0 moves right, facing 2 moves left. The step is
     * applied only if tryMove finds the way clear.
     */
    public final void moveHorizontal() {
        if (facing == 0) {
            if (tryMove(super.velX)) posX += super.velX;
        } else {
            if (tryMove(-super.velX)) posX -= super.velX;
        }
    }

    // 前方脚下两格均为 30 时不能前进
    private boolean canAdvanceAhead() {
        boolean canMove = true;
        // Tile row under the feet after one frame of gravity. For example foot pixel 110 with
        // gravity 128 (1 pixel) gives row 111/24 = 4.
        int groundTileRow = ((posY >> 7) + hitboxHeight + (gravity >> 7)) / 24;
        int lookAheadX = super.velX >> 7;
        if (facing == 2) lookAheadX = -lookAheadX;
        // The two columns hold the right and left hitbox edges after one step of velX in the
        // facing direction. Only the leading edge is checked.
        int aheadTileCol1 = ((posX >> 7) + hitboxWidth + lookAheadX) / 24;
        int aheadTileCol2 = ((posX >> 7) - hitboxWidth + lookAheadX) / 24;

        if (facing == 2) {
            // Forward movement stops only when the leading column holds tile 30 in both the ground
            // row and the row below it. Tile 30 is the value destroyed hazards write into the map.
            if (GameUtil.tileMapB[groundTileRow][aheadTileCol2] == 30 && GameUtil.tileMapB[groundTileRow + 1][aheadTileCol2] == 30) {
                canMove = false;
            }
        } else {
            if (GameUtil.tileMapB[groundTileRow][aheadTileCol1] == 30 && GameUtil.tileMapB[groundTileRow + 1][aheadTileCol1] == 30) {
                canMove = false;
            }
        }
        return canMove;
    }

    // 在出生点左右 60 像素内巡逻，受阻时掉头
    public final void patrol() {
        // Distance from the spawn point in fixed-point. 60 << 7 is 60 pixels.
        int distFromHome = posX - homeX;
        int withinLeashRange = 1;

        if (facing == 0) {
            if (distFromHome > 60 << 7) withinLeashRange = 0;
            // tryMove is evaluated first and may snap posX against a wall even when the leash or
            // ledge check then turns the actor around. Patrol moves at half of velX.
            if (tryMove(super.velX) && withinLeashRange != 0 && canAdvanceAhead()) {
                posX += super.velX >> 1;
            } else toggleFacing();
        } else {
            if (distFromHome < -60 << 7) withinLeashRange = 0;
            if (tryMove(-super.velX) && withinLeashRange != 0 && canAdvanceAhead()) {
                posX -= super.velX >> 1;
            } else toggleFacing();
        }
    }

    // =====================================================================
    // 重力加速，限制下落速度上限
    // =====================================================================
    private void accelerate() {
        // Action 28 caps the fall speed at 3 pixels per frame.
        if (action == 28) {
            if (super.velY < GameUtil.toFixed(3)) {
                super.velY += gravity;
                if (super.velY > GameUtil.toFixed(3)) super.velY = GameUtil.toFixed(3);
            }
            return;
        }
        // The normal cap is 23 pixels, just under one tile. This keeps one frame's fall within a
        // single tile, so landingRow in resolveCollision(3) is never more than one row below
        // footRow.
        if (super.velY < GameUtil.toFixed(23)) {
            super.velY += gravity;
            if (super.velY > GameUtil.toFixed(23)) super.velY = GameUtil.toFixed(23);
        }
    }

    // =====================================================================
    // 横向移动检测：前方有阻挡图块（38、40 或大于 34）时贴墙并返回 false
    // =====================================================================
    public final boolean tryMove(int step) {
        // Row of the feet and column of the hitbox centre, used for the slope exception below.
        int bottomRow = ((posY >> 7) + hitboxHeight) / 24;
        int centerCol = (posX >> 7) / 24;
        if (step > 0) {
            // Column the right edge would enter after the step. Every row from head to feet is
            // checked in that column.
            int aheadCol = ((posX >> 7) + hitboxWidth + (step >> 7)) / 24;
            int row = ((posY >> 7) - hitboxHeight) / 24;
            while (row <= bottomRow) {
                // Tiles of 34 or less let the actor through. Any higher value blocks, which
                // includes 38 and 40.
                if (GameUtil.tileMapB[row][aheadCol] != 38
                    && GameUtil.tileMapB[row][aheadCol] != 40
                    && GameUtil.tileMapB[row][aheadCol] <= 34) {
                    row++;
                    continue;
                }
                // 站在斜坡上可以继续前进
                if (GameUtil.tileMapB[bottomRow][centerCol] == 33) {
                    return true;
                }
                // Shifting has the lowest precedence, so the whole pixel sum is converted. For
                // example aheadCol 5 and hitboxWidth 8 gives 111 pixels, putting the right edge at
                // 119, one pixel before the blocking tile at 120.
                posX = aheadCol * 24 - hitboxWidth - 1 << 7;
                if (type == 39) {
                    // Type 39 loses half its speed and turns back to face left when it meets a
                    // wall.
                    super.velX >>= 1;
                    facing = 2;
                }
                return false;
            }
        } else {
            int aheadCol = ((posX >> 7) - hitboxWidth + (step >> 7)) / 24;
            int row = ((posY >> 7) - hitboxHeight) / 24;
            while (row <= bottomRow) {
                if (GameUtil.tileMapB[row][aheadCol] != 38
                    && GameUtil.tileMapB[row][aheadCol] != 40
                    && GameUtil.tileMapB[row][aheadCol] <= 34) {
                    row++;
                    continue;
                }
                // Walking left, the matching slope exception is tile 34 under the centre.
                if (GameUtil.tileMapB[bottomRow][centerCol] == 34) {
                    return true;
                }
                // Puts the left edge on the first pixel right of the blocking tile. For example
                // aheadCol 3 and hitboxWidth 8 gives 104 pixels, so the left edge is at 96.
                posX = (aheadCol + 1) * 24 + hitboxWidth << 7;
                if (type == 39) {
                    super.velX >>= 1;
                    facing = 0;
                }
                return false;
            }
        }
        return true;
    }

    // =====================================================================
    // 纵向碰撞：0/1/17 地面检测，2 头顶检测，3 落地检测
    // 图块 33、34 为斜坡，大于 32 为实心
    // =====================================================================
    private boolean resolveCollision(int direction) {
        switch (direction) {
            case 0: case 1: case 17: {
                // belowRow is the row holding the pixel 23 below the feet. For example feet at 95
                // give footRow 3 and belowRow 4, while feet at 96 give 4 for both.
                int belowRow = ((posY >> 7) + hitboxHeight + 23) / 24;
                int footRow = ((posY >> 7) + hitboxHeight) / 24;
                int rightCol = ((posX >> 7) + hitboxWidth) / 24;
                int leftCol = ((posX >> 7) - hitboxWidth) / 24;
                int centerCol = (posX >> 7) / 24;

                // Feet inside a tile above 34 with a slope tile directly above: the actor is
                // lifted one whole tile, and the rows are recomputed using moveDelay instead of
                // 23.
                if (GameUtil.tileMapB[footRow][centerCol] > 34) {
                    if (GameUtil.tileMapB[footRow-1][centerCol] == 33 || GameUtil.tileMapB[footRow-1][centerCol] == 34) {
                        posY -= GameUtil.toFixed(24);
                        belowRow = ((posY >> 7) + hitboxHeight + (GameUtil.moveDelay >> 7)) / 24;
                        footRow = ((posY >> 7) + hitboxHeight) / 24;
                    } else if (GameUtil.tileMapB[footRow][centerCol-1] == 33 || GameUtil.tileMapB[footRow][centerCol+1] == 34) {
                        if (GameUtil.tileMapB[footRow-1][centerCol] < 32) {
                            posY = GameUtil.toFixed(footRow * 24 - hitboxHeight - 1);
                            belowRow = ((posY >> 7) + hitboxHeight + (GameUtil.moveDelay >> 7)) / 24;
                            footRow = ((posY >> 7) + hitboxHeight) / 24;
                        }
                    }
                }

                // 脚下两侧都不是地面
                if (GameUtil.tileMapB[belowRow][leftCol] <= 32 && GameUtil.tileMapB[belowRow][rightCol] <= 32
                    && GameUtil.tileMapB[belowRow][leftCol] != 32 && GameUtil.tileMapB[belowRow][rightCol] != 32) {
                    break;
                }

                // Slope tiles under the centre (33 or 34, at the foot or below row) set the height
                // from getTileOffset. The two edge cases cover a slope under only one corner.
                if      (GameUtil.tileMapB[footRow][centerCol] == 33)  posY = GameUtil.toFixed(footRow  * 24 - hitboxHeight + getTileOffset(0));
                else if (GameUtil.tileMapB[belowRow][centerCol] == 33) posY = GameUtil.toFixed(belowRow * 24 - hitboxHeight + getTileOffset(0));
                else if (GameUtil.tileMapB[footRow][centerCol] == 34)  posY = GameUtil.toFixed(footRow  * 24 - hitboxHeight + getTileOffset(1));
                else if (GameUtil.tileMapB[belowRow][centerCol] == 34) posY = GameUtil.toFixed(belowRow * 24 - hitboxHeight + getTileOffset(1));
                else if (GameUtil.tileMapB[belowRow][leftCol] < 32 && GameUtil.tileMapB[belowRow][rightCol] == 33)
                         posY = GameUtil.toFixed(belowRow * 24 - hitboxHeight + getTileOffset(2));
                else if (GameUtil.tileMapB[belowRow][rightCol] < 32 && GameUtil.tileMapB[belowRow][leftCol] == 34)
                         posY = GameUtil.toFixed(belowRow * 24 - hitboxHeight + getTileOffset(3));
                else {
                    // Flat floor puts the feet one pixel above belowRow. Tile 35 under the centre
                    // or trailing edge switches to action 5. Tiles 36 and 37 nudge by -9 and +9.
                    // Types 39 and 96 ignore all of these.
                    posY = GameUtil.toFixed(belowRow * 24 - hitboxHeight - 1);
                    if (type != 39 && type != 96) {
                        if (GameUtil.tileMapB[belowRow][centerCol] == 35
                            || (facing == 2 && GameUtil.tileMapB[belowRow][rightCol] == 35)
                            || (facing == 0 && GameUtil.tileMapB[belowRow][leftCol] == 35)) {
                            if (action != 5 && action != 6 && action != 7) setAction((byte) 5);
                        } else if (GameUtil.tileMapB[belowRow][rightCol] == 36 || GameUtil.tileMapB[belowRow][leftCol] == 36) {
                            MobBrain.nudgeRandom(-9, this);
                        } else if (GameUtil.tileMapB[belowRow][rightCol] == 37 || GameUtil.tileMapB[belowRow][leftCol] == 37) {
                            MobBrain.nudgeRandom(9, this);
                        }
                    }
                }
                return true;
            }

            case 2: { // 碰头检测（上升阶段）
                int footRow = ((posY >> 7) + hitboxHeight) / 24;
                int centerCol = (posX >> 7) / 24;
                // The same one-tile lift as the ground check when the feet are inside a solid tile
                // under a slope.
                if (GameUtil.tileMapB[footRow][centerCol] > 34
                    && (GameUtil.tileMapB[footRow-1][centerCol] == 33 || GameUtil.tileMapB[footRow-1][centerCol] == 34)) {
                    posY -= GameUtil.toFixed(24);
                }

                // Rise distance in whole pixels this frame. An exact multiple of 24 is reduced by
                // one, e.g. 24 becomes 23.
                int ceilExtra = GameUtil.absolute(super.velY >> 7);
                if (ceilExtra % 24 == 0) --ceilExtra;

                int rightCol = ((posX >> 7) + hitboxWidth) / 24;
                int leftCol = ((posX >> 7) - hitboxWidth) / 24;

                // 按格向上扫描本帧经过的区域
                for (int ceilScan = 0; ceilScan <= ceilExtra; ceilScan += 24) {
                    int headRow;
                    if (ceilScan + 24 > ceilExtra) {
                        headRow = ((posY >> 7) - hitboxHeight - ceilExtra) / 24;
                    } else {
                        headRow = ((posY >> 7) - hitboxHeight - (ceilScan + 24)) / 24;
                    }
                    // For ceilings only tiles above 32 block, unlike the floor checks where 32
                    // also counts.
                    if (GameUtil.tileMapB[headRow][leftCol] > 32 || GameUtil.tileMapB[headRow][rightCol] > 32) {
                        // Places the top of the hitbox exactly on the lower edge of the blocking
                        // row.
                        posY = GameUtil.toFixed((headRow + 1) * 24 + hitboxHeight);
                        return true;
                    }
                }
                break;
            }

            case 3: { // 落地检测（下落阶段）
                // Stays 1 for slope landings and becomes 0 for flat ones. For type 39 it decides
                // whether landing speed is turned into sideways speed.
                int onSlope = 1;
                int footRow = ((posY >> 7) + hitboxHeight) / 24;
                int fallExtra = GameUtil.absolute(super.velY >> 7);
                int landingRow = ((posY >> 7) + hitboxHeight + fallExtra) / 24;
                int centerCol = (posX >> 7) / 24;

                // Same lift or snap as the ground check when the feet start inside a solid tile.
                if (GameUtil.tileMapB[footRow][centerCol] > 34) {
                    if (GameUtil.tileMapB[footRow-1][centerCol] != 33 && GameUtil.tileMapB[footRow-1][centerCol] != 34) {
                        if ((GameUtil.tileMapB[footRow][centerCol-1] == 33 || GameUtil.tileMapB[footRow][centerCol+1] == 34)
                            && GameUtil.tileMapB[footRow-1][centerCol] < 32) {
                            posY = GameUtil.toFixed(footRow * 24 - hitboxHeight - 1);
                            footRow = ((posY >> 7) + hitboxHeight) / 24;
                            landingRow = ((posY >> 7) + hitboxHeight + fallExtra) / 24;
                        }
                    } else {
                        posY -= GameUtil.toFixed(24);
                        footRow = ((posY >> 7) + hitboxHeight) / 24;
                        landingRow = ((posY >> 7) + hitboxHeight + fallExtra) / 24;
                    }
                }

                // If the feet stay in the same row and no slope is involved, nothing is landed on
                // this frame. Flat landings are therefore only found on the frame the feet cross a
                // row boundary.
                if (footRow == landingRow
                    && GameUtil.tileMapB[footRow][centerCol] != 33 && GameUtil.tileMapB[footRow][centerCol] != 34
                    && GameUtil.tileMapB[landingRow][centerCol] != 33 && GameUtil.tileMapB[landingRow][centerCol] != 34) {
                    return false;
                }

                int colR = ((posX >> 7) + hitboxWidth) / 24;
                int colL = ((posX >> 7) - hitboxWidth) / 24;
                byte tileL = GameUtil.tileMapB[landingRow][colL];
                byte tileR = GameUtil.tileMapB[landingRow][colR];
                // Both corners of the landing row below 32 means empty air, so the actor keeps
                // falling.
                if (tileL <= 32 && tileR <= 32 && tileL != 32 && tileR != 32) break;

                if (GameUtil.tileMapB[footRow][centerCol] == 33) {
                    // A slope lands only if its surface lies within this frame's fall. Otherwise
                    // the actor keeps falling and reaches it on a later frame.
                    if (getTileOffset(0) + (footRow - 1) * 24 > (posY >> 7) + hitboxHeight + fallExtra) return false;
                    posY = GameUtil.toFixed(footRow * 24 - hitboxHeight + getTileOffset(0));
                } else if (GameUtil.tileMapB[landingRow][centerCol] == 33) {
                    if (getTileOffset(2) + footRow * 24 > (posY >> 7) + hitboxHeight + fallExtra) return false;
                    posY = GameUtil.toFixed(footRow * 24 - hitboxHeight + getTileOffset(2));
                } else if (GameUtil.tileMapB[footRow][centerCol] == 34) {
                    if (getTileOffset(1) + (footRow - 1) * 24 > (posY >> 7) + hitboxHeight + fallExtra) return false;
                    posY = GameUtil.toFixed(footRow * 24 - hitboxHeight + getTileOffset(1));
                } else if (GameUtil.tileMapB[landingRow][centerCol] == 34) {
                    if (getTileOffset(3) + footRow * 24 > (posY >> 7) + hitboxHeight + fallExtra) return false;
                    posY = GameUtil.toFixed(footRow * 24 - hitboxHeight + getTileOffset(3));
                } else {
                    // A landing row where one corner is open and the other is a slope, or where
                    // slopes continue at both rows, is left to the slope cases on later frames.
                    if (GameUtil.tileMapB[landingRow][colL] < 32 && GameUtil.tileMapB[landingRow][colR] == 33
                        || GameUtil.tileMapB[landingRow][colL] == 33 && GameUtil.tileMapB[footRow][colR] == 33) {
                        return false;
                    }
                    if (GameUtil.tileMapB[landingRow][colR] < 32 && GameUtil.tileMapB[landingRow][colL] == 34
                        || GameUtil.tileMapB[landingRow][colR] == 34 && GameUtil.tileMapB[footRow][colL] == 34) {
                        return false;
                    }
                    onSlope = 0;
                    posY = GameUtil.toFixed(landingRow * 24 - hitboxHeight - 1);
                    // Landing flat on or beside tile 35 starts action 5, unless the actor is type
                    // 39 or 96 or is already in action 5, 6 or 7.
                    if (type != 39 && type != 96
                        && (GameUtil.tileMapB[landingRow][centerCol] == 35
                            || facing == 2 && GameUtil.tileMapB[footRow][colR] == 35
                            || facing == 0 && GameUtil.tileMapB[footRow][colL] == 35)
                        && action != 5 && action != 6 && action != 7) {
                        setAction((byte) 5);
                    }
                }

                if (type == 39) {
                    if (onSlope != 0) {
                        // For example jumpPower 12 at a fall speed of 23 pixels gives toFixed(12)
                        // >> 3 = 192, i.e. 1.5 pixels added to velX.
                        super.velX += GameUtil.toFixed(jumpPower * (super.velY >> 7) / 23) >> 3;
                    }
                    jumpPower -= damageTable[3][0];
                }
                return true;
            }

            default:
                break;
        }
        return false;
    }

    // 斜坡上按 X 在格内的位置计算高度偏移，结果避开 24 的整数倍
    public final int getTileOffset(int dir) {
        int offset = 0;
        switch (dir) {
            // For a pixel x of 50 (50 % 24 = 2), dir 0 gives 21, dir 1 gives 2, dir 2 gives 45 and
            // dir 3 gives 26. Dirs 2 and 3 reach one tile further down.
            case 0: offset = 23 - (posX >> 7) % 24; break;
            case 1: offset = (posX >> 7) % 24;      break;
            case 2: offset = 23 - (posX >> 7) % 24 + 24; break;
            case 3: offset = (posX >> 7) % 24 + 24;      break;
        }
        // An offset of 0 becomes 1, and 24 becomes 23, so the result never lands on a tile
        // boundary.
        if (offset % 24 == 0) {
            if (offset != 0) --offset;
            else ++offset;
        }
        return offset;
    }

    /**
     * Starts a jump at jumpPower pixels, or 5 pixels more while charging. setAction(2) marks the
     * actor airborne.
     */
    public final void launch() {
        if (isCharging) super.velY = -GameUtil.toFixed(jumpPower + 5);
        else            super.velY = -GameUtil.toFixed(jumpPower);
        setAction((byte) 2);
    }

    // =====================================================================
    // 切换状态并播放对应动画；type 99 通过难度动作表映射
    // =====================================================================
    public final void setAction(byte act) {
        // Restarts frame timing for the new action.
        frameTimer = 0;

        // For type 99 the argument is a column of levelTable for the current difficulty, not the
        // action itself.
        if (type == 99) this.action = GameUtil.levelTable[GameUtil.difficulty][act];
        else            this.action = act;

        if (this.action != 42) isStunned = false;

        switch (this.action) {
            case -2: break;
            // The int literals call Actor's setAction(int) overload, not this method. Hazards
            // 35-37 play animation 1. Others play animation 0 and switch template by
            // deathActionIndex.
            case -1:
                switch (type) {
                    case 35: case 36: case 37:
                        setAction(1); break;
                    default:
                        setAction(0);
                        setTemplate(GameUtil.stageTemplates[deathActionIndex]);
                        break;
                }
                break;

            case 2: case 3: case 6: case 8:
                isAirborne = true; applyAction(); break;

            case 4: case 10: case 18:
                applyAction(); break;

            case 5:
                // Repeating action 5 from the previous frame goes through forceAction; otherwise
                // the normal path is used.
                if (lastAction == 5) applyActionNow(); else applyAction(); break;

            case 21: case 22: case 23:
                // Actions 21-23 also set GameUtil.unlockedFlags[0].
                GameUtil.unlockedFlags[0] = true; applyAction(); break;

            case 28:
                // Action 28 starts at zero vertical speed, so accelerate's 3-pixel cap governs the
                // descent from rest.
                isCharging = false; super.velY = 0; applyAction(); break;

            default:
                // Every action not listed above counts as grounded and not charging.
                isAirborne = false; isCharging = false;
                applyAction(); break;
        }

        // Type 99 leaving action 17 turns off dashing. When the previous frame was 17,
        // defaultSlots[3] is copied from defaultSlots[4].
        if (type == 99 && this.action != 17) {
            GameUtil.dashing = false;
            if (lastAction == 17) GameUtil.defaultSlots[3] = GameUtil.defaultSlots[4];
        }
    }

    /**
     * Plays the current action through Actor's setAction(int) and applies the facing transform.
     */
    private void applyAction() {
        setAction((int) action);
        setTransform(facing);
    }

    /**
     * Same as applyAction, but through forceAction.
     */
    private void applyActionNow() {
        forceAction(action);
        setTransform(facing);
    }

    /**
     * Unlike setAction, this does not reset frameTimer or touch isStunned and isCharging. It plays
     * animation only for actions 0-3, 6, 8 and 9; other values just change the action field.
     */
    public final void setState(byte state) {
        if (type == 99) this.action = GameUtil.levelTable[GameUtil.difficulty][state];
        else this.action = state;

        switch (this.action) {
            case 0: case 1:
                isAirborne = false;
                applyActionNow();
                break;

            case 2: case 3: case 6: case 8:
                isAirborne = true;
                applyActionNow();
                break;

            case 9:
                applyActionNow();
                break;

            default: break;
        }

        // Type 91 forces any non-negative action, so for actions 0-3, 6, 8 and 9 forceAction runs
        // twice.
        if (type == 91 && this.action >= 0) applyActionNow();
    }
}
