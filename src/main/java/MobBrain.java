/**
 * Drives the per-frame behaviour of game units: ground and flying monsters reacting to hits, the
 * petEffect sprite that trails a unit and fires, a unit that rides a track of tiles, pickups and
 * trigger areas, three looping scripted routes, and a boss flanked by two cursor sprites. Each
 * public routine takes one unit, reads its action or a static step counter, then moves it,
 * advances its animation, spawns projectiles through GameUtil and picks its next action. The
 * static fields hold state shared by every unit that runs the same routine, such as the pet phase,
 * the route step numbers and the boss waypoints, so it persists between frames and is not kept per
 * unit. Positions are scaled: the code shifts them right by 7 to compare them with unscaled map
 * values and 24-unit tiles, and builds scaled values with GameUtil.toFixed. The movement helpers
 * share one pattern: normalise the offset to a target with an integer square root, and snap onto
 * the target rather than overshoot it.
 */
public final class MobBrain {

    /**
     * Per-frame step the petEffect sprite moves toward its goal; updatePet keeps it between
     * toFixed(3) and toFixed(23), lowering it while the sprite is inside the box around the player
     * and raising it outside.
     */
    public static int petSpeed = GameUtil.toFixed(2);
    /**
     * Frames spent in the current pet phase; updatePet increments it before using it and resets it
     * to 0 on every phase change, so the first frame of a phase sees 1.
     */
    public static int phaseTimer = 0;
    /**
     * Pet firing phase read by updatePet: -1 is a short burst that ends in 2, 2 is steady fire
     * that ends in 5, and 5 or any other value fires nothing.
     */
    public static int phase = 2;
    /**
     * Number of frames phase 2 lasts; updatePet rewrites it every frame from actionMode (220, 166
     * or 190) and keeps the previous value for any other mode.
     */
    public static int phaseLimit = 1;
    /**
     * Latch set when checkSpawnRange starts a script; while it is true, every later
     * checkSpawnRange call returns at once.
     */
    public static boolean targetSpotted = false;
    /**
     * Teleport chain state for runScript action 23, created on its frame 0 and set to null when
     * the action ends: [0] index into visibleIndices, [1] hops made, [2] hop limit of 10, [3]
     * starting facing, [4] and [5] starting position. moveTowardPoint also reads [4] as the speed
     * of type 99 units, so it must be non-null whenever such a unit moves.
     */
    public static int[] scriptState;
    /**
     * Current step of runRouteA, also used as the damageTable row that holds that step's target
     * point and timers.
     */
    public static byte aiState = 0;
    /**
     * Read only by moveTowardPoint, as the speed of type 91 units.
     */
    public static byte wanderRange = 0;
    /**
     * Scratch buffer for projectile origins in the route scripts; some steps overwrite its two
     * slots in place, others replace it with the array getAnchorPoint returns.
     */
    public static int[] scratchPos = {0, 0};
    /**
     * Current step of runRouteB and its damageTable row.
     */
    public static byte patrolState = 0;
    /**
     * Speed of type 92 units in moveTowardPoint.
     */
    public static byte fireRange = 0;
    /**
     * Current step of runRouteC and its damageTable row.
     */
    public static byte burstState = 0;
    /**
     * Speed of type 93 units in moveTowardPoint.
     */
    public static byte patrolRange = 0;
    /**
     * Current step of runBossScript and its damageTable row; applyCursorHits drains energy instead
     * of health while it is 4.
     */
    public static byte bossState = 0;
    /**
     * Speed of type 90 units in moveTowardPoint; runBossScript sets it to 6, 1, 2 and 5 at
     * different steps.
     */
    public static byte bossSpeed = 0;
    /**
     * Boss flag whose meaning depends on the step: in steps 0, 1 and 4 it marks that a waypoint
     * has been chosen, step 3 clears it after picking a side, and step 6 picks a waypoint while it
     * is true and moves while it is false.
     */
    public static boolean alerted = false;
    /**
     * Shared boss scratch value: a random x waypoint in steps 0, 1 and 6, a frame counter in steps
     * 2 and 5, the signed horizontal gap to the player in step 3, and the sub-step number in step
     * 4.
     */
    public static int waitTicks = 0;
    /**
     * Unscaled x the boss steers toward in the roaming steps 2 and 5; outside the arena it is
     * mirrored or jittered instead of aimed at the player.
     */
    public static int targetX = 0;
    /**
     * Unscaled y counterpart of targetX, chosen by the same roaming logic.
     */
    public static int targetY = 0;

    public MobBrain() {
    }

    /**
     * Moves a monster through the actions that follow a hit until it can return to action 1: 1 and
     * 4 to 8 on the ground, and every action of a flyer. reactToHit sets actions 5 and 8, and
     * dispatchAi and runScript pass actions 4 to 8 here. Each branch does one frame of work and
     * returns or breaks, so the caller must call it again every frame.
     */
    public static void stepMonster(Enemy2 mob) {
        // Flyers never reach the ground switch below, because every path of this branch returns.
        if (mob.isFlying) {
            switch (mob.action) {
                case 1:
                    // A negative recoilTimer keeps the frames playing; otherwise the flyer stays
                    // on its current frame for this frame.
                    if (mob.recoilTimer < 0)
                        mob.nextFrame();
                    return;

                // Sweep between two fixed x limits: the unit heads for the limit on the far side
                // from the focus unit. moveToward snaps exactly onto a limit, which is what lets
                // the equality tests below fire.
                case 13:
                    boolean goRight = false;
                    int leftEdge = GameUtil.toFixed(36);
                    int rightEdge = GameUtil.toFixed(GameUtil.mapPixelWidth - 12);
                    if (mob.posX > GameUtil.focusUnit.posX)
                        goRight = true;
                    // Touching a limit loads frameTimer with plus or minus 35, which forces 35
                    // frames of travel back the other way whatever the focus unit does; at
                    // leftEdge, for example, the timer counts from 35 down to 0 while goRight
                    // stays true.
                    if (mob.posX == leftEdge) {
                        goRight = true;
                        mob.frameTimer = 35;
                    }
                    if (mob.posX == rightEdge) {
                        goRight = false;
                        mob.frameTimer = -35;
                    }
                    if (mob.frameTimer > 0) {
                        goRight = true;
                        mob.frameTimer--;
                    }
                    if (mob.frameTimer < 0) {
                        goRight = false;
                        mob.frameTimer++;
                    }
                    if (goRight) {
                        // Facing 2 is the mirrored facing that nudgeX and adjustAngle treat as
                        // leftward, so a unit heading right while facing 2 is turned, and its
                        // sprite transform refreshed, before it moves.
                        if (mob.facing == 2) {
                            mob.toggleFacing();
                            mob.setTransform(mob.facing);
                        }
                        moveToward(rightEdge, mob.posY, mob);
                    } else {
                        if (mob.facing == 0) {
                            mob.toggleFacing();
                            mob.setTransform(mob.facing);
                        }
                        moveToward(leftEdge, mob.posY, mob);
                    }
                    mob.nextFrame();
                    return;

                default:
                    // Any remaining knockback slide is applied first; type 30 also sinks by
                    // toFixed(1) a frame while its y is below the focus unit's.
                    driftTowardGoal(mob);
                    if (mob.type == 30 && mob.posY < GameUtil.focusUnit.posY)
                        mob.posY += GameUtil.toFixed(1);
                    // While isDefeated holds, the flyer stays in this action and only animates.
                    if (mob.isDefeated()) {
                        mob.nextFrame();
                        return;
                    }
                    // Leftover knockback is cleared before leaving, so driftTowardGoal does not
                    // keep sliding the unit in its next action.
                    if (mob.knockbackSpeed != 0)
                        mob.knockbackSpeed = 0;
                    // Types 23 and 19 go to the sweep action 13, every other flyer back to action
                    // 1.
                    if (mob.type == 23 || mob.type == 19)
                        mob.setAction((byte) 13);
                    else
                        mob.setAction((byte) 1);
                    return;
            }
        }
        switch (mob.action) {
            case 1:
                // Ground action 1 only animates while recoilTimer is negative; otherwise nothing
                // happens here and the method leaves through the break.
                if (mob.recoilTimer < 0) {
                    mob.nextFrame();
                    return;
                }
                break;

            case 4:
                // Action 4 is a timed horizontal slide. The animation advances every frame, and
                // once behaviorTimer has run out the unit switches to 8 if airborne or 5 if
                // grounded, without moving that frame.
                mob.nextFrame();
                if (mob.behaviorTimer <= 0) {
                    if (mob.isAirborne)
                        mob.setAction((byte) 8);
                    else
                        mob.setAction((byte) 5);
                    return;
                }
                mob.behaviorTimer--;
                // The slide step shrinks as dropChance grows: dropChance 20 gives toFixed(3) a
                // frame and 23 gives no movement. The sign of knockbackSpeed picks the direction,
                // and tryMove can cancel the whole step.
                int step = GameUtil.toFixed(23 - mob.dropChance);
                if (mob.knockbackSpeed < 0) {
                    if (mob.tryMove(-step))
                        mob.posX -= step;
                    return;
                }
                if (mob.tryMove(step))
                    mob.posX += step;
                return;

            case 5:
                // Action 5 first applies knockback, then checks whether the unit stands on tile
                // code 35; type 96 skips the check and leaves through the break without animating.
                driftTowardGoal(mob);
                if (mob.type != 96) {
                    // Row is the ceiling of (unscaled y + hitboxHeight) / 24, the tile row at the
                    // feet: for y 100 and height 20 it is (100 + 20 + 23) / 24 = 5. The columns
                    // come from the centre and from each side of the hitbox. None of the indices
                    // are bounds checked, so the unit must be inside the map.
                    int row = (((mob.posY >> 7) + mob.hitboxHeight) + 23) / 24;
                    int col = (mob.posX >> 7) / 24;
                    int leftCol = ((mob.posX >> 7) - mob.hitboxWidth) / 24;
                    int rightCol = ((mob.posX >> 7) + mob.hitboxWidth) / 24;
                    // The unit settles only when neither the centre column nor the side column
                    // picked by facing (the right side when facing is 2, the left side when it is
                    // 0) holds code 35. Otherwise the else branch nudges it along its facing and
                    // it stays in action 5.
                    if (GameUtil.tileMapB[row][col] != 35 && (mob.facing != 2 || GameUtil.tileMapB[row][rightCol] != 35) && (mob.facing != 0 || GameUtil.tileMapB[row][leftCol] != 35)) {
                        if (mob.isDefeated()) {
                            mob.nextFrame();
                            return;
                        }
                        if (mob.knockbackSpeed != 0)
                            mob.knockbackSpeed = 0;
                        if (mob.jumpDelay != 0)
                            mob.jumpDelay = 0;
                        // homeX records where the unit came to rest, the same way retreat resets
                        // it.
                        mob.homeX = mob.posX;
                        mob.setAction((byte) 1);
                        return;
                    } else {
                        nudgeX(GameUtil.toFixed(12) >> 7, mob);
                        mob.nextFrame();
                        return;
                    }
                }
                break;

            case 6:
                driftTowardGoal(mob);
                mob.nextFrame();
                return;

            case 7:
                // Action 7 runs in three stages driven by retreatTimer, which counts up every
                // frame. Below 8 the unit drifts and loops frames 0 to 1; above facingStep it
                // plays to the end of the animation and returns to action 1; in between it holds
                // frame 2. With facingStep 20, timer values 0 to 7 drift, 8 to 20 hold, and from
                // 21 the animation plays out.
                if (mob.retreatTimer < 8) {
                    driftTowardGoal(mob);
                    mob.advanceFrameLimit(0, 1);
                } else if (mob.retreatTimer > mob.facingStep) {
                    if (mob.advanceFrame()) {
                        if (mob.knockbackSpeed != 0)
                            mob.knockbackSpeed = 0;
                        if (mob.jumpDelay != 0)
                            mob.jumpDelay = 0;
                        // retreatTimer is reset so the next action 7 starts again from its first
                        // stage.
                        mob.setAction((byte) 1);
                        mob.retreatTimer = 0;
                        mob.homeX = mob.posX;
                        if (mob.knockbackSpeed != 0)
                            mob.knockbackSpeed = 0;
                    }
                } else {
                    mob.advanceFrameLimit(2, 2);
                }
                mob.retreatTimer++;
                return;

            case 8:
                // Action 8 drifts while isDefeated holds, then hands over to action 3.
                driftTowardGoal(mob);
                if (mob.isDefeated()) {
                    mob.nextFrame();
                    return;
                }
                mob.setAction((byte) 3);
                return;
        }
    }

    /**
     * Moves the petEffect sprite toward a point 40 to one side of mob and 35 above it, turns the
     * sprite toward the player, then fires according to phase and actionMode. The side follows the
     * player's facing. Shots start at the sprite's position but pass mob as their owner and are
     * aimed with mob.facing.
     */
    public static void updatePet(Enemy2 mob) {
        int goalX = GameUtil.toFixed(40);
        int goalY = GameUtil.toFixed(-35);
        int anchorX = GameUtil.petEffect.posX;
        int anchorY = GameUtil.petEffect.posY;
        // With the player at facing 0, the goal sits 40 to the negative-x side instead.
        if (GameUtil.player.facing == 0)
            goalX = -goalX;
        goalX += mob.posX;
        goalY += mob.posY;
        // Square of side toFixed(260) centred on the player, as origin and size.
        int[] box = {
                GameUtil.player.posX - GameUtil.toFixed(130), GameUtil.player.posY - GameUtil.toFixed(130), GameUtil.toFixed(260), GameUtil.toFixed(260)
        };
        // slow down near the player, speed up when far away
        if (GameUtil.petEffect.collidesWithBox(0, box[0], box[1], box[2], box[3], true)) {
            // Inside the box the speed is first capped at toFixed(8), then drops by toFixed(1) a
            // frame until it reaches toFixed(3); outside it climbs by toFixed(1) a frame up to
            // toFixed(23). Arriving at 15 in toFixed units gives 8, 7, 6, 5, 4 and 3 on successive
            // frames.
            if (MobBrain.petSpeed > GameUtil.toFixed(8))
                MobBrain.petSpeed = GameUtil.toFixed(8);
            if (MobBrain.petSpeed > GameUtil.toFixed(3))
                MobBrain.petSpeed -= GameUtil.toFixed(1);
        } else if (MobBrain.petSpeed < GameUtil.toFixed(23))
            MobBrain.petSpeed += GameUtil.toFixed(1);
        // Each axis steps by petSpeed and snaps onto the goal instead of passing it; anchorX and
        // anchorY hold the position from before this frame's move.
        if (anchorX > goalX) {
            if (GameUtil.petEffect.posX - MobBrain.petSpeed < goalX)
                GameUtil.petEffect.posX = goalX;
            else
                GameUtil.petEffect.posX -= MobBrain.petSpeed;
        } else if (anchorX < goalX)
            if (GameUtil.petEffect.posX + MobBrain.petSpeed > goalX)
                GameUtil.petEffect.posX = goalX;
            else
                GameUtil.petEffect.posX += MobBrain.petSpeed;
        if (anchorY > goalY) {
            if (anchorY - MobBrain.petSpeed < goalY)
                GameUtil.petEffect.posY = goalY;
            else
                GameUtil.petEffect.posY -= MobBrain.petSpeed;
        } else if (anchorY < goalY)
            if (anchorY + MobBrain.petSpeed > goalY)
                GameUtil.petEffect.posY = goalY;
            else
                GameUtil.petEffect.posY += MobBrain.petSpeed;
        // The sprite turns to face the player and takes the mirrored transform when it is on the
        // larger-x side.
        if (GameUtil.petEffect.posX > GameUtil.player.posX) {
            GameUtil.petEffect.setTransform((byte) 2);
        } else {
            GameUtil.petEffect.setTransform((byte) 0);
        }
        GameUtil.petEffect.nextFrame();
        int shotX = GameUtil.petEffect.posX;
        int shotY = GameUtil.petEffect.posY;
        // Phase machine: -1 fires a burst and then goes to 2, 2 fires steadily for phaseLimit
        // frames and then goes to 5, and 5 returns at once. Each change resets phaseTimer and sets
        // the sprite's action to the phase's base number plus actionMode.
        switch (MobBrain.phase) {
            default:
                break;

            case -1:
                MobBrain.phaseTimer++;
                // Burst length and pattern depend on actionMode. An unknown mode leaves
                // burstLength at 0, so the burst ends on its first frame, when the timer reaches
                // 1.
                int burstLength = 0;
                switch (GameUtil.actionMode) {
                    case 0:
                        burstLength = 30;
                        // Mode 0 fires a column of three shots, 20 apart vertically, every third
                        // frame, on timer values 2, 5, 8 and so on.
                        if (MobBrain.phaseTimer % 3 == 2) {
                            GameUtil.addProjectile(shotX, shotY - GameUtil.toFixed(20), (byte) 59, GameUtil.toFixed(15), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                            GameUtil.addProjectile(shotX, shotY, (byte) 59, GameUtil.toFixed(15), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                            GameUtil.addProjectile(shotX, shotY + GameUtil.toFixed(20), (byte) 59, GameUtil.toFixed(15), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                        }
                        break;

                    case 1:
                        burstLength = 33;
                        // Mode 1 fires one slow shot each frame, randomly within 24 degrees either
                        // side of straight ahead; mode 2 fires one shot each frame in any
                        // direction.
                        GameUtil.addProjectile(shotX, shotY, (byte) 61, GameUtil.toFixed(1), adjustAngle(mob.facing, GameUtil.randomRange(-24, 24)), mob.facing, 0, mob);
                        break;

                    case 2:
                        burstLength = 22;
                        GameUtil.addProjectile(shotX, shotY, (byte) 57, GameUtil.toFixed(8), adjustAngle(mob.facing, GameUtil.randomRange(0, 359)), mob.facing, 0, mob);
                        break;
                }
                // The timer is incremented before this test, so mode 0 runs timer values 1 to 31,
                // 31 frames in all, and fires ten volleys of three at 2, 5, up to 29.
                if (MobBrain.phaseTimer > burstLength) {
                    MobBrain.phase = 2;
                    MobBrain.phaseTimer = 0;
                    GameUtil.petEffect.setAction(2 + GameUtil.actionMode);
                }
                break;

            case 2:
                MobBrain.phaseTimer++;
                switch (GameUtil.actionMode) {
                    case 0:
                        // Mode 0 fires at remainders 15, 18 and 21 of 22, three single shots every
                        // 22 frames; mode 1 fires every tenth frame; mode 2 fires a three-way
                        // spread at -36, 0 and 36 degrees every sixteenth frame.
                        MobBrain.phaseLimit = 220;
                        if (MobBrain.phaseTimer % 22 == 21) {
                            GameUtil.addProjectile(shotX, shotY, (byte) 59, GameUtil.toFixed(8), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                        }
                        if (MobBrain.phaseTimer % 22 == 18) {
                            GameUtil.addProjectile(shotX, shotY, (byte) 59, GameUtil.toFixed(8), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                        }
                        if (MobBrain.phaseTimer % 22 == 15) {
                            GameUtil.addProjectile(shotX, shotY, (byte) 59, GameUtil.toFixed(8), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                        }
                        break;

                    case 1:
                        MobBrain.phaseLimit = 166;
                        if (MobBrain.phaseTimer % 10 == 9) {
                            GameUtil.addProjectile(shotX, shotY, (byte) 60, GameUtil.toFixed(6), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                        }
                        break;

                    case 2:
                        MobBrain.phaseLimit = 190;
                        if (MobBrain.phaseTimer % 16 == 15) {
                            GameUtil.addProjectile(shotX, shotY, (byte) 56, GameUtil.toFixed(12), adjustAngle(mob.facing, -36), mob.facing, 0, mob);
                            GameUtil.addProjectile(shotX, shotY, (byte) 56, GameUtil.toFixed(12), adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                            GameUtil.addProjectile(shotX, shotY, (byte) 56, GameUtil.toFixed(12), adjustAngle(mob.facing, 36), mob.facing, 0, mob);
                        }
                        break;
                }
                // Phase 2 ends on the first frame the timer exceeds the limit: in mode 1 that is
                // timer value 167.
                if (MobBrain.phaseTimer > MobBrain.phaseLimit) {
                    MobBrain.phase = 5;
                    MobBrain.phaseTimer = 0;
                    GameUtil.petEffect.setAction(5 + GameUtil.actionMode);
                    return;
                }
                break;

            case 5:
                return;
        }
    }

    /**
     * Lets mob carry the player. On overlap, if mob is not already carrying, the player is in
     * action 3 and pushTargetBack places it, the player gets zero vertical speed and action 29.
     * Losing overlap clears the latch. The tile walk below runs every frame, with or without a
     * player.
     */
    public static void targetCollision(Enemy2 mob) {
        if (GameUtil.player != null)
            if (GameUtil.player.action != -1) {
                int[] ownBox = mob.getCollisionRect(0, true, true);
                int[] playerBox = GameUtil.player.getCollisionRect(0, true, true);
                if (AnimatedSprite.overlapsBoxes(ownBox, playerBox)) {
                    // The tests run left to right, so pushTargetBack moves the player only when no
                    // carry is in progress and the player is in action 3.
                    if (!mob.carryingPlayer && GameUtil.player.action == 3 && pushTargetBack(mob)) {
                        mob.carryingPlayer = true;
                        GameUtil.player.velY = 0;
                        GameUtil.player.setAction((byte) 29);
                    }
                } else {
                    // With the latch cleared, moveAlongTiles stops pinning the player to this
                    // unit.
                    mob.carryingPlayer = false;
                }
            }
        moveAlongTiles(mob);
    }

    /**
     * Tests whether the player's next vertical position, minus its scaled hitboxHeight, lies past
     * mob.posY. If so, it sets the player so that posY minus that height equals mob.posY exactly
     * and returns true; otherwise the player is left untouched and it returns false.
     */
    private static boolean pushTargetBack(Enemy2 mob) {
        if (GameUtil.player.posY + GameUtil.player.velY - GameUtil.toFixed(GameUtil.player.hitboxHeight) > mob.posY) {
            GameUtil.player.posY = mob.posY + GameUtil.toFixed(GameUtil.player.hitboxHeight);
            return true;
        }
        return false;
    }

    /**
     * Adds amount straight to one axis; unlike nudgeX it ignores facing and tryMove.
     */
    private static void shiftPosition(int amount, Enemy2 mob, boolean vertical) {
        if (vertical) {
            mob.posY += amount;
            return;
        } else {
            mob.posX += amount;
            return;
        }
    }

    // Walks along tiles of type 31; comboCount holds the walking direction (1 right, 2 down, 3 left, 4 up).
    private static void moveAlongTiles(Enemy2 mob) {
        // Tile holding the unit's centre, plus flags for which of its four neighbours are track
        // tiles. Neighbours one row and one column away are read without bounds checks, so the
        // track must not touch the map border.
        int col = (mob.posX >> 7) / 24;
        int row = (mob.posY >> 7) / 24;
        boolean up = false;
        boolean right = false;
        boolean down = false;
        boolean left = false;
        if (GameUtil.tileMapB[row - 1][col] == 31)
            up = true;
        if (GameUtil.tileMapB[row][col + 1] == 31)
            right = true;
        if (GameUtil.tileMapB[row + 1][col] == 31)
            down = true;
        if (GameUtil.tileMapB[row][col - 1] == 31)
            left = true;
        // Stopped (direction 0). Off the track, the unit jumps a full tile onto a neighbouring
        // track tile, trying up, right, down and left in that order, and records the moved
        // coordinate in pathTiles as the place where it stopped.
        if (mob.comboCount == 0) {
            if (GameUtil.tileMapB[row][col] != 31) {
                int tile = GameUtil.toFixed(24);
                if (up) {
                    shiftPosition(-tile, mob, true);
                    mob.pathTiles[1][0] = mob.posY;
                } else if (right) {
                    shiftPosition(tile, mob, false);
                    mob.pathTiles[0][0] = mob.posX;
                } else if (down) {
                    shiftPosition(tile, mob, true);
                    mob.pathTiles[1][0] = mob.posY;
                } else if (left) {
                    shiftPosition(-tile, mob, false);
                    mob.pathTiles[0][0] = mob.posX;
                }
            } else {
                // On the track, the unit sets off only from a tile other than the recorded stop
                // tile, or from the stop tile while carrying the player, so after a run ends it
                // waits there for a rider. The direction is picked with the same up, right, down,
                // left priority.
                int lastCol = (mob.pathTiles[0][0] >> 7) / 24;
                int lastRow = (mob.pathTiles[1][0] >> 7) / 24;
                if (col == lastCol && row == lastRow) {
                    if (mob.carryingPlayer) {
                        if (up)
                            mob.comboCount = 4;
                        else if (right)
                            mob.comboCount = 1;
                        else if (down)
                            mob.comboCount = 2;
                        else if (left)
                            mob.comboCount = 3;
                    }
                } else if (up)
                    mob.comboCount = 4;
                else if (right)
                    mob.comboCount = 1;
                else if (down)
                    mob.comboCount = 2;
                else if (left)
                    mob.comboCount = 3;
            }
        } else {
            // While moving, velX is the speed along whichever axis the unit travels, raised by
            // toFixed(1) a frame up to toFixed(23).
            if (mob.velX < GameUtil.toFixed(23)) {
                mob.velX += GameUtil.toFixed(1);
                if (mob.velX > GameUtil.toFixed(23))
                    mob.velX = GameUtil.toFixed(23);
            }
            mob.nextFrame();
        }
        // The unit keeps going while the track continues ahead. At a bend or an end it keeps
        // moving until turnAtWall reports that the next step would pass the tile centre; it then
        // snaps to the centre, takes the new direction (0 at a dead end) and restarts from speed
        // 0. Up is tried before down, and left before right. Heading right into a tile whose track
        // turns up, it moves until it would cross 24 * col + 12, snaps there and switches to 4.
        switch (mob.comboCount) {
            default:
                break;

            case 3:
                if (left)
                    shiftPosition(-mob.velX, mob, false);
                else if (up)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 4;
                        mob.velX = 0;
                    } else {
                        shiftPosition(-mob.velX, mob, false);
                    }
                else if (down)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 2;
                        mob.velX = 0;
                    } else {
                        shiftPosition(-mob.velX, mob, false);
                    }
                else if (turnAtWall(mob.comboCount, mob, row, col)) {
                    mob.comboCount = 0;
                    mob.velX = 0;
                } else {
                    shiftPosition(-mob.velX, mob, false);
                }
                break;

            case 2:
                if (down)
                    shiftPosition(mob.velX, mob, true);
                else if (left)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 3;
                        mob.velX = 0;
                    } else {
                        shiftPosition(mob.velX, mob, true);
                    }
                else if (right)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 1;
                        mob.velX = 0;
                    } else {
                        shiftPosition(mob.velX, mob, true);
                    }
                else if (turnAtWall(mob.comboCount, mob, row, col)) {
                    mob.comboCount = 0;
                    mob.velX = 0;
                } else {
                    shiftPosition(mob.velX, mob, true);
                }
                break;

            case 1:
                if (right)
                    shiftPosition(mob.velX, mob, false);
                else if (up)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 4;
                        mob.velX = 0;
                    } else {
                        shiftPosition(mob.velX, mob, false);
                    }
                else if (down)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 2;
                        mob.velX = 0;
                    } else {
                        shiftPosition(mob.velX, mob, false);
                    }
                else if (turnAtWall(mob.comboCount, mob, row, col)) {
                    mob.comboCount = 0;
                    mob.velX = 0;
                } else {
                    shiftPosition(mob.velX, mob, false);
                }
                break;

            case 4:
                if (up)
                    shiftPosition(-mob.velX, mob, true);
                else if (left)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 3;
                        mob.velX = 0;
                    } else {
                        shiftPosition(-mob.velX, mob, true);
                    }
                else if (right)
                    if (turnAtWall(mob.comboCount, mob, row, col)) {
                        mob.comboCount = 1;
                        mob.velX = 0;
                    } else {
                        shiftPosition(-mob.velX, mob, true);
                    }
                else if (turnAtWall(mob.comboCount, mob, row, col)) {
                    mob.comboCount = 0;
                    mob.velX = 0;
                } else {
                    shiftPosition(-mob.velX, mob, true);
                }
                break;
        }
        // A carried player in action 29 is pinned to the unit every frame, offset by its scaled
        // hitboxHeight; any other player action leaves it free, even while carryingPlayer is set.
        if (mob.carryingPlayer && GameUtil.focusUnit.action == 29) {
            GameUtil.focusUnit.posX = mob.posX;
            GameUtil.focusUnit.posY = mob.posY + GameUtil.toFixed(GameUtil.focusUnit.hitboxHeight);
        }
    }

    /**
     * Returns true when one more step of velX in the given direction would pass the centre of the
     * current tile, and then snaps that coordinate to the centre. For col 5 the centre is 24 * 5 +
     * 12 = 132; moving right with a next unscaled x of 133 snaps to 132. Any other direction
     * returns false.
     */
    private static boolean turnAtWall(int direction, Enemy2 mob, int row, int col) {
        boolean turned = false;
        switch (direction) {
            default:
                break;

            case 1:
                int next = (mob.posX + mob.velX) >> 7;
                int center = 24 * col + 12;
                if (next > center) {
                    mob.posX = GameUtil.toFixed(center);
                    turned = true;
                }
                break;

            case 2:
                next = (mob.posY + mob.velX) >> 7;
                center = 24 * row + 12;
                if (next > center) {
                    mob.posY = GameUtil.toFixed(center);
                    turned = true;
                }
                break;

            case 3:
                next = (mob.posX - mob.velX) >> 7;
                center = 24 * col + 12;
                if (next < center) {
                    mob.posX = GameUtil.toFixed(center);
                    turned = true;
                }
                break;

            case 4:
                next = (mob.posY - mob.velX) >> 7;
                center = 24 * row + 12;
                if (next < center) {
                    mob.posY = GameUtil.toFixed(center);
                    turned = true;
                }
                break;
        }
        return turned;
    }

    /**
     * Handles a trigger object by params[0]. Type 8 opens a dialog named by params[1] as text,
     * removes the object and returns true. Every other type latches pairState while the player
     * overlaps it (the companion for type 4) and returns false.
     */
    public static boolean processItemUse(Enemy entity) {
        boolean used = false;
        if (entity.params[0] == 8) {
            GameUtil.dialogName = entity.params[1] + "";
            GameUtil.dialogPending = true;
            entity.setAction((byte) -2);
            used = true;
        } else if (GameUtil.player != null) {
            // Nothing is tested while the player is in action -1 or a transition is counting down,
            // but the object still animates below.
            if (GameUtil.player.action != -1 && GameUtil.transitionDelay == 0) {
                int[] ownBox = entity.getCollisionRect(0, true, true);
                int[] otherBox;
                // Type 4 reacts only to the companion, and only when the focus unit is type 96 in
                // actionMode 2; otherwise it returns at once and skips the animation step.
                if (entity.params[0] == 4) {
                    if (GameUtil.focusUnit.type == 96 && GameUtil.actionMode == 2)
                        otherBox = GameUtil.companion.getCollisionRect(0, true, true);
                    else
                        return false;
                } else {
                    otherBox = GameUtil.player.getCollisionRect(0, true, true);
                }
                // Overlap raises pairState[0] and stores the trigger type in pairState[1].
                if (AnimatedSprite.overlapsBoxes(ownBox, otherBox)) {
                    entity.triggered = true;
                    GameUtil.pairState[0] = 1;
                    GameUtil.pairState[1] = (byte) entity.params[0];
                } else {
                    entity.triggered = false;
                    // After leaving, pairState[0] is cleared only if no type 18 object is still
                    // triggered. The scan counts non-null objects and stops once it has seen
                    // objectCount of them, without walking the rest of the array.
                    if (GameUtil.pairState[0] == 1) {
                        byte seen = 0;
                        boolean stillHeld = false;
                        for (byte index = 0; index < GameUtil.objects.length; index++) {
                            if (GameUtil.objects[index] != null) {
                                if (GameUtil.objects[index].type == 18 && GameUtil.objects[index].triggered)
                                    stillHeld = true;
                                seen++;
                            }
                            if (seen >= GameUtil.objectCount) {
                                if (!stillHeld)
                                    GameUtil.pairState[0] = 0;
                                break;
                            }
                        }
                    }
                }
            }
            entity.nextFrame();
        }
        return used;
    }

    /**
     * While the living player overlaps it, the object is marked triggered and becomes dialogObjA
     * with talkMode on. Leaving clears only triggered; talkMode and dialogObjA stay as they are.
     * It always returns false.
     */
    public static boolean markReachable(Enemy entity) {
        if (GameUtil.player != null)
            if (GameUtil.player.action != -1) {
                int[] ownBox = entity.getCollisionRect(0, true, true);
                int[] playerBox = GameUtil.player.getCollisionRect(0, true, true);
                if (AnimatedSprite.overlapsBoxes(ownBox, playerBox)) {
                    entity.triggered = true;
                    GameUtil.talkMode = true;
                    GameUtil.dialogObjA = entity;
                } else {
                    entity.triggered = false;
                }
            }
        return false;
    }

    /**
     * When the player first touches the object, rolls every row of its drop table and spawns a
     * pickup (object type 50) for each success, then plays the opening action and removes the
     * object once that action finishes.
     */
    public static void spawnDrops(Enemy entity) {
        if (GameUtil.player != null && GameUtil.player.action != -1 && AnimatedSprite.overlapsBoxes(entity.getCollisionRect(0, true, true), GameUtil.player.getCollisionRect(0, true, true))) {
            // triggered makes the rolls happen only once; later overlapping frames only keep the
            // animation going.
            if (!entity.triggered) {
                int baseX = entity.posX >> 7;
                int baseY = (entity.posY >> 7) + 8;
                int column = 0;
                int line = 0;
                for (int i = 0; i < GameUtil.dropTables[entity.params[0]].length; i++) {
                    // Each row is an item id and a chance; a chance of 2500 succeeds when the roll
                    // in 0 to 9999 is below it, 25 percent of the time.
                    if (GameUtil.randomRange(0, 9999) < GameUtil.dropTables[entity.params[0]][i][1]) {
                        int dropX;
                        if (column % 2 == 0)
                            dropX = baseX + column * 12 + 6;
                        else
                            dropX = baseX - column * 12 - 6;
                        int dropY;
                        if (line % 2 == 1)
                            dropY = baseY - line * 12 - 6;
                        else
                            dropY = baseY + line * 12 + 6;
                        GameUtil.spawnObject(dropX, dropY, (short) 50, new int[]{(short) GameUtil.dropTables[entity.params[0]][i][0]});
                        if (++column > 2) {
                            column = 0;
                            line++;
                        }
                    }
                }
            }
            entity.triggered = true;
            // The switch happens only from the idle action startFrame, so repeated overlap does
            // not restart the opening action.
            if (entity.actionIndex == entity.startFrame)
                entity.setAction(entity.startFrame + 2);
        }
        // This runs whether or not the player overlaps: once in the opening action, the object
        // plays it out and is removed with action -2.
        if (entity.actionIndex == entity.startFrame + 2) {
            if (entity.advanceFrame())
                entity.setAction((byte) -2);
        } else {
            entity.nextFrame();
        }
    }

    /**
     * Picks up an item the player touches. Items 149, 150 and 151 go straight onto pet pages 0, 1
     * and 2; any other item goes into the main grid if it fits. Once taken, the item flies to a
     * fixed screen point and is removed when it arrives.
     */
    public static void collectItem(Enemy entity) {
        if (GameUtil.player != null)
            if (GameUtil.player.action != -1 && AnimatedSprite.overlapsBoxes(entity.getCollisionRect(0, true, true), GameUtil.player.getCollisionRect(0, true, true)) &&
                    !entity.triggered)
                switch (entity.params[0]) {
                    case 149: {
                        GameUtil.bagScreen.petGrid.pages[0].add(new ItemData(entity.params[0]));
                        entity.triggered = true;
                        break;
                    }
                    case 150: {
                        GameUtil.bagScreen.petGrid.pages[1].add(new ItemData(entity.params[0]));
                        entity.triggered = true;
                        break;
                    }
                    case 151: {
                        GameUtil.bagScreen.petGrid.pages[2].add(new ItemData(entity.params[0]));
                        entity.triggered = true;
                        break;
                    }
                    default: {
                        if (GameUtil.bagScreen.mainGrid.add(new ItemData(entity.params[0]))) {
                            entity.triggered = true;
                            GameUtil.bagScreen.script.markOwned(entity.params[0]);
                            break;
                        }
                        // A full main grid leaves the item in place. retryCount counts the frames
                        // spent touching it: the message shows when the count is 1 and the counter
                        // wraps after 15, so the message repeats every 15 frames while the player
                        // stays on the item.
                        if (entity.retryCount == 1)
                            GameUtil.showMessage((byte) 4, 0, 0, 0, "\u80CC\u5305\u5DF2\u6EE1");
                        if (entity.retryCount > 14)
                            entity.retryCount = 0;
                        entity.retryCount++;
                        break;
                    }
                }
        // Once triggered, the item moves at toFixed(15) toward the camera position plus (18, 300);
        // on arrival it shows a pickup message with the item's name and is removed.
        if (entity.triggered && moveItemToward(18 + GameUtil.cameraX, 300 + GameUtil.cameraY, entity)) {
            GameUtil.showMessage((byte) 6, 0, 0, 0, "\u83B7\u5F97 " + GameUtil.getItemName((short) entity.params[0]));
            entity.setAction((byte) -2);
        }
        entity.nextFrame();
        // The item bobs: down on three frames out of every six and up on the other three, so it
        // does not drift over a six-frame cycle.
        if (GameUtil.frameCount % 6 > 2)
            entity.posY += GameUtil.toFixed(1);
        else
            entity.posY -= GameUtil.toFixed(1);
    }

    /**
     * Starts the object's script when the living player enters its area. It returns early while
     * another script is busy, while the script's [0][2] entry is positive, or once targetSpotted
     * has latched.
     */
    public static void checkSpawnRange(Enemy entity) {
        if (GameUtil.busy)
            return;
        if (entity.script[0][2] > 0)
            return;
        if (MobBrain.targetSpotted)
            return;
        if (GameUtil.player == null || GameUtil.player.action == -1)
            return;
        int[] area;
        // Without params, the area is a column toFixed(48) wide from posX, running from
        // toFixed(24) down the full map height. With params it is params[0] tiles wide and
        // params[1] tiles tall, with its bottom row at posY: params {2, 3} give width toFixed(48),
        // height toFixed(72) and a top at posY - toFixed(48).
        if (entity.params == null)
            area = (new int[]{
                    entity.posX, GameUtil.toFixed(24), GameUtil.toFixed(48), GameUtil.toFixed(GameUtil.mapPixelHeight)
            });
        else
            area = (new int[]{
                    entity.posX, entity.posY - GameUtil.toFixed(24 * (entity.params[1] - 1)), GameUtil.toFixed(24 * entity.params[0]), GameUtil.toFixed(24 * entity.params[1])
            });
        int[] playerBox = GameUtil.player.getCollisionRect(0, true, true);
        // Sets targetSpotted and busy, so no other area fires while they are set, and hands this
        // object's script to the runner.
        if (AnimatedSprite.overlapsBoxes(area, playerBox)) {
            MobBrain.targetSpotted = true;
            GameUtil.busy = true;
            GameUtil.scriptRunner.program = entity.script;
        }
    }

    /**
     * When the living player enters the area built from params (the same layout as
     * checkSpawnRange, so params must be set), finds the first type 52 object, spawns unit 39 24
     * units above it, and removes both that object and this one. With no type 52 object present
     * nothing changes, and the test repeats on the next frame.
     */
    public static void destroyOnHit(Enemy entity) {
        if (GameUtil.player == null || GameUtil.player.action == -1)
            return;
        int[] area = {
                entity.posX, entity.posY - GameUtil.toFixed(24 * (entity.params[1] - 1)), GameUtil.toFixed(24 * entity.params[0]), GameUtil.toFixed(24 * entity.params[1])
        };
        int[] playerBox = GameUtil.player.getCollisionRect(0, true, true);
        if (AnimatedSprite.overlapsBoxes(area, playerBox)) {
            byte seen = 0;
            // The scan stops as soon as objectCount non-null objects have been counted.
            for (byte index = 0; index < GameUtil.objects.length; index++) {
                if (GameUtil.objects[index] != null) {
                    if (GameUtil.objects[index].type == 52) {
                        GameUtil.spawnUnitAt(GameUtil.objects[index].posX >> 7, (GameUtil.objects[index].posY >> 7) - 24, (short) 39, (byte) 2, false, true, 1);
                        GameUtil.objects[index].setAction((byte) -2);
                        entity.setAction((byte) -2);
                        return;
                    }
                    seen++;
                }
                if (seen >= GameUtil.objectCount)
                    return;
            }
        }
    }

    /**
     * Scans down the column containing x, starting at the row containing y, for the first tile
     * code above 31, and returns that tile's top as an unscaled screen y (row * 24 - cameraY).
     * Codes 34 and 33 add mob.getTileOffset(1) or getTileOffset(0). It returns 0 when nothing is
     * found, the same value as a floor at screen y 0. For code 32 at row 10 with cameraY 100 the
     * result is 240 - 100 = 140.
     */
    public static int findFloorBelow(int x, int y, Enemy2 mob) {
        int floor = 0;
        int col = (x >> 7) / 24;
        int startRow = (y >> 7) / 24;
        for (int row = startRow; row < GameUtil.mapHeight; row++) {
            if (GameUtil.tileMapB[row][col] <= 31)
                continue;
            if (GameUtil.tileMapB[row][col] == 34)
                floor = 24 * row - GameUtil.cameraY + mob.getTileOffset(1);
            else if (GameUtil.tileMapB[row][col] == 33)
                floor = 24 * row - GameUtil.cameraY + mob.getTileOffset(0);
            else
                floor = 24 * row - GameUtil.cameraY;
            break;
        }

        return floor;
    }

    /**
     * Runs one frame of mob's current action. Actions 0 to 3 only animate and 4 to 8 go to
     * stepMonster; the higher ones are attacks, a dash, a jump and a teleport chain, each of which
     * picks the next action when it ends. The attacks read gear slot 0 and the player's anchor
     * points.
     */
    public static void runScript(Enemy2 mob) {
        // Default recovery time for attacks 9, 11, 12 and 13, replaced by the attackSpeed of gear
        // slot 0 when something is equipped there.
        int delay = 25;
        int step;
        int[] point;
        switch (mob.action) {
            case 0:
                return;

            case 1:
                mob.nextFrame();
                return;

            case 2:
                mob.advanceFrame();
                return;

            case 3:
                mob.nextFrame();
                return;

            case 4:
                stepMonster(mob);
                return;

            case 5:
                stepMonster(mob);
                return;

            case 6:
                stepMonster(mob);
                return;

            case 7:
                stepMonster(mob);
                return;

            case 8:
                stepMonster(mob);
                return;

            case 9:
                if (mob.frameIndex == 2)
                    spawnEffect((byte) 1, mob, true);
                mob.frameTimer++;
                mob.advanceFrame();
                if (GameUtil.bagScreen.getGearItem(0) != null)
                    delay = GameUtil.bagScreen.getGearItem(0).stats.attackSpeed;
                // frameTimer counts frames since the attack began; with the default delay of 25
                // the unit returns to action 1 on the 26th frame, whether or not the animation has
                // finished.
                if (mob.frameTimer > delay) {
                    mob.frameTimer = 0;
                    mob.setAction((byte) 1);
                    return;
                }
                break;

            case 10:
                if (mob.frameIndex == 3)
                    spawnEffect((byte) 6, mob, true);
                if (mob.frameIndex == 4)
                    spawnEffect((byte) 6, mob, true);
                if (mob.advanceFrame())
                    if (mob.velY < 0)
                        mob.setAction((byte) 2);
                    else
                        mob.setAction((byte) 3);
                break;

            case 11:
                // Frames 2 to 5 lunge forward by 20 - 4 * frame, that is 12, 8, 4 and 0; frame 4
                // adds 5 more and spawns the hit box.
                if (mob.frameIndex > 1 && mob.frameIndex < 6)
                    nudgeX(20 - (mob.frameIndex << 2), mob);
                if (mob.frameIndex == 4) {
                    nudgeX(5, mob);
                    spawnEffect((byte) 2, mob, true);
                }
                mob.frameTimer++;
                mob.advanceFrame();
                if (GameUtil.bagScreen.getGearItem(0) != null)
                    delay = GameUtil.bagScreen.getGearItem(0).stats.attackSpeed;
                if (mob.frameTimer > delay) {
                    mob.frameTimer = 0;
                    mob.setAction((byte) 1);
                    return;
                }
                break;

            case 12:
                // Frame 3 lunges 15 and spawns the hit box; with gear in slot 0 it also fires a
                // projectile from 30 ahead (the sign flipped for facing 2) and 21 lower, at -50
                // degrees before mirroring.
                if (mob.frameIndex == 3) {
                    nudgeX(15, mob);
                    spawnEffect((byte) 3, mob, true);
                    if (GameUtil.bagScreen.getGearItem(0) != null) {
                        int offset = GameUtil.toFixed(30);
                        if (mob.facing == 2)
                            offset = -offset;
                        GameUtil.addProjectile(mob.posX + offset, mob.posY + GameUtil.toFixed(21), (byte) 40, GameUtil.toFixed(5), adjustAngle(mob.facing, -50),
                                mob.facing, 0, mob);
                    }
                }
                mob.frameTimer++;
                mob.advanceFrame();
                if (GameUtil.bagScreen.getGearItem(0) != null)
                    delay = GameUtil.bagScreen.getGearItem(0).stats.attackSpeed;
                if (mob.frameTimer > delay) {
                    mob.frameTimer = 0;
                    mob.setAction((byte) 1);
                    return;
                }
                break;

            case 13:
                // Frames 1 to 3 lunge 16, 12 and 8; frame 6 fires four shots from the player's
                // anchor 0 at 0, 90, 180 and 270 degrees, which facing does not mirror.
                if (mob.frameIndex > 0 && mob.frameIndex < 4)
                    nudgeX(20 - (mob.frameIndex << 2), mob);
                if (mob.frameIndex == 6) {
                    spawnEffect((byte) 5, mob, true);
                    point = GameUtil.player.getAnchorPoint(0, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 49, GameUtil.toFixed(12), 0, mob.facing, 0, mob);
                    GameUtil.addProjectile(point[0], point[1], (byte) 49, GameUtil.toFixed(12), 90, mob.facing, 0, mob);
                    GameUtil.addProjectile(point[0], point[1], (byte) 49, GameUtil.toFixed(12), 180, mob.facing, 0, mob);
                    GameUtil.addProjectile(point[0], point[1], (byte) 49, GameUtil.toFixed(12), 270, mob.facing, 0, mob);
                }
                mob.frameTimer++;
                mob.advanceFrame();
                if (GameUtil.bagScreen.getGearItem(0) != null)
                    delay = GameUtil.bagScreen.getGearItem(0).stats.attackSpeed;
                if (mob.frameTimer > delay) {
                    mob.frameTimer = 0;
                    mob.setAction((byte) 1);
                    return;
                }
                break;

            case 17:
                // Dash: each frame moves the unscaled velX plus defaultSlots[0], and slot 0 drops
                // by defaultSlots[2] a frame. When the sum falls to 5 or below, the dash ends:
                // action 43, slot 3 refilled from slot 4, dashing off, slot 0 restored from slot
                // 1. With slot 0 at 20, slot 2 at 3 and no velX, the moves are 20, 17, 14, 11, 8
                // and 5.
                step = mob.velX >> 7;
                nudgeX(step + GameUtil.defaultSlots[0], mob);
                if (GameUtil.defaultSlots[0] + step > 5) {
                    mob.nextFrame();
                    GameUtil.defaultSlots[0] -= GameUtil.defaultSlots[2];
                } else {
                    mob.setAction((byte) 43);
                    GameUtil.defaultSlots[3] = GameUtil.defaultSlots[4];
                    GameUtil.dashing = false;
                    GameUtil.defaultSlots[0] = GameUtil.defaultSlots[1];
                }
                break;

            case 18:
                // The jump launches only when the windup animation ends, using the current
                // jumpPower as upward speed; updateMovement regrows jumpPower toward
                // baseJumpPower.
                if (mob.advanceFrame()) {
                    mob.velY = -GameUtil.toFixed(mob.jumpPower);
                    mob.setAction((byte) 2);
                }
                break;

            case 20:
                // Frames 3 to 7 each fire one shot from the next player anchor, 0 to 4, fanning
                // from -30 to 30 degrees in steps of 15.
                if (mob.frameIndex == 3) {
                    point = GameUtil.player.getAnchorPoint(0, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 53, 0, adjustAngle(mob.facing, -30), mob.facing, 0, mob);
                }
                if (mob.frameIndex == 4) {
                    point = GameUtil.player.getAnchorPoint(1, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 53, 0, adjustAngle(mob.facing, -15), mob.facing, 0, mob);
                }
                if (mob.frameIndex == 5) {
                    point = GameUtil.player.getAnchorPoint(2, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 53, 0, adjustAngle(mob.facing, 0), mob.facing, 0, mob);
                }
                if (mob.frameIndex == 6) {
                    point = GameUtil.player.getAnchorPoint(3, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 53, 0, adjustAngle(mob.facing, 15), mob.facing, 0, mob);
                }
                if (mob.frameIndex == 7) {
                    point = GameUtil.player.getAnchorPoint(4, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 53, 0, adjustAngle(mob.facing, 30), mob.facing, 0, mob);
                }
                // The follow-up action depends on vertical speed: 1 when it is 0, 2 when negative,
                // 3 when positive.
                if (mob.advanceFrame()) {
                    mob.frameTimer = 0;
                    if (mob.velY == 0)
                        mob.setAction((byte) 1);
                    else if (mob.velY < 0)
                        mob.setAction((byte) 2);
                    else if (mob.velY > 0)
                        mob.setAction((byte) 3);
                }
                break;

            case 21:
                // Frame 11 fires a four-way burst. Frames 12 to 15 then loop with screen shake
                // until frameTimer passes 48, when a jump to frame 16 lets the animation finish.
                // frameTimer is cleared only when the action ends, so the loop length depends on
                // its value on entry.
                if (mob.frameIndex == 11) {
                    point = GameUtil.player.getAnchorPoint(0, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 55, GameUtil.toFixed(6), 0, mob.facing, 0, mob);
                    GameUtil.addProjectile(point[0], point[1], (byte) 55, GameUtil.toFixed(6), 90, mob.facing, 0, mob);
                    GameUtil.addProjectile(point[0], point[1], (byte) 55, GameUtil.toFixed(6), 180, mob.facing, 0, mob);
                    GameUtil.addProjectile(point[0], point[1], (byte) 55, GameUtil.toFixed(6), 270, mob.facing, 0, mob);
                }
                if (mob.frameIndex > 11 && mob.frameIndex < 16) {
                    GameUtil.shake(6);
                    mob.advanceFrameLimit(12, 15);
                    if (mob.frameTimer > 48)
                        mob.frameIndex = 16;
                    mob.frameTimer++;
                } else {
                    if (mob.advanceFrame()) {
                        mob.frameTimer = 0;
                        if (mob.velY == 0)
                            mob.setAction((byte) 1);
                        else if (mob.velY < 0)
                            mob.setAction((byte) 2);
                        else if (mob.velY > 0)
                            mob.setAction((byte) 3);
                    }
                }
                break;

            case 22:
                // Same hold loop as action 21, but frame 11 fires a single stationary shot at
                // angle 0.
                if (mob.frameIndex == 11) {
                    point = GameUtil.player.getAnchorPoint(0, true, true);
                    GameUtil.addProjectile(point[0], point[1], (byte) 54, 0, 0, mob.facing, 0, mob);
                }
                if (mob.frameIndex > 11 && mob.frameIndex < 16) {
                    GameUtil.shake(6);
                    mob.advanceFrameLimit(12, 15);
                    if (mob.frameTimer > 48)
                        mob.frameIndex = 16;
                    mob.frameTimer++;
                } else {
                    if (mob.advanceFrame()) {
                        mob.frameTimer = 0;
                        if (mob.velY == 0)
                            mob.setAction((byte) 1);
                        else if (mob.velY < 0)
                            mob.setAction((byte) 2);
                        else if (mob.velY > 0)
                            mob.setAction((byte) 3);
                    }
                }
                break;

            case 23:
                // Frame 0 stores the start position and facing, with 10 as the hop limit, and
                // builds the sorted list of visible units.
                if (mob.frameIndex == 0) {
                    MobBrain.scriptState = (new int[]{
                            0, 0, 10, mob.facing, mob.posX, mob.posY
                    });
                    GameUtil.collectVisibleUnitsAndSort();
                }
                // The three frames named in tileRows[pathStep] slots 1, 3 and 4 each turn the unit
                // to a random facing and spawn effect 8.
                if (mob.frameIndex == mob.tileRows[mob.pathStep][1] || mob.frameIndex == mob.tileRows[mob.pathStep][3] ||
                        mob.frameIndex == mob.tileRows[mob.pathStep][4]) {
                    if (GameUtil.nextRandomNonNegative() % 2 == 0)
                        mob.facing = 2;
                    else
                        mob.facing = 0;
                    mob.setTransform(mob.facing);
                    spawnEffect((byte) 8, mob, true);
                }
                // Five frames after each of those, and on frame 4, the unit hops onto the next
                // visible unit and rewinds its animation to just before one of the three effect
                // frames, each with a one-in-three chance. After 10 hops, or with no visible
                // units, it goes home instead.
                if (mob.frameIndex == mob.tileRows[mob.pathStep][1] + 5 || mob.frameIndex == mob.tileRows[mob.pathStep][3] + 5 ||
                        mob.frameIndex == mob.tileRows[mob.pathStep][4] + 5 || mob.frameIndex == 4)
                    // teleport through the trail points, then return to the start
                    if (MobBrain.scriptState[1] < MobBrain.scriptState[2] && GameUtil.visibleIndices != null) {
                        int roll = GameUtil.randomRange(0, 99);
                        byte nextFrame;
                        if (roll < 33)
                            nextFrame = mob.tileRows[mob.pathStep][1];
                        else if (roll < 66)
                            nextFrame = mob.tileRows[mob.pathStep][3];
                        else
                            nextFrame = mob.tileRows[mob.pathStep][4];
                        // If the unit at the current index has gone, the list is rebuilt and
                        // indexing restarts at 0; if nothing is visible any more, the unit goes
                        // home at once.
                        if (GameUtil.units[GameUtil.visibleIndices[MobBrain.scriptState[0]]] == null) {
                            GameUtil.collectVisibleUnitsAndSort();
                            MobBrain.scriptState[0] = 0;
                            if (GameUtil.visibleIndices == null) {
                                mob.posX = MobBrain.scriptState[4];
                                mob.posY = MobBrain.scriptState[5];
                                mob.facing = (byte) MobBrain.scriptState[3];
                                mob.setTransform(mob.facing);
                                mob.frameIndex = mob.tileRows[mob.pathStep][2] - 1;
                                StagePlayScreen.centerCamera(GameUtil.player);
                            } else {
                                mob.frameIndex = nextFrame - 1;
                                mob.posX = GameUtil.units[GameUtil.visibleIndices[MobBrain.scriptState[0]]].posX;
                                mob.posY = GameUtil.units[GameUtil.visibleIndices[MobBrain.scriptState[0]]].posY;
                                MobBrain.scriptState[1]++;
                                MobBrain.scriptState[0]++;
                                // The index wraps, so with three visible units the hops visit
                                // indices 0, 1, 2, 0 and so on until 10 hops have been made.
                                if (MobBrain.scriptState[0] >= GameUtil.visibleIndices.length)
                                    MobBrain.scriptState[0] = 0;
                            }
                        } else {
                            mob.frameIndex = nextFrame - 1;
                            mob.posX = GameUtil.units[GameUtil.visibleIndices[MobBrain.scriptState[0]]].posX;
                            mob.posY = GameUtil.units[GameUtil.visibleIndices[MobBrain.scriptState[0]]].posY;
                            MobBrain.scriptState[1]++;
                            MobBrain.scriptState[0]++;
                            if (MobBrain.scriptState[0] >= GameUtil.visibleIndices.length)
                                MobBrain.scriptState[0] = 0;
                        }
                    } else {
                        // Going home restores the stored position and facing, moves to the frame
                        // before tileRows slot 2, recentres the camera on the player and records
                        // the focus position; the branch taken above when the list empties does
                        // not record that position.
                        mob.posX = MobBrain.scriptState[4];
                        mob.posY = MobBrain.scriptState[5];
                        mob.facing = (byte) MobBrain.scriptState[3];
                        mob.setTransform(mob.facing);
                        mob.frameIndex = mob.tileRows[mob.pathStep][2] - 1;
                        StagePlayScreen.centerCamera(GameUtil.player);
                        StagePlayScreen.lastFocusX = GameUtil.focusUnit.posX;
                        StagePlayScreen.lastFocusY = GameUtil.focusUnit.posY;
                    }
                // When the animation ends the unit idles and scriptState is released; the next
                // chain builds a fresh one on its frame 0.
                if (mob.advanceFrame()) {
                    mob.setAction((byte) 1);
                    MobBrain.scriptState = null;
                    return;
                }
                break;

            case 42:
                // A combo above roundLimit stuns the unit: the screen shakes and the animation
                // jumps one frame past its normal end, so it runs on to the stun end frame in
                // tileRows slot 1. An unstunned unit stops at slot 0.
                if (GameUtil.comboCount > GameUtil.roundLimit) {
                    mob.isStunned = true;
                    GameUtil.shake(8);
                    mob.frameIndex = mob.tileRows[mob.walkDirection][0] + 1;
                }
                byte lastFrame = mob.tileRows[mob.walkDirection][0];
                if (mob.isStunned)
                    lastFrame = mob.tileRows[mob.walkDirection][1];
                if (mob.advanceFrameTo(lastFrame)) {
                    mob.setAction((byte) 1);
                    mob.isStunned = false;
                    return;
                }
                break;

            case 43:
                // Dash recovery: a forward slide of 3 every frame until the animation ends.
                if (mob.advanceFrame())
                    mob.setAction((byte) 1);
                else
                    nudgeX(3, mob);
                return;

            case 45:
                if (mob.advanceFrame())
                    mob.setAction((byte) 1);
                break;

            case 46:
                if (mob.advanceFrame()) {
                    mob.setAction((byte) 1);
                    return;
                }
                break;
        }
    }

    /**
     * Adds the per-type side effects of attack action 9: forward lunges, hit boxes and shots on
     * fixed frames. It does not advance the animation, except for types 19 and 23, which play to
     * the end, spawn a final hit box and set action -1, which the first test then skips.
     */
    public static void runAttackFrames(Enemy2 mob) {
        if (mob.action == -1)
            return;
        switch (mob.action) {
            default:
                break;

            case 9:
                switch (mob.type) {
                    default:
                        break;

                    case 4:
                        // Type 4 lunges 16 - frame on frames 1 to 15, from 15 down to 1, with hit
                        // boxes on frames 2, 6 and 12.
                        if (mob.frameIndex > 0 && mob.frameIndex < 16) {
                            nudgeX(16 - mob.frameIndex, mob);
                            if (mob.frameIndex == 2)
                                spawnEffect((byte) 1, mob, true);
                            if (mob.frameIndex == 6)
                                spawnEffect((byte) 1, mob, true);
                            if (mob.frameIndex == 12)
                                spawnEffect((byte) 2, mob, true);
                        }
                        break;

                    case 14:
                    case 15:
                        // Types 14 and 15 lunge 11 - frame / 2 on frames 3 to 11, from 10 down to
                        // 6.
                        if (mob.frameIndex > 2 && mob.frameIndex < 12)
                            nudgeX(11 - (mob.frameIndex >> 1), mob);
                        if (mob.frameIndex == 3 || mob.frameIndex == 6)
                            spawnEffect((byte) 1, mob, true);
                        if (mob.frameIndex == 9)
                            spawnEffect((byte) 2, mob, true);
                        break;

                    case 6:
                        // Type 6 lunges 20 - frame on frames 3 to 14 and spawns a hit box on each
                        // even frame among them.
                        if (mob.frameIndex > 2 && mob.frameIndex < 15) {
                            nudgeX(20 - mob.frameIndex, mob);
                            if (mob.frameIndex % 2 == 0)
                                spawnEffect((byte) 1, mob, true);
                        }
                        break;

                    case 9:
                        if (mob.frameIndex > 2 && mob.frameIndex < 7)
                            nudgeX(10, mob);
                        if (mob.frameIndex == 3)
                            spawnEffect((byte) 1, mob, true);
                        if (mob.frameIndex == 6)
                            spawnEffect((byte) 2, mob, true);
                        break;

                    case 7:
                        // Types 7 and 8 fire one shot from an anchor point (effect 10) instead of
                        // spawning a hit box.
                        if (mob.frameIndex == 6)
                            spawnEffect((byte) 10, mob, false);
                        break;

                    case 8:
                        if (mob.frameIndex == 9)
                            spawnEffect((byte) 10, mob, false);
                        break;

                    case 16:
                        if (mob.frameIndex > 2 && mob.frameIndex < 7) {
                            nudgeX(8 - (mob.frameIndex >> 1), mob);
                            if (mob.frameIndex == 5)
                                spawnEffect((byte) 10, mob, false);
                        }
                        break;

                    case 17:
                        if (mob.frameIndex == 15 || mob.frameIndex == 17 || mob.frameIndex == 20 || mob.frameIndex == 23)
                            spawnEffect((byte) 1, mob, true);
                        break;

                    case 20:
                    case 32:
                        if (mob.frameIndex == 6) {
                            // Types with a per-unit lunge read its distance from tileData[0]; a
                            // value of zero means no lunge.
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 1, mob, true);
                        }
                        break;

                    case 21:
                        if (mob.frameIndex == 8) {
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 1, mob, true);
                        }
                        break;

                    case 27:
                    case 33:
                        if (mob.frameIndex == 3) {
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 10, mob, false);
                        }
                        if (mob.frameIndex == 8) {
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 10, mob, false);
                        }
                        break;

                    case 28:
                        if (mob.frameIndex == 2)
                            spawnEffect((byte) 1, mob, true);
                        break;

                    case 19:
                    case 23:
                        // Types 19 and 23 end the attack themselves; dispatchAi relies on this,
                        // since it does not advance their frames.
                        if (mob.advanceFrame()) {
                            spawnEffect((byte) 1, mob, true);
                            mob.setAction((byte) -1);
                        }
                        break;

                    case 29:
                        if (mob.frameIndex == 3) {
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 1, mob, true);
                        }
                        break;

                    case 30:
                        if (mob.frameIndex > 5 && mob.frameIndex < 16) {
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 1, mob, true);
                        }
                        break;

                    case 24:
                        if (mob.frameIndex == 4) {
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 10, mob, false);
                        }
                        break;

                    case 25:
                        if (mob.frameIndex == 10) {
                            if (mob.tileData[0] != 0)
                                nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 1, mob, true);
                        }
                        break;

                    case 26:
                        if (mob.frameIndex == 4)
                            spawnEffect((byte) 1, mob, true);
                        if (mob.frameIndex == 12)
                            spawnEffect((byte) 1, mob, true);
                        if (mob.frameIndex == 20) {
                            // Type 26 hits on frames 4, 12 and 20 and lunges only on the last, by
                            // tileData[0] without the zero test the other types use.
                            nudgeX(mob.tileData[0], mob);
                            spawnEffect((byte) 2, mob, true);
                        }
                        break;
                }
                break;
        }
    }

    // [0]: target within horizontal reach, [1]: facing the target
    private static boolean[] checkFacing(Enemy2 mob) {
        boolean[] result = {
                false, false
        };
        // dx is positive when the target is on the smaller-x side of the unit.
        int dx = mob.posX - GameUtil.player.posX;
        // In actionMode 2 with a companion present, whichever of player and companion is strictly
        // nearer becomes the target; a tie keeps the player.
        if (GameUtil.companion != null && GameUtil.actionMode == 2 && Actor.distance(mob.posX, mob.posY, GameUtil.companion) < Actor.distance(mob.posX, mob.posY, GameUtil.player))
            dx = mob.posX - GameUtil.companion.posX;
        // pathTiles[0][0] serves here as the unit's horizontal reach, compared with the scaled
        // distance.
        if (GameUtil.absolute(dx) <= mob.pathTiles[0][0])
            result[0] = true;
        // Facing 2 counts as facing a target with dx of 0 or more, facing 0 a target with negative
        // dx, so a target at the same x is faced only with facing 2.
        if (dx >= 0 && mob.facing == 2)
            result[1] = true;
        else if (dx < 0 && mob.facing == 0)
            result[1] = true;
        return result;
    }

    private static boolean checkVerticalReach(Enemy2 mob) {
        boolean inReach = false;
        // Same target choice as checkFacing, measured on y against pathTiles[1][0].
        int dy = mob.posY - GameUtil.player.posY;
        if (GameUtil.companion != null && GameUtil.actionMode == 2 && Actor.distance(mob.posX, mob.posY, GameUtil.companion) < Actor.distance(mob.posX, mob.posY, GameUtil.player))
            dy = mob.posY - GameUtil.companion.posY;
        if (GameUtil.absolute(dy) <= mob.pathTiles[1][0])
            inReach = true;
        return inReach;
    }

    /**
     * When a unit other than type 34 is in its area range, it switches to aiMode 1 with
     * cooldownTimer 4 and does nothing else that frame; otherwise dispatchAi runs its current
     * action.
     */
    public static void engageOrChase(Enemy2 mob) {
        if (GameUtil.isInAreaRange(mob) && mob.type != 34) {
            mob.aiMode = 1;
            mob.cooldownTimer = 4;
        } else {
            dispatchAi(mob);
        }
    }

    /**
     * Keeps aiMode 1 while the unit is in its area range, refilling pursuitTimer each frame. Out
     * of range it counts pursuitTimer down, and at 0 refills it, sets homeX to the current x and
     * drops to aiMode 0. With pursuitTime 60 that is 60 frames of countdown and the reset on the
     * 61st. The animation advances every frame.
     */
    public static void retreat(Enemy2 mob) {
        if (GameUtil.isInAreaRange(mob)) {
            mob.pursuitTimer = mob.pursuitTime;
            mob.aiMode = 1;
            mob.cooldownTimer = 4;
        } else if (mob.pursuitTimer > 0) {
            mob.pursuitTimer--;
        } else {
            mob.pursuitTimer = mob.pursuitTime;
            mob.homeX = mob.posX;
            mob.aiMode = 0;
        }
        mob.nextFrame();
    }

    /**
     * In skill range the current action runs through dispatchAi; otherwise the unit idles in
     * action 1 with aiMode 2.
     */
    public static void waitThenChase(Enemy2 mob) {
        if (GameUtil.isInSkillRange(mob)) {
            dispatchAi(mob);
        } else {
            mob.setAction((byte) 1);
            mob.aiMode = 2;
        }
    }

    /**
     * Sliding for actions 0 to 3 over tiles 33 and 34, which each give a direction: action 1
     * starts a slide, action 0 speeds up along the tile direction and slows elsewhere, and actions
     * 2 and 3 keep their current speed. jumpPower first regrows by 1 a frame up to baseJumpPower.
     */
    public static void updateMovement(Enemy2 mob) {
        if (mob.jumpPower < mob.baseJumpPower)
            mob.jumpPower++;
        boolean slopeRight = false;
        boolean slopeLeft = false;
        switch (mob.action) {
            case 0: {
                // Every frame of action 0 spawns a hit box from the unit.
                spawnEffect((byte) 1, mob, true);
                // lowerRow is the tile row at the feet, the ceiling of (y + hitboxHeight) / 24,
                // and upperRow is the row above it; both come from unscaled values and are not
                // bounds checked.
                int lowerRow = ((mob.posY >> 7) + mob.hitboxHeight + 23) / 24;
                int upperRow = lowerRow - 1;
                int col = (mob.posX >> 7) / 24;
                // Tile 30 above tile 39 stops the slide: velX drops by damageTable[2][0] a frame
                // while it is positive, and once it is no longer positive it is set to 0 and the
                // unit enters state 1.
                if (GameUtil.tileMapB[upperRow][col] == 30 && GameUtil.tileMapB[lowerRow][col] == 39) {
                    if (mob.velX > 0) {
                        mob.velX -= mob.damageTable[2][0];
                        nudgeX(mob.velX >> 7, mob);
                        break;
                    }
                    mob.velX = 0;
                    mob.setState((byte) 1);
                    break;
                }
                nudgeX(mob.velX >> 7, mob);
                if (GameUtil.tileMapB[upperRow][col] == 33 || GameUtil.tileMapB[lowerRow][col] == 33)
                    slopeRight = true;
                else if (GameUtil.tileMapB[upperRow][col] == 34 || GameUtil.tileMapB[lowerRow][col] == 34)
                    slopeLeft = true;
                // Moving with the tile direction (facing 2 on 33, facing 0 on 34) adds
                // damageTable[0][0] a frame up to toFixed(23). Any other case subtracts
                // damageTable[1][0], floored at 0, and stops in state 1 once velX is already 0.
                if (mob.facing == 2 && slopeRight || mob.facing == 0 && slopeLeft) {
                    if (mob.velX < GameUtil.toFixed(23)) {
                        mob.velX += mob.damageTable[0][0];
                        if (mob.velX > GameUtil.toFixed(23))
                            mob.velX = GameUtil.toFixed(23);
                    }
                    break;
                }
                if (mob.velX > 0) {
                    mob.velX -= mob.damageTable[1][0];
                    if (mob.velX < 0)
                        mob.velX = 0;
                    break;
                }
                mob.velX = 0;
                mob.setState((byte) 1);
                break;
            }

            case 1: {
                int lowerRow = ((mob.posY >> 7) + mob.hitboxHeight + 23) / 24;
                int upperRow = lowerRow - 1;
                int col = (mob.posX >> 7) / 24;
                if (GameUtil.tileMapB[upperRow][col] == 33 || GameUtil.tileMapB[lowerRow][col] == 33)
                    slopeRight = true;
                else if (GameUtil.tileMapB[upperRow][col] == 34 || GameUtil.tileMapB[lowerRow][col] == 34)
                    slopeLeft = true;
                // At rest on a plain tile nothing happens. On tile 33 the unit faces 2, and on 34,
                // or on a plain tile while it still has speed, it faces 0; it then enters state 0.
                if (!slopeRight && !slopeLeft && mob.velX == 0)
                    return;
                if (slopeRight)
                    mob.facing = 2;
                else
                    mob.facing = 0;
                mob.setState((byte) 0);
                return;
            }

            case 2:
            case 3: {
                spawnEffect((byte) 1, mob, true);
                int lowerRow = ((mob.posY >> 7) + mob.hitboxHeight + 23) / 24;
                int upperRow = lowerRow - 1;
                int col = (mob.posX >> 7) / 24;
                // Actions 2 and 3 only turn to the tile direction and keep drifting at the current
                // velX; with no speed the animation does not advance.
                if (GameUtil.tileMapB[upperRow][col] == 33 || GameUtil.tileMapB[lowerRow][col] == 33)
                    mob.facing = 2;
                else if (GameUtil.tileMapB[upperRow][col] == 34 || GameUtil.tileMapB[lowerRow][col] == 34)
                    mob.facing = 0;
                if (mob.velX != 0) {
                    nudgeX(mob.velX >> 7, mob);
                    break;
                }
                return;
            }

            default:
                return;
        }
        // Reached only from the breaks of actions 0, 2 and 3.
        animateBySpeed(mob);
    }

    private static void animateBySpeed(Enemy2 mob) {
        // Above toFixed(6) the animation advances every frame; at lower speed only on even
        // frameCount, at half rate.
        if (mob.velX > GameUtil.toFixed(6)) {
            mob.nextFrame();
            return;
        }
        if (GameUtil.frameCount % 2 == 0)
            mob.nextFrame();
    }

    /**
     * Main AI step: checkFacing and checkVerticalReach report where the target is, and the current
     * action decides between approaching, turning, attacking with action 9 and standing in action
     * 1. Actions 4 to 8 go to stepMonster. Most paths end by advancing the animation.
     */
    public static void dispatchAi(Enemy2 mob) {
        boolean[] reach = checkFacing(mob);
        boolean verticalOk = checkVerticalReach(mob);
        switch (mob.action) {
            case 0:
                if (mob.isFlying) {
                    // A flyer in reach on both axes attacks if it is type 23, 30 or 19; any other
                    // flyer just hovers there and animates.
                    if (reach[0] && verticalOk) {
                        if (mob.type == 23 || mob.type == 30 || mob.type == 19) {
                            mob.frameTimer = 0;
                            mob.setAction((byte) 9);
                        }
                    } else {
                        if (reach[1]) {
                            // Out of reach and facing the target, the flyer heads for the focus
                            // unit with a vertical offset: -toFixed(8) by default, toFixed(13) for
                            // types 23 and 19, and minus its own vertical reach for type 30.
                            int offsetY = -GameUtil.toFixed(8);
                            if (mob.type == 23 || mob.type == 19)
                                offsetY = GameUtil.toFixed(13);
                            if (mob.type == 30)
                                offsetY = -mob.pathTiles[1][0];
                            moveToward(GameUtil.focusUnit.posX, GameUtil.focusUnit.posY + offsetY, mob);
                        } else {
                            mob.toggleFacing();
                        }
                    }
                    mob.nextFrame();
                    if (mob.type == 22)
                        spawnEffect((byte) 1, mob, true);
                    return;
                }
                // aiMode 0 means patrolling; types 34 and 22 spawn a hit box every frame while
                // patrolling.
                if (mob.aiMode == 0) {
                    if (mob.type == 34 || mob.type == 22)
                        spawnEffect((byte) 1, mob, true);
                    mob.patrol();
                    break;
                }
                // In horizontal reach the walker stops in action 1 without animating this frame;
                // otherwise it walks when facing the target and turns when not.
                if (reach[0]) {
                    mob.setAction((byte) 1);
                    return;
                }
                if (reach[1]) {
                    mob.moveHorizontal();
                } else {
                    mob.toggleFacing();
                }
                mob.nextFrame();
                return;

            case 1:
                // Standing in reach with aiMode 1 and facing the target, the unit attacks if it is
                // also in vertical reach, which never counts for type 22. Otherwise a flyer goes
                // back to action 0 to close in, and a walker attacks only when its y is greater
                // than the target's, switching to aiMode 2 if not.
                if (reach[0] && mob.aiMode == 1) {
                    if (reach[1]) {
                        if (verticalOk && mob.type != 22) {
                            mob.frameTimer = 0;
                            mob.setAction((byte) 9);
                            mob.resetHitCount();
                            return;
                        }
                        if (mob.isFlying) {
                            mob.resetHitCount();
                            mob.setAction((byte) 0);
                        } else {
                            // Same nearer-target rule as checkFacing, applied to y.
                            int targetPosY = GameUtil.player.posY;
                            if (GameUtil.companion != null && GameUtil.actionMode == 2 && Actor.distance(mob.posX, mob.posY, GameUtil.companion) < Actor.distance(mob.posX, mob.posY, GameUtil.player))
                                targetPosY = GameUtil.companion.posY;
                            if (mob.posY - targetPosY > 0) {
                                mob.frameTimer = 0;
                                mob.setAction((byte) 9);
                                mob.resetHitCount();
                            } else {
                                mob.frameTimer = 0;
                                mob.aiMode = 2;
                            }
                            mob.markHit();
                        }
                    } else {
                        mob.toggleFacing();
                        mob.resetHitCount();
                    }
                } else {
                    // Out of reach or not engaged, each frame has a one-in-15 chance of starting
                    // to walk with action 0.
                    mob.resetHitCount();
                    if (GameUtil.nextRandomNonNegative() % 15 == 0)
                        mob.setAction((byte) 0);
                }
                mob.nextFrame();
                return;

            case 2:
            case 3:
                // In actions 2 and 3, a unit in horizontal reach and facing the target takes two
                // horizontal steps when it is also in vertical reach and one otherwise; a unit not
                // facing the target turns instead.
                if (reach[0]) {
                    if (reach[1]) {
                        if (verticalOk)
                            mob.moveHorizontal();
                        mob.moveHorizontal();
                    } else {
                        mob.toggleFacing();
                    }
                    mob.nextFrame();
                    return;
                }
                if (reach[1])
                    mob.moveHorizontal();
                else
                    mob.toggleFacing();
                mob.nextFrame();
                return;

            case 4:
                stepMonster(mob);
                return;

            case 5:
                stepMonster(mob);
                return;

            case 6:
                stepMonster(mob);
                return;

            case 7:
                stepMonster(mob);
                return;

            case 8:
                stepMonster(mob);
                return;

            case 9:
                switch (mob.type) {
                    // Types 19 and 23 only run their attack frames, which end the attack on their
                    // own.
                    case 19:
                    case 23:
                        if (mob.action != -1)
                            runAttackFrames(mob);
                        return;

                    default:
                        if (mob.action != -1)
                            runAttackFrames(mob);
                        // frameTimer counts attack frames. Once it passes comboCount the unit
                        // waits for the animation to end and then returns to action 1; before that
                        // it keeps turning toward the target.
                        if (mob.frameTimer > mob.comboCount) {
                            if (mob.advanceFrame()) {
                                mob.frameTimer = 0;
                                mob.setAction((byte) 1);
                            }
                        } else if (!reach[1])
                            mob.toggleFacing();
                        // Past the frame given in spriteData[0], a target still in full reach
                        // chains the attack into action 11.
                        if (mob.spriteData != null && mob.frameIndex > mob.spriteData[0] && reach[0] && reach[1] && verticalOk) {
                            mob.frameTimer = 0;
                            mob.setAction((byte) 11);
                        }
                        mob.frameTimer++;
                        return;
                }

            case 13:
                // Same edge-to-edge sweep as action 13 in stepMonster, followed by one animation
                // step.
                boolean goRight = false;
                int leftEdge = GameUtil.toFixed(36);
                int rightEdge = GameUtil.toFixed(GameUtil.mapPixelWidth - 12);
                if (mob.posX > GameUtil.focusUnit.posX)
                    goRight = true;
                if (mob.posX == leftEdge) {
                    goRight = true;
                    mob.frameTimer = 35;
                }
                if (mob.posX == rightEdge) {
                    goRight = false;
                    mob.frameTimer = -35;
                }
                if (mob.frameTimer > 0) {
                    goRight = true;
                    mob.frameTimer--;
                }
                if (mob.frameTimer < 0) {
                    goRight = false;
                    mob.frameTimer++;
                }
                if (goRight) {
                    if (mob.facing == 2) {
                        mob.toggleFacing();
                        mob.setTransform(mob.facing);
                    }
                    moveToward(rightEdge, mob.posY, mob);
                } else {
                    if (mob.facing == 0) {
                        mob.toggleFacing();
                        mob.setTransform(mob.facing);
                    }
                    moveToward(leftEdge, mob.posY, mob);
                }
                break;

            default:
                return;
        }
        mob.nextFrame();
    }

    /**
     * Fires one boss cursor shot of type 33, 34 or 35 from the given anchor of cursor. The angle
     * comes from the anchor for 33 and 34, and from effectUnitA's current frame for 35; shots from
     * effectUnitB are mirrored. Only these three types set point, so no other type may be passed.
     */
    private static void spawnBullets(byte type, Enemy2 mob, int anchor, AnimatedSprite cursor) {
        int[] point = null;
        int speed = 0;
        int angle = 0;
        int mirror = 0;
        switch (type) {
            case 33:
                switch (anchor) {
                    default:
                        break;

                    case 0:
                        angle = 22;
                        break;

                    case 1:
                        angle = 45;
                        break;

                    case 2:
                        angle = 67;
                        break;

                    case 3:
                        angle = 90;
                        break;
                }
                // Mirroring for cursor B turns the angle into 180 - angle and sets mirror flag 2;
                // for type 33 the result stays positive, from 158 down to 90.
                if (cursor == GameUtil.effectUnitB) {
                    mirror = 2;
                    angle = 180 - angle;
                }
                point = cursor.getAnchorPoint(anchor, true, true);
                speed = GameUtil.toFixed(3);
                break;

            case 34:
                switch (anchor) {
                    default:
                        break;

                    case 0:
                        angle = 72;
                        break;

                    case 1:
                        angle = 54;
                        break;

                    case 2:
                        angle = 36;
                        break;

                    case 3:
                        angle = 18;
                        break;

                    case 4:
                        angle = 0;
                        break;

                    case 5:
                        angle = 338;
                        break;

                    case 6:
                        angle = 315;
                        break;
                }
                // Negative mirrored angles are wrapped into 0 to 359: anchor 6 at 315 gives 180 -
                // 315 = -135, stored as 225.
                if (cursor == GameUtil.effectUnitB) {
                    mirror = 2;
                    angle = 180 - angle;
                    if (angle < 0)
                        angle = 360 + angle;
                }
                point = cursor.getAnchorPoint(anchor, true, true);
                speed = GameUtil.toFixed(2);
                break;

            case 35:
                // Type 35 reads effectUnitA's frame even when firing from B, so both cursors
                // follow A's timing; frames 12 to 18 sweep from 315 round to 90 degrees.
                switch (GameUtil.effectUnitA.frameIndex) {
                    default:
                        break;

                    case 12:
                        angle = 315;
                        break;

                    case 13:
                        angle = 337;
                        break;

                    case 14:
                        angle = 0;
                        break;

                    case 15:
                        angle = 22;
                        break;

                    case 16:
                        angle = 45;
                        break;

                    case 17:
                        angle = 67;
                        break;

                    case 18:
                        angle = 90;
                        break;
                }
                if (cursor == GameUtil.effectUnitB) {
                    mirror = 2;
                    angle = 180 - angle;
                    if (angle < 0)
                        angle = 360 + angle;
                }
                point = cursor.getAnchorPoint(anchor, true, true);
                speed = GameUtil.toFixed(6);
                break;
        }
        GameUtil.addProjectile(point[0], point[1], type, speed, angle, (byte) mirror, 0, mob);
    }

    /**
     * One-shot countdown in damageTable[slot][1]: each call lowers it until it is 0, and from then
     * on every call returns true without reloading. A start value of 3 gives false, false, false,
     * true.
     */
    private static boolean tickCounter(byte slot, Enemy2 mob) {
        boolean done = false;
        if (mob.damageTable[slot][1] == 0)
            done = true;
        else
            mob.damageTable[slot][1]--;
        return done;
    }

    /**
     * Moves mob one frame toward a scaled destination at jumpPower speed, doubled for types 23 and
     * 19 in action 13, and returns true when both axes are on the destination.
     */
    private static boolean moveToward(int destX, int destY, Enemy2 mob) {
        boolean arrived = false;
        boolean reachedX = false;
        boolean reachedY = false;
        int speed = mob.jumpPower;
        if ((mob.type == 23 || mob.type == 19) && mob.action == 13)
            speed <<= 1;
        // The offset is shifted right by 3 before squaring, which keeps the sum of squares smaller
        // in int arithmetic; only its direction is used, because speed sets the step length.
        int dx = destX - mob.posX >> 3;
        int dy = destY - mob.posY >> 3;
        int dist;
        if ((dist = GameUtil.integerSqrt(dx * dx + dy * dy)) == 0) {
            mob.velX = 0;
            mob.velY = 0;
        } else {
            // Velocity is speed times the unit direction, truncated: offsets of 300 and 400 give a
            // length of 500, so speed 10 becomes velocities 6 and 8. When truncation gives 0 on an
            // axis, that axis counts as arrived below and snaps straight to the destination.
            mob.velX = (short) ((speed * dx) / dist);
            mob.velY = (short) ((speed * dy) / dist);
        }
        // An axis moves only if the step does not carry it past the destination; otherwise, or
        // with zero velocity, it snaps onto the destination and is marked as reached.
        if (mob.velX < 0 && mob.posX + mob.velX >= destX || mob.velX > 0 && mob.posX + mob.velX <= destX)
            mob.posX += mob.velX;
        else {
            mob.posX = destX;
            reachedX = true;
        }
        if (mob.velY < 0 && mob.posY + mob.velY >= destY || mob.velY > 0 && mob.posY + mob.velY <= destY)
            mob.posY += mob.velY;
        else {
            mob.posY = destY;
            reachedY = true;
        }
        if (reachedX && reachedY)
            arrived = true;
        return arrived;
    }

    /**
     * Same stepping as moveToward, but it takes unscaled coordinates and picks the speed by unit
     * type: the static speeds for types 90 to 93, scriptState[4] for type 99, and toFixed(2) for
     * all others.
     */
    public static boolean moveTowardPoint(int x, int y, Enemy2 mob) {
        boolean arrived = false;
        boolean reachedX = false;
        boolean reachedY = false;
        int destX = GameUtil.toFixed(x);
        int destY = GameUtil.toFixed(y);
        int speed = GameUtil.toFixed(2);
        switch (mob.type) {
            case 90:
                speed = GameUtil.toFixed(MobBrain.bossSpeed);
                break;

            case 91:
                speed = GameUtil.toFixed(MobBrain.wanderRange);
                break;

            case 92:
                speed = GameUtil.toFixed(MobBrain.fireRange);
                break;

            case 93:
                speed = GameUtil.toFixed(MobBrain.patrolRange);
                break;

            case 99:
                speed = MobBrain.scriptState[4];
                break;
        }
        int dx = destX - mob.posX >> 3;
        int dy = destY - mob.posY >> 3;
        int dist;
        if ((dist = GameUtil.integerSqrt(dx * dx + dy * dy)) == 0) {
            mob.velX = 0;
            mob.velY = 0;
        } else {
            mob.velX = (short) ((speed * dx) / dist);
            mob.velY = (short) ((speed * dy) / dist);
        }
        if (mob.velX < 0 && mob.posX + mob.velX >= destX || mob.velX > 0 && mob.posX + mob.velX <= destX)
            mob.posX += mob.velX;
        else {
            mob.posX = destX;
            reachedX = true;
        }
        if (mob.velY < 0 && mob.posY + mob.velY >= destY || mob.velY > 0 && mob.posY + mob.velY <= destY)
            mob.posY += mob.velY;
        else {
            mob.posY = destY;
            reachedY = true;
        }
        if (reachedX && reachedY)
            arrived = true;
        return arrived;
    }

    /**
     * Same stepping for a plain Enemy at a fixed speed of toFixed(15); collectItem uses it to fly
     * a collected item to a fixed screen point.
     */
    private static boolean moveItemToward(int x, int y, Enemy entity) {
        boolean arrived = false;
        boolean reachedX = false;
        boolean reachedY = false;
        int destX = GameUtil.toFixed(x);
        int destY = GameUtil.toFixed(y);
        int speed = GameUtil.toFixed(15);
        int dx = destX - entity.posX >> 3;
        int dy = destY - entity.posY >> 3;
        int dist;
        if ((dist = GameUtil.integerSqrt(dx * dx + dy * dy)) == 0) {
            entity.velX = 0;
            entity.velY = 0;
        } else {
            entity.velX = (short) ((speed * dx) / dist);
            entity.velY = (short) ((speed * dy) / dist);
        }
        if (entity.velX < 0 && entity.posX + entity.velX >= destX || entity.velX > 0 && entity.posX + entity.velX <= destX)
            entity.posX += entity.velX;
        else {
            entity.posX = destX;
            reachedX = true;
        }
        if (entity.velY < 0 && entity.posY + entity.velY >= destY || entity.velY > 0 && entity.posY + entity.velY <= destY)
            entity.posY += entity.velY;
        else {
            entity.posY = destY;
            reachedY = true;
        }
        if (reachedX && reachedY)
            arrived = true;
        return arrived;
    }

    /**
     * Repeating countdown in damageTable[slot][3], reloaded from [2], that returns true once every
     * [2] + 1 calls. With [2] equal to 4 the value runs 4, 3, 2, 1, 0, then the call returns true
     * and reloads it to 4.
     */
    private static boolean tickRepeat(byte slot, Enemy2 mob) {
        boolean done = false;
        if (mob.damageTable[slot][3] == 0) {
            done = true;
            mob.damageTable[slot][3] = mob.damageTable[slot][2];
        } else {
            mob.damageTable[slot][3]--;
        }
        return done;
    }

    /**
     * Loops a scripted unit through a fixed route. Move steps walk to the point in
     * damageTable[step][0] and [1]; timed steps attack in place until tickRepeat fires on that
     * step's row. Step 0 waits, then picks the first move step from stageType: 5 for 43, 3 for 29
     * and 1 otherwise. The steps then run in order up to 11 and back to 0.
     */
    public static void runRouteA(Enemy2 mob) {
        switch (MobBrain.aiState) {
            case 0:
                mob.nextFrame();
                // aiState doubles as the slot, so each step counts on its own damageTable row.
                if (tickRepeat(MobBrain.aiState, mob)) {
                    switch (GameUtil.stageType) {
                        default:
                            mob.facing = 0;
                            mob.setAction((byte) 0);
                            MobBrain.aiState = 1;
                            break;

                        case 43:
                            mob.facing = 2;
                            mob.setAction((byte) 0);
                            MobBrain.aiState = 5;
                            break;

                        case 29:
                            mob.facing = 0;
                            mob.setAction((byte) 0);
                            MobBrain.aiState = 3;
                            break;
                    }
                    return;
                }
                break;

            case 1:
                mob.nextFrame();
                // Move steps walk in action 0, and on arrival stand in action 1 with the facing
                // set for the next step.
                if (moveTowardPoint(mob.damageTable[MobBrain.aiState][0], mob.damageTable[MobBrain.aiState][1], mob)) {
                    mob.facing = 2;
                    mob.setAction((byte) 1);
                    MobBrain.aiState = 2;
                    return;
                }
                break;

            case 2:
                // A timed step begins its attack when the countdown equals its period minus 10,
                // ten calls after the reload.
                if (mob.damageTable[MobBrain.aiState][3] == mob.damageTable[MobBrain.aiState][2] - 10)
                    mob.setAction((byte) 9);
                if (mob.action == 9) {
                    // Frames 4 to 9 fire a fan at (frame - 4) * 18 - 6 degrees, which gives -6,
                    // 12, 30, 48, 66 and 84 before mirroring.
                    if (mob.frameIndex > 3 && mob.frameIndex < 10) {
                        MobBrain.scratchPos = mob.getAnchorPoint(0, true, true);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 56, GameUtil.toFixed(5), adjustAngle(mob.facing, (mob.frameIndex - 4) * 18 - 6), mob.facing, 0, mob);
                    }
                    if (mob.advanceFrame())
                        mob.setAction((byte) 1);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.aiState, mob)) {
                    mob.setAction((byte) 0);
                    MobBrain.aiState = 3;
                    return;
                }
                break;

            case 3:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.aiState][0], mob.damageTable[MobBrain.aiState][1], mob)) {
                    mob.facing = 2;
                    mob.setAction((byte) 1);
                    MobBrain.aiState = 4;
                    return;
                }
                break;

            case 4:
                if (mob.damageTable[MobBrain.aiState][3] == mob.damageTable[MobBrain.aiState][2] - 10)
                    mob.setAction((byte) 9);
                if (mob.action == 9) {
                    // Frames 2 to 11 fire at random angles between -30 and 20 degrees.
                    if (mob.frameIndex > 1 && mob.frameIndex < 12) {
                        MobBrain.scratchPos = mob.getAnchorPoint(0, true, true);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 56, GameUtil.toFixed(5), adjustAngle(mob.facing, GameUtil.randomRange(-30, 20)), mob.facing, 0, mob);
                    }
                    if (mob.advanceFrame())
                        mob.setAction((byte) 1);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.aiState, mob)) {
                    mob.setAction((byte) 0);
                    MobBrain.aiState = 5;
                    return;
                }
                break;

            case 5:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.aiState][0], mob.damageTable[MobBrain.aiState][1], mob)) {
                    mob.facing = 0;
                    mob.setAction((byte) 1);
                    MobBrain.aiState = 6;
                    return;
                }
                break;

            case 6:
                // Step 6 goes back to standing when the countdown reaches 10. During action 10,
                // frames past 4 shake the screen and drop type 52 shots up to 180 units from the
                // unit on each axis, while advanceFrameReset(5) keeps the animation cycling from
                // frame 5.
                if (mob.damageTable[MobBrain.aiState][3] == 10)
                    mob.setAction((byte) 1);
                if (mob.damageTable[MobBrain.aiState][3] == mob.damageTable[MobBrain.aiState][2] - 10)
                    mob.setAction((byte) 10);
                if (mob.action == 10) {
                    if (mob.frameIndex > 4) {
                        GameUtil.shake(6);
                        MobBrain.scratchPos[0] = mob.posX + GameUtil.toFixed(GameUtil.randomRange(-180, 180));
                        MobBrain.scratchPos[1] = mob.posY + GameUtil.toFixed(GameUtil.randomRange(-180, 180));
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 52, 0, adjustAngle(mob.facing, 45), mob.facing, 0, mob);
                    }
                    mob.advanceFrameReset(5);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.aiState, mob)) {
                    mob.facing = 2;
                    mob.setAction((byte) 0);
                    MobBrain.aiState = 7;
                    return;
                }
                break;

            case 7:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.aiState][0], mob.damageTable[MobBrain.aiState][1], mob)) {
                    mob.setAction((byte) 1);
                    MobBrain.aiState = 8;
                    return;
                }
                break;

            case 8:
                // Step 8 stands again at countdown 20. In action 11, frame 11 shakes harder; later
                // frames spray type 57 shots in random directions while the countdown is above 40
                // and only shake once it is lower, with the animation cycling from frame 12.
                if (mob.damageTable[MobBrain.aiState][3] == 20)
                    mob.setAction((byte) 1);
                if (mob.damageTable[MobBrain.aiState][3] == mob.damageTable[MobBrain.aiState][2] - 10)
                    mob.setAction((byte) 11);
                if (mob.action == 11) {
                    if (mob.frameIndex == 11)
                        GameUtil.shake(8);
                    if (mob.frameIndex > 11 && mob.damageTable[MobBrain.aiState][3] > 40) {
                        MobBrain.scratchPos[0] = mob.posX;
                        MobBrain.scratchPos[1] = mob.posY;
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 57, GameUtil.toFixed(15), GameUtil.randomRange(0, 359), mob.facing, 0, mob);
                    } else {
                        GameUtil.shake(6);
                    }
                    mob.advanceFrameReset(12);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.aiState, mob)) {
                    mob.setAction((byte) 1);
                    MobBrain.aiState = 9;
                    return;
                }
                break;

            // Step 9 is a pause that only waits for its countdown.
            case 9:
                mob.nextFrame();
                if (tickRepeat(MobBrain.aiState, mob)) {
                    mob.setAction((byte) 0);
                    MobBrain.aiState = 10;
                    return;
                }
                break;

            case 10:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.aiState][0], mob.damageTable[MobBrain.aiState][1], mob)) {
                    mob.facing = 0;
                    mob.setAction((byte) 1);
                    MobBrain.aiState = 11;
                    return;
                }
                break;

            case 11:
                // Step 11 fires one stationary type 58 shot on frame 9 of action 12, after which
                // the route starts over at step 0.
                if (mob.damageTable[MobBrain.aiState][3] == mob.damageTable[MobBrain.aiState][2] - 10)
                    mob.setAction((byte) 12);
                if (mob.action == 12) {
                    if (mob.frameIndex == 9) {
                        MobBrain.scratchPos = mob.getAnchorPoint(0, true, true);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 58, 0, 0, mob.facing, 0, mob);
                    }
                    if (mob.advanceFrame())
                        mob.setAction((byte) 1);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.aiState, mob)) {
                    mob.setAction((byte) 1);
                    MobBrain.aiState = 0;
                    return;
                }
                break;

            case 12:
                if (mob.damageTable[MobBrain.aiState][3] == 10)
                    mob.setAction((byte) 1);
                if (mob.damageTable[MobBrain.aiState][3] == mob.damageTable[MobBrain.aiState][2] - 10)
                    mob.setAction((byte) 10);
                if (mob.action == 10) {
                    if (mob.frameIndex > 4) {
                        GameUtil.shake(6);
                        MobBrain.scratchPos[0] = mob.posX + GameUtil.toFixed(GameUtil.randomRange(-180, 180));
                        MobBrain.scratchPos[1] = mob.posY + GameUtil.toFixed(GameUtil.randomRange(-180, 180));
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 52, 0, adjustAngle(mob.facing, 45), mob.facing, 0, mob);
                    }
                    mob.advanceFrameReset(5);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.aiState, mob)) {
                    mob.facing = 2;
                    mob.setAction((byte) 0);
                    MobBrain.aiState = 0;
                }
                break;
        }
    }

    /**
     * Same route scheme as runRouteA, driven by patrolState: stageType 36 starts at step 5, 22 at
     * step 3 and anything else at step 1, and the steps run up to 9 and back to 0.
     */
    public static void runRouteB(Enemy2 mob) {
        switch (MobBrain.patrolState) {
            case 0:
                mob.nextFrame();
                if (tickRepeat(MobBrain.patrolState, mob)) {
                    switch (GameUtil.stageType) {
                        default:
                            mob.facing = 0;
                            mob.setAction((byte) 0);
                            MobBrain.patrolState = 1;
                            break;

                        case 36:
                            mob.facing = 2;
                            mob.setAction((byte) 0);
                            MobBrain.patrolState = 5;
                            break;

                        case 22:
                            mob.facing = 0;
                            mob.setAction((byte) 0);
                            MobBrain.patrolState = 3;
                            break;
                    }
                    return;
                }
                break;

            case 1:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.patrolState][0], mob.damageTable[MobBrain.patrolState][1], mob)) {
                    mob.facing = 2;
                    mob.setAction((byte) 1);
                    MobBrain.patrolState = 2;
                    return;
                }
                break;

            case 2:
                if (mob.damageTable[MobBrain.patrolState][3] == mob.damageTable[MobBrain.patrolState][2] - 10)
                    mob.setAction((byte) 2);
                if (mob.action == 2) {
                    // Frame 7 of action 2 fires four stationary shots stacked at -30, -10, 10 and
                    // 30 from the anchor and tilted -6, -3, 3 and 6 degrees.
                    if (mob.frameIndex == 7) {
                        MobBrain.scratchPos = mob.getAnchorPoint(0, true, true);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] - GameUtil.toFixed(30), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, -6), mob.facing, 0, mob);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] - GameUtil.toFixed(10), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, -3), mob.facing, 0, mob);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] + GameUtil.toFixed(10), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, 3), mob.facing, 0, mob);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] + GameUtil.toFixed(30), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, 6), mob.facing, 0, mob);
                    }
                    if (mob.advanceFrame())
                        mob.setAction((byte) 1);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.patrolState, mob)) {
                    mob.setAction((byte) 0);
                    MobBrain.patrolState = 3;
                    return;
                }
                break;

            case 3:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.patrolState][0], mob.damageTable[MobBrain.patrolState][1], mob)) {
                    mob.facing = 2;
                    mob.setAction((byte) 1);
                    MobBrain.patrolState = 4;
                    return;
                }
                break;

            case 4:
                if (mob.damageTable[MobBrain.patrolState][3] == mob.damageTable[MobBrain.patrolState][2] - 10)
                    mob.setAction((byte) 2);
                if (mob.action == 2) {
                    if (mob.frameIndex == 7) {
                        MobBrain.scratchPos = mob.getAnchorPoint(0, true, true);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] - GameUtil.toFixed(30), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, -6), mob.facing, 0, mob);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] - GameUtil.toFixed(10), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, -3), mob.facing, 0, mob);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] + GameUtil.toFixed(10), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, 3), mob.facing, 0, mob);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1] + GameUtil.toFixed(30), (byte) 62, GameUtil.toFixed(0), adjustAngle(mob.facing, 6), mob.facing, 0, mob);
                    }
                    if (mob.advanceFrame())
                        mob.setAction((byte) 1);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.patrolState, mob)) {
                    mob.setAction((byte) 0);
                    MobBrain.patrolState = 5;
                    return;
                }
                break;

            case 5:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.patrolState][0], mob.damageTable[MobBrain.patrolState][1], mob)) {
                    mob.facing = 0;
                    mob.setAction((byte) 1);
                    MobBrain.patrolState = 6;
                    return;
                }
                break;

            case 6:
                if (mob.damageTable[MobBrain.patrolState][3] == 10)
                    mob.setAction((byte) 1);
                if (mob.damageTable[MobBrain.patrolState][3] == mob.damageTable[MobBrain.patrolState][2] - 10)
                    mob.setAction((byte) 3);
                if (mob.action == 3) {
                    // Action 3 shakes every frame; frame 5 fires a ring of 12 type 63 shots 30
                    // degrees apart, and the animation cycles from frame 53.
                    GameUtil.shake(6);
                    if (mob.frameIndex == 5) {
                        MobBrain.scratchPos[0] = mob.posX;
                        MobBrain.scratchPos[1] = mob.posY;
                        for (int i = 0; i < 12; i++)
                            GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 63, GameUtil.toFixed(3), adjustAngle(mob.facing, i * 30), mob.facing, 0, mob);

                    }
                    mob.advanceFrameReset(53);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.patrolState, mob)) {
                    mob.facing = 0;
                    mob.setAction((byte) 0);
                    MobBrain.patrolState = 7;
                    return;
                }
                break;

            case 7:
                mob.nextFrame();
                if (moveTowardPoint(mob.damageTable[MobBrain.patrolState][0], mob.damageTable[MobBrain.patrolState][1], mob)) {
                    mob.facing = 2;
                    mob.setAction((byte) 1);
                    MobBrain.patrolState = 8;
                    return;
                }
                break;

            case 8:
                if (mob.damageTable[MobBrain.patrolState][3] == mob.damageTable[MobBrain.patrolState][2] - 10)
                    mob.setAction((byte) 4);
                if (mob.action == 4) {
                    // Frames 11 to 54 of action 4 fire one shot a frame, within 30 degrees of
                    // straight ahead.
                    if (mob.frameIndex > 10 && mob.frameIndex < 55) {
                        MobBrain.scratchPos = mob.getAnchorPoint(0, true, true);
                        GameUtil.addProjectile(MobBrain.scratchPos[0], MobBrain.scratchPos[1], (byte) 61, GameUtil.toFixed(0), adjustAngle(mob.facing, GameUtil.randomRange(-30, 30)), mob.facing, 0, mob);
                    }
                    if (mob.advanceFrame())
                        mob.setAction((byte) 1);
                } else {
                    mob.nextFrame();
                }
                if (tickRepeat(MobBrain.patrolState, mob)) {
                    mob.setAction((byte) 1);
                    MobBrain.patrolState = 9;
                    return;
                }
                break;

            case 9:
                // Step 9 is a pause before the route restarts.
                mob.nextFrame();
                if (tickRepeat(MobBrain.patrolState, mob)) {
                    mob.setAction((byte) 1);
                    MobBrain.patrolState = 0;
                }
                break;
        }
    }

    /**
     * Cycles a unit through five steps on burstState: wait, play action 2, wait, play action 0,
     * then a rain step, and back to the start. Each wait uses tickRepeat on its own damageTable
     * row.
     */
    public static void runRouteC(Enemy2 mob) {
        switch (MobBrain.burstState) {
            case 0:
                mob.nextFrame();
                if (tickRepeat(MobBrain.burstState, mob)) {
                    mob.damageTable[MobBrain.burstState][3] = mob.damageTable[MobBrain.burstState][2];
                    MobBrain.burstState = 1;
                    mob.setAction(2);
                    mob.setTransform((byte) 0);
                    return;
                }
                break;

            case 1:
                // Frames 23 to 66 of action 2 spawn a type 46 hit box every frame, sized from
                // collision rect 2.
                if (mob.frameIndex > 22 && mob.frameIndex < 67)
                    spawnEffect((byte) 46, mob, true);
                if (mob.advanceFrame()) {
                    MobBrain.burstState = 2;
                    mob.setAction(1);
                    mob.setTransform((byte) 0);
                    return;
                }
                break;

            case 2:
                mob.nextFrame();
                if (tickRepeat(MobBrain.burstState, mob)) {
                    mob.damageTable[MobBrain.burstState][3] = mob.damageTable[MobBrain.burstState][2];
                    MobBrain.burstState = 3;
                    mob.setAction(0);
                    mob.setTransform((byte) 0);
                    return;
                }
                break;

            case 3:
                // Action 0 spawns a type 45 hit box every frame and a type 44 on frame 19, and
                // shakes the screen after that frame.
                spawnEffect((byte) 45, mob, true);
                if (mob.frameIndex == 19)
                    spawnEffect((byte) 44, mob, true);
                if (mob.frameIndex > 19)
                    GameUtil.shake(8);
                if (mob.advanceFrame()) {
                    MobBrain.burstState = 4;
                    mob.setAction(1);
                    mob.setTransform((byte) 0);
                    return;
                }
                break;

            case 4:
                // On the first call after the reload, and again at half the period, three type 47
                // shots drop from random x positions along the top; with a period of 40 they drop
                // at countdowns 40 and 20.
                if (mob.damageTable[MobBrain.burstState][3] == mob.damageTable[MobBrain.burstState][2]) {
                    spawnEffectAt((byte) 47, mob, 0);
                    spawnEffectAt((byte) 47, mob, 0);
                    spawnEffectAt((byte) 47, mob, 0);
                }
                if (mob.damageTable[MobBrain.burstState][3] == mob.damageTable[MobBrain.burstState][2] >> 1) {
                    spawnEffectAt((byte) 47, mob, 0);
                    spawnEffectAt((byte) 47, mob, 0);
                    spawnEffectAt((byte) 47, mob, 0);
                }
                mob.nextFrame();
                if (tickRepeat(MobBrain.burstState, mob)) {
                    mob.damageTable[MobBrain.burstState][3] = mob.damageTable[MobBrain.burstState][2];
                    MobBrain.burstState = 0;
                }
                break;
        }
    }

    /**
     * Runs the boss and its two cursor sprites, effectUnitA and effectUnitB, through steps 0 to 7
     * on bossState. After whatever step ran, the cursors are placed 35 to either side and 40 above
     * the boss, and their frames are checked for hits on the focus unit. Coordinates passed to
     * moveTowardPoint are unscaled.
     */
    public static void runBossScript(Enemy2 mob) {
        switch (MobBrain.bossState) {
            case 0:
                // Step 0 in action 1 waits for the repeating countdown, then switches to action 0
                // and step 1; the action 0 block below also runs once in that same frame.
                if (mob.action == 1) {
                    mob.nextFrame();
                    GameUtil.effectUnitA.nextFrame();
                    GameUtil.effectUnitB.nextFrame();
                    if (tickRepeat(MobBrain.bossState, mob)) {
                        mob.damageTable[MobBrain.bossState][3] = mob.damageTable[MobBrain.bossState][2];
                        mob.setAction((byte) 0);
                        MobBrain.bossState = 1;
                    }
                }
                // Step 0 in action 0, entered from step 7, drifts toward a random x at y 344 until
                // the one-shot counter runs out, then moves to step 1.
                if (mob.action == 0) {
                    if (MobBrain.alerted)
                        moveTowardPoint(MobBrain.waitTicks, 344, mob);
                    else {
                        MobBrain.waitTicks = GameUtil.randomRange(144, 288);
                        MobBrain.alerted = true;
                    }
                    mob.nextFrame();
                    GameUtil.effectUnitA.nextFrame();
                    GameUtil.effectUnitB.nextFrame();
                    if (tickCounter(MobBrain.bossState, mob)) {
                        // The one-shot counter is reloaded from [0][0], so it counts again the
                        // next time step 0 runs in action 0.
                        mob.damageTable[MobBrain.bossState][1] = mob.damageTable[MobBrain.bossState][0];
                        MobBrain.bossState = 1;
                        MobBrain.alerted = false;
                    }
                }
                break;

            case 1:
                // Step 1 picks a random x between 144 and 288 on its first frame and flies there
                // at y 272; arriving sets waitTicks to 40, so step 2 aims at the player on its
                // first frame.
                if (MobBrain.alerted) {
                    if (moveTowardPoint(MobBrain.waitTicks, 272, mob)) {
                        MobBrain.bossState = 2;
                        MobBrain.waitTicks = 40;
                    }
                } else {
                    MobBrain.waitTicks = GameUtil.randomRange(144, 288);
                    MobBrain.alerted = true;
                }
                mob.nextFrame();
                GameUtil.effectUnitA.nextFrame();
                GameUtil.effectUnitB.nextFrame();
                break;

            default:
                break;

            case 2: {
                // Step 2 ends when its repeating countdown fires, switching to attack action 9 and
                // step 3.
                if (tickRepeat(MobBrain.bossState, mob)) {
                    mob.damageTable[MobBrain.bossState][3] = mob.damageTable[MobBrain.bossState][2];
                    mob.setAction((byte) 9);
                    MobBrain.bossState = 3;
                    break;
                }
                // tileX and tileY hold unscaled coordinates, in the same units as the arena
                // bounds.
                int tileX = mob.posX >> 7;
                int tileY = mob.posY >> 7;
                int gap = GameUtil.absolute(mob.posX - GameUtil.player.posX);
                int minGap = GameUtil.toFixed(27);
                // inside the arena: re-target the player now and then, out of it: bounce back in
                if (tileX > 80 && tileX < 356 && tileY > 249 && tileY < 298) {
                    // Inside the arena, the boss aims at the player every 40 frames. If it is
                    // horizontally within toFixed(27) of the player, it instead aims 120 away
                    // toward the arena centre x of 216, at a random y.
                    if (MobBrain.waitTicks >= 40) {
                        MobBrain.targetX = GameUtil.player.posX >> 7;
                        MobBrain.targetY = GameUtil.player.posY >> 7;
                        MobBrain.waitTicks = 0;
                        if (gap < minGap) {
                            if (tileX > 216)
                                MobBrain.targetX = tileX - 120;
                            else
                                MobBrain.targetX = tileX + 120;
                            MobBrain.targetY = GameUtil.randomRange(249, 298);
                        }
                    } else {
                        MobBrain.waitTicks++;
                    }
                } else if (tileY > 249 && tileY < 298) {
                    MobBrain.targetX = (216 - tileX) + 216;
                    MobBrain.targetY += GameUtil.randomRange(-48, 48);
                } else {
                    MobBrain.targetY = (273 - tileY) + 273;
                    MobBrain.targetX += GameUtil.randomRange(-48, 48);
                }
                moveTowardPoint(MobBrain.targetX, MobBrain.targetY, mob);
                mob.nextFrame();
                GameUtil.effectUnitA.nextFrame();
                GameUtil.effectUnitB.nextFrame();
                break;
            }

            case 3:
                // Step 3 runs at speed 6. On its first frame it records which side of the player
                // it is on: on the larger-x side it heads for (356, 249) playing frames 32 to 65
                // with cursor B, otherwise for (80, 249) playing frames 0 to 33 with cursor A.
                MobBrain.bossSpeed = 6;
                if (MobBrain.alerted) {
                    MobBrain.waitTicks = mob.posX - GameUtil.player.posX;
                    MobBrain.alerted = false;
                    if (MobBrain.waitTicks > 0) {
                        // The move is also made here on the first frame, so the boss steps twice
                        // in that frame.
                        moveTowardPoint(356, 249, mob);
                        mob.frameIndex = 32;
                        GameUtil.effectUnitB.setAction(1);
                        GameUtil.effectUnitB.setTransform((byte) 2);
                    } else {
                        moveTowardPoint(80, 249, mob);
                        mob.frameIndex = 0;
                        GameUtil.effectUnitA.setAction(1);
                    }
                }
                if (MobBrain.waitTicks > 0) {
                    moveTowardPoint(356, 249, mob);
                    if (mob.advanceFrameTo(65)) {
                        mob.setAction((byte) 0);
                        MobBrain.bossState = 4;
                    }
                    if (GameUtil.effectUnitB.advanceFrame())
                        GameUtil.effectUnitB.setAction(0);
                    GameUtil.effectUnitA.nextFrame();
                    // The active cursor fires type 33 shots from anchors 0 to 3 on its frames 15,
                    // 18, 21 and 24.
                    switch (GameUtil.effectUnitB.frameIndex) {
                        default:
                            break;

                        case 15:
                            spawnBullets((byte) 33, mob, 0, GameUtil.effectUnitB);
                            break;

                        case 18:
                            spawnBullets((byte) 33, mob, 1, GameUtil.effectUnitB);
                            break;

                        case 21:
                            spawnBullets((byte) 33, mob, 2, GameUtil.effectUnitB);
                            break;

                        case 24:
                            spawnBullets((byte) 33, mob, 3, GameUtil.effectUnitB);
                            break;
                    }
                    break;
                }
                moveTowardPoint(80, 249, mob);
                if (mob.advanceFrameTo(33)) {
                    mob.setAction((byte) 0);
                    MobBrain.bossState = 4;
                }
                if (GameUtil.effectUnitA.advanceFrame())
                    GameUtil.effectUnitA.setAction(0);
                GameUtil.effectUnitB.nextFrame();
                switch (GameUtil.effectUnitA.frameIndex) {
                    default:
                        break;

                    case 15:
                        spawnBullets((byte) 33, mob, 0, GameUtil.effectUnitA);
                        break;

                    case 18:
                        spawnBullets((byte) 33, mob, 1, GameUtil.effectUnitA);
                        break;

                    case 21:
                        spawnBullets((byte) 33, mob, 2, GameUtil.effectUnitA);
                        break;

                    case 24:
                        spawnBullets((byte) 33, mob, 3, GameUtil.effectUnitA);
                        break;
                }
                break;

            case 4:
                // Step 4 is a chain of waypoints counted in waitTicks: (216, 263), then slowly to
                // (216, 264), where the boss and cursors change action, then (216, 277), back up
                // to (216, 253) at speed 2, and down to (216, 301). The blocks are separate ifs,
                // so when a sub-step finishes the next one runs in the same frame.
                if (!MobBrain.alerted) {
                    MobBrain.waitTicks = 0;
                    MobBrain.alerted = true;
                }
                if (MobBrain.waitTicks == 0 && moveTowardPoint(216, 263, mob)) {
                    MobBrain.bossSpeed = 1;
                    MobBrain.waitTicks = 1;
                }
                if (MobBrain.waitTicks == 1) {
                    if (moveTowardPoint(216, 264, mob)) {
                        mob.setAction((byte) 11);
                        GameUtil.effectUnitA.setAction(3);
                        GameUtil.effectUnitB.setAction(3);
                        GameUtil.effectUnitB.setTransform((byte) 2);
                        MobBrain.waitTicks = 2;
                    }
                    GameUtil.effectUnitA.nextFrame();
                    GameUtil.effectUnitB.nextFrame();
                    mob.nextFrame();
                }
                if (MobBrain.waitTicks == 2) {
                    if (moveTowardPoint(216, 277, mob))
                        MobBrain.waitTicks = 3;
                    GameUtil.effectUnitA.nextFrame();
                    GameUtil.effectUnitB.nextFrame();
                    mob.nextFrame();
                }
                if (MobBrain.waitTicks == 3) {
                    if (moveTowardPoint(216, 253, mob)) {
                        MobBrain.waitTicks = 4;
                        mob.setAction((byte) 0);
                        MobBrain.bossSpeed = 2;
                    }
                    GameUtil.effectUnitA.nextFrame();
                    GameUtil.effectUnitB.nextFrame();
                    mob.nextFrame();
                }
                if (MobBrain.waitTicks == 4) {
                    mob.nextFrame();
                    if (moveTowardPoint(216, 301, mob)) {
                        MobBrain.waitTicks = 20;
                        MobBrain.bossState = 5;
                        // Arrival fires all seven anchors of both cursors, 14 type 34 shots, and
                        // enters step 5 with waitTicks 20 so that step aims at the player straight
                        // away.
                        spawnBullets((byte) 34, mob, 0, GameUtil.effectUnitA);
                        spawnBullets((byte) 34, mob, 1, GameUtil.effectUnitA);
                        spawnBullets((byte) 34, mob, 2, GameUtil.effectUnitA);
                        spawnBullets((byte) 34, mob, 3, GameUtil.effectUnitA);
                        spawnBullets((byte) 34, mob, 4, GameUtil.effectUnitA);
                        spawnBullets((byte) 34, mob, 5, GameUtil.effectUnitA);
                        spawnBullets((byte) 34, mob, 6, GameUtil.effectUnitA);
                        spawnBullets((byte) 34, mob, 0, GameUtil.effectUnitB);
                        spawnBullets((byte) 34, mob, 1, GameUtil.effectUnitB);
                        spawnBullets((byte) 34, mob, 2, GameUtil.effectUnitB);
                        spawnBullets((byte) 34, mob, 3, GameUtil.effectUnitB);
                        spawnBullets((byte) 34, mob, 4, GameUtil.effectUnitB);
                        spawnBullets((byte) 34, mob, 5, GameUtil.effectUnitB);
                        spawnBullets((byte) 34, mob, 6, GameUtil.effectUnitB);
                        GameUtil.effectUnitA.setAction(0);
                        GameUtil.effectUnitB.setAction(0);
                    }
                }
                break;

            case 5: {
                // Step 5 repeats the roaming of step 2 at speed 5, aiming at the player every 20
                // frames.
                MobBrain.bossSpeed = 5;
                if (tickRepeat(MobBrain.bossState, mob)) {
                    mob.damageTable[MobBrain.bossState][3] = mob.damageTable[MobBrain.bossState][2];
                    MobBrain.bossState = 6;
                    break;
                }
                int tileX = mob.posX >> 7;
                int tileY = mob.posY >> 7;
                int gap = GameUtil.absolute(mob.posX - GameUtil.player.posX);
                int minGap = GameUtil.toFixed(27);
                if (tileX > 80 && tileX < 356 && tileY > 249 && tileY < 298) {
                    if (MobBrain.waitTicks >= 20) {
                        MobBrain.targetX = GameUtil.player.posX >> 7;
                        MobBrain.targetY = GameUtil.player.posY >> 7;
                        MobBrain.waitTicks = 0;
                        if (gap < minGap) {
                            if (tileX > 216)
                                MobBrain.targetX = tileX - 120;
                            else
                                MobBrain.targetX = tileX + 120;
                            MobBrain.targetY = GameUtil.randomRange(249, 298);
                        }
                    } else {
                        MobBrain.waitTicks++;
                    }
                } else if (tileY > 249 && tileY < 298) {
                    MobBrain.targetX = (216 - tileX) + 216;
                    MobBrain.targetY += GameUtil.randomRange(-48, 48);
                } else {
                    MobBrain.targetY = (273 - tileY) + 273;
                    MobBrain.targetX += GameUtil.randomRange(-48, 48);
                }
                moveTowardPoint(MobBrain.targetX, MobBrain.targetY, mob);
                mob.nextFrame();
                GameUtil.effectUnitA.nextFrame();
                GameUtil.effectUnitB.nextFrame();
                break;
            }

            case 6:
                // Step 6 arrives with alerted true from step 4, so its first frame picks a random
                // x and clears the flag; it then flies to that x at y 272 and starts the sweep.
                if (!MobBrain.alerted) {
                    if (moveTowardPoint(MobBrain.waitTicks, 272, mob)) {
                        mob.setAction((byte) 10);
                        GameUtil.effectUnitA.setAction(2);
                        GameUtil.effectUnitB.setAction(2);
                        GameUtil.effectUnitB.setTransform((byte) 2);
                        MobBrain.bossState = 7;
                        MobBrain.waitTicks = 0;
                    }
                } else {
                    MobBrain.waitTicks = GameUtil.randomRange(144, 288);
                    MobBrain.alerted = false;
                }
                mob.nextFrame();
                GameUtil.effectUnitA.nextFrame();
                GameUtil.effectUnitB.nextFrame();
                break;

            case 7:
                // Step 7 plays the sweep and, when the boss animation ends, returns to step 0 in
                // action 0. Each cursor fires a type 35 shot on each of its frames 12 to 18.
                if (mob.advanceFrame()) {
                    mob.setAction((byte) 0);
                    MobBrain.bossState = 0;
                }
                if (GameUtil.effectUnitA.advanceFrame())
                    GameUtil.effectUnitA.setAction(0);
                if (GameUtil.effectUnitB.advanceFrame()) {
                    GameUtil.effectUnitB.setAction(0);
                    GameUtil.effectUnitB.setTransform((byte) 2);
                }
                switch (GameUtil.effectUnitA.frameIndex) {
                    default:
                        break;

                    case 12:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitA);
                        break;

                    case 13:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitA);
                        break;

                    case 14:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitA);
                        break;

                    case 15:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitA);
                        break;

                    case 16:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitA);
                        break;

                    case 17:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitA);
                        break;

                    case 18:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitA);
                        break;
                }
                switch (GameUtil.effectUnitB.frameIndex) {
                    default:
                        break;

                    case 12:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitB);
                        break;

                    case 13:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitB);
                        break;

                    case 14:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitB);
                        break;

                    case 15:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitB);
                        break;

                    case 16:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitB);
                        break;

                    case 17:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitB);
                        break;

                    case 18:
                        spawnBullets((byte) 35, mob, 0, GameUtil.effectUnitB);
                        break;
                }
                break;
        }
        // The cursors follow the boss after every step, so the hit test uses this frame's
        // positions.
        GameUtil.effectUnitA.posX = mob.posX + GameUtil.toFixed(35);
        GameUtil.effectUnitA.posY = mob.posY - GameUtil.toFixed(40);
        GameUtil.effectUnitB.posX = mob.posX - GameUtil.toFixed(35);
        GameUtil.effectUnitB.posY = mob.posY - GameUtil.toFixed(40);
        applyCursorHits(mob);
    }

    // Applies hits from both boss cursors to the focused character.
    private static void applyCursorHits(Enemy2 mob) {
        // Nothing happens without a living focus unit, and a type 96 focus unit is never hit.
        if (GameUtil.focusUnit == null)
            return;
        if (GameUtil.focusUnit.action == -1)
            return;
        if (GameUtil.focusUnit.type == 96)
            return;
        // Damage is the boss attack value, at least 1.
        int damage = mob.attack;
        if (damage <= 0)
            damage = 1;
        int[] focusBox = GameUtil.focusUnit.getCollisionRect(0, true, true);
        // The collision rects of all of cursor A's frames are tested, not only the current
        // frame's, so one call can land several hits; handleSpecialUnit returning true cancels a
        // hit.
        for (int frame = 0; frame < GameUtil.effectUnitA.getFrameCount(); frame++) {
            if (AnimatedSprite.overlapsBoxes(GameUtil.effectUnitA.getCollisionRect(frame, true, true), focusBox) && !GameUtil.handleSpecialUnit(GameUtil.focusUnit, (byte) 0)) {
                reactToHit(GameUtil.focusUnit);
                GameUtil.showMessage((byte) 1, GameUtil.focusUnit.posX, GameUtil.focusUnit.posY, damage, null);
                // During step 4, hits drain energy, floored at 0 and skipped once it is 0, and
                // leave health alone; in every other step they take health.
                if (MobBrain.bossState == 4) {
                    if (GameUtil.focusUnit.energy > 0) {
                        GameUtil.focusUnit.energy -= damage;
                        if (GameUtil.focusUnit.energy < 0)
                            GameUtil.focusUnit.energy = 0;
                    }
                } else {
                    GameUtil.focusUnit.health -= damage;
                }
                GameUtil.focusUnit.isFlashing = true;
                GameUtil.focusUnit.collisions = 10;
                // Only cursor A's hits advance turnTimer and reset waitFrames.
                GameUtil.turnTimer++;
                GameUtil.waitFrames = 0;
            }
        }
        for (int frame = 0; frame < GameUtil.effectUnitB.getFrameCount(); frame++) {
            if (AnimatedSprite.overlapsBoxes(GameUtil.effectUnitB.getCollisionRect(frame, true, true), focusBox) && !GameUtil.handleSpecialUnit(GameUtil.focusUnit, (byte) 2)) {
                GameUtil.showMessage((byte) 1, GameUtil.focusUnit.posX, GameUtil.focusUnit.posY, damage, null);
                reactToHit(GameUtil.focusUnit);
                if (MobBrain.bossState == 4) {
                    if (GameUtil.focusUnit.energy > 0) {
                        GameUtil.focusUnit.energy -= damage;
                        if (GameUtil.focusUnit.energy < 0)
                            GameUtil.focusUnit.energy = 0;
                    }
                } else {
                    GameUtil.focusUnit.health -= damage;
                }
                // Hits from either cursor set the flash and a collisions count of 10.
                GameUtil.focusUnit.isFlashing = true;
                GameUtil.focusUnit.collisions = 10;
            }
        }

    }

    /**
     * Puts a hit unit into one of the actions stepMonster handles: airborne units lose their
     * vertical speed and enter action 8, grounded ones enter action 5. killCount is set to 12
     * either way.
     */
    private static void reactToHit(Enemy2 mob) {
        if (mob.isAirborne) {
            mob.velY = 0;
            mob.setAction((byte) 8);
        } else {
            mob.setAction((byte) 5);
        }
        mob.killCount = 12;
    }

    /**
     * Fills every history row with the unit's current action, frame, position and facing, so a
     * trail starts collapsed onto the unit.
     */
    public static void recordHistory(int[][] history, Enemy2 mob) {
        for (int i = 0; i < history.length; i++) {
            history[i][0] = mob.actionIndex;
            history[i][1] = mob.frameIndex;
            history[i][2] = mob.posX;
            history[i][3] = mob.posY;
            history[i][4] = mob.facing;
        }

    }

    /**
     * Shifts the history one row older, writes the current state into row 0, then places each
     * sprite on an older sample: sprite 0 on the oldest row and sprite j on row last - j, so
     * sprites must not outnumber history rows. With 8 rows and 3 sprites, they show the unit as it
     * was 7, 6 and 5 calls ago. Only position and facing are applied.
     */
    public static void replayHistory(int[][] history, AnimatedSprite[] sprites, Enemy2 mob) {
        int last = history.length - 1;
        for (int j = last; j > 0; j--) {
            history[j][0] = history[j - 1][0];
            history[j][1] = history[j - 1][1];
            history[j][2] = history[j - 1][2];
            history[j][3] = history[j - 1][3];
            history[j][4] = history[j - 1][4];
        }
        history[0][0] = mob.actionIndex;
        history[0][1] = mob.frameIndex;
        history[0][2] = mob.posX;
        history[0][3] = mob.posY;
        history[0][4] = mob.facing;
        for (int j = 0; j < sprites.length; j++) {
            sprites[j].posX = history[last - j][2];
            sprites[j].posY = history[last - j][3];
            sprites[j].setTransform((byte) history[last - j][4]);
        }

    }

    /**
     * Spawns an attack effect for mob. As an object it becomes a hit box built from a collision
     * rect: rect 1 normally, rect 0 for effect 13 or unit types 34, 22 and 39, rect 2 for effects
     * 44 and 46, and the whole screen from the camera for effect 15. Otherwise it is a projectile
     * fired from an anchor point.
     */
    private static void spawnEffect(byte type, Enemy2 mob, boolean asObject) {
        if (asObject) {
            int[] box;
            int rectIndex = 1;
            if (type == 13 || mob.type == 34 || mob.type == 22 || mob.type == 39)
                rectIndex = 0;
            switch (type) {
                default:
                    box = mob.getCollisionRect(rectIndex, true, true);
                    break;

                case 44:
                case 46:
                    box = mob.getCollisionRect(2, true, true);
                    break;

                case 15:
                    box = (new int[]{
                            GameUtil.toFixed(GameUtil.cameraX), GameUtil.toFixed(GameUtil.cameraY), GameUtil.toFixed(240), GameUtil.toFixed(320)
                    });
                    break;
            }
            GameUtil.addProjectileFromData(type, box, mob, mob.facing);
            return;
        }
        // Projectiles start at anchor 2, or at anchor 0 for unit types 7, 8, 16 and 27.
        int anchor = 2;
        switch (mob.type) {
            default:
                break;

            case 7:
            case 8:
            case 16:
            case 27:
                anchor = 0;
                break;
        }
        int[] point = mob.getAnchorPoint(anchor, true, true);
        int speed = 0;
        int angle = adjustAngle(mob.facing, 0);
        int extra = 0;
        // Only effect 10 gets a speed: toFixed(8) straight ahead, or for type 16 toFixed(14) at
        // -60 degrees with extra toFixed(3). Every other effect starts still, pointing ahead.
        switch (type) {
            case 10:
                switch (mob.type) {
                    default:
                        speed = GameUtil.toFixed(8);
                        angle = adjustAngle(mob.facing, 0);
                        extra = 0;
                        break;

                    case 16:
                        speed = GameUtil.toFixed(14);
                        angle = adjustAngle(mob.facing, -60);
                        extra = GameUtil.toFixed(3);
                        break;
                }
                break;
        }
        GameUtil.addProjectile(point[0], point[1], type, speed, angle, mob.facing, extra, mob);
    }

    /**
     * Spawns a projectile of the given type from an anchor of mob, with speed, angle and offsets
     * taken from the table below. Type 47 instead starts at a random x between toFixed(24) and the
     * scaled map width, at y 0, and falls straight down at angle 90.
     */
    private static void spawnEffectAt(byte type, Enemy2 mob, int anchor) {
        int[] point;
        if (type == 47)
            point = (new int[]{
                    GameUtil.randomRange(GameUtil.toFixed(24), GameUtil.toFixed(GameUtil.mapPixelWidth)), 0
            });
        else
            point = mob.getAnchorPoint(anchor, true, true);
        int speed = 0;
        int angle = 0;
        int extra = 0;
        switch (type) {
            case 7:
                speed = GameUtil.toFixed(15);
                angle = adjustAngle(mob.facing, 0);
                // The offsets of 15 here and 12 for type 18 go toward the facing: they are
                // subtracted when facing is 2.
                if (mob.facing == 2)
                    point[0] -= GameUtil.toFixed(15);
                else
                    point[0] += GameUtil.toFixed(15);
                extra = 0;
                break;

            case 16:
                speed = 0;
                angle = 0;
                extra = 0;
                break;

            case 18:
                speed = GameUtil.toFixed(10);
                angle = adjustAngle(mob.facing, 0);
                extra = 0;
                if (mob.facing == 2)
                    point[0] -= GameUtil.toFixed(12);
                else
                    point[0] += GameUtil.toFixed(12);
                // Type 18 also starts at a random height offset from -12 to 2.
                point[1] += GameUtil.toFixed(GameUtil.randomRange(-12, 2));
                break;

            case 19:
                speed = GameUtil.toFixed(0);
                angle = adjustAngle(mob.facing, 0);
                extra = 0;
                break;

            case 21:
                speed = GameUtil.toFixed(10);
                angle = adjustAngle(mob.facing, 0);
                extra = 0;
                break;

            case 23:
                speed = GameUtil.toFixed(5);
                angle = adjustAngle(mob.facing, 0);
                extra = 0;
                break;

            case 24:
                speed = GameUtil.toFixed(20);
                angle = adjustAngle(mob.facing, -55);
                extra = GameUtil.toFixed(4);
                break;

            case 25:
                speed = GameUtil.toFixed(20);
                angle = adjustAngle(mob.facing, 0);
                extra = 0;
                break;

            case 27:
                speed = GameUtil.toFixed(10);
                angle = adjustAngle(mob.facing, 0);
                extra = 0;
                break;

            case 41:
                speed = GameUtil.toFixed(5);
                // Type 41 starts 22 higher and flies at angle 0 whatever the facing.
                point[1] -= GameUtil.toFixed(22);
                angle = 0;
                extra = 0;
                break;

            case 47:
                speed = GameUtil.toFixed(16);
                angle = 90;
                extra = 0;
                break;

            case 76:
                speed = GameUtil.toFixed(18);
                angle = adjustAngle(mob.facing, 0);
                extra = 0;
                break;
        }
        GameUtil.addProjectile(point[0], point[1], type, speed, angle, mob.facing, extra, mob);
    }

    /**
     * Mirrors a degree angle for facing 2 by reflecting it across the vertical axis: 0 becomes
     * 180, 36 becomes 144 and -50 becomes 230.
     */
    private static int adjustAngle(byte facing, int angle) {
        if (facing == 2)
            angle = 180 - angle;
        return angle;
    }

    /**
     * Moves mob by amount unscaled units along its facing, backward for facing 2, except that
     * action 10 always moves in the positive direction. If tryMove refuses, the whole step is
     * dropped rather than shortened.
     */
    public static void nudgeX(int amount, Enemy2 mob) {
        int step = GameUtil.toFixed(amount);
        if (mob.facing == 2 && mob.action != 10)
            step = -step;
        if (mob.tryMove(step))
            mob.posX += step;
    }

    /**
     * Like nudgeX but ignores facing, so the sign of amount picks the direction.
     */
    public static void nudgeRandom(int amount, Enemy2 mob) {
        int step = GameUtil.toFixed(amount);
        if (mob.tryMove(step))
            mob.posX += step;
    }

    /**
     * Applies knockbackSpeed as a horizontal slide while stunTimer is 0, capped at 23 in the
     * positive direction. Friction of 1 a frame toward zero applies only after a successful move,
     * and only to units on the ground and not charging or to flyers; a speed of 5 moves 5, 4, 3, 2
     * and 1 and then stops. A blocked move keeps the speed for the next frame.
     */
    private static void driftTowardGoal(Enemy2 mob) {
        if (mob.stunTimer == 0) {
            if (mob.knockbackSpeed > 23)
                mob.knockbackSpeed = 23;
            int step = GameUtil.toFixed(mob.knockbackSpeed);
            if (mob.tryMove(step)) {
                mob.posX += step;
                if (!mob.isAirborne && !mob.isCharging || mob.isFlying) {
                    if (mob.knockbackSpeed > 0) {
                        mob.knockbackSpeed--;
                        return;
                    }
                    if (mob.knockbackSpeed < 0)
                        mob.knockbackSpeed++;
                }
            }
        }
    }

}
