/*
 * Creates and runs the short-lived attack objects that an Enemy2 source launches: hit boxes fixed
 * to their source and free projectiles that fly, curve, home in on targets or fall under gravity.
 * Each constructor copies stats from the source and then calls configure, which sets per-type
 * stats, animation templates and starting velocity. update is the per-frame step. It plays out the
 * dying state, culls the minion when off screen, ends it on terrain through isBlocked, applies
 * gravity and velocity, runs the per-type behaviour, and finally advances the animation. Hits go
 * through checkHits, hitFirstAndExpire, strikeNearby or expireOnContact. Friendly minions test
 * GameUtil.units, while hostile ones test the player and the companion. setState(-1) starts the
 * dying animation and -2 marks the minion for removal.
 */
import javax.microedition.lcdui.Graphics;

public final class Minion extends Actor {
   
    /**
     * When true, entering the dying state rebuilds the mask from collision rect 1 and runs
     * checkHits, so the minion deals one more round of damage as it ends.
     */
    public boolean armed = false;
    /**
     * Picks the culling test in update: flying minions are removed once GameUtil.isNearScreen
     * fails, the others only once GameUtil.isInExtendedView fails.
     */
    public boolean flying = false;
    /**
     * Skips only the tile test in isBlocked; crossing the left, right or bottom map edge still
     * counts as blocked.
     */
    public boolean passable = false;
    
    /**
     * Selects the target set in every hit routine: friendly minions test the entries of
     * GameUtil.units, the others test GameUtil.player and GameUtil.companion.
     */
    public boolean friendly;
    /**
     * Copied from the source's attack in both constructors and handed to GameUtil.applyAttack;
     * configure overwrites it with fixed values for types 11 and 12.
     */
    public int damage;
    /**
     * Added to velY by accelerate on each moving frame; isBlocked also reads it, so a minion with
     * gravity <= 0 is stopped when it rises above the top row.
     */
    public int gravity;
    /**
     * Box tested by checkHits through AnimatedSprite.overlapsBoxes; the first constructor supplies
     * it, and type 11, armed deaths and type 10 from source 16 rebuild it from getCollisionRect.
     */
    public int[] mask;
    /**
     * Set to true only by the first constructor; update then skips view culling, obstacle checks
     * and movement for the minion.
     */
    public boolean spawned = false;
    /**
     * Set by the moving constructor and cleared at the end of update, so the first update leaves
     * the minion at the position the constructor gave it.
     */
    public boolean justCreated;
    /**
     * Magnitude handed to setVelocity; the acceleration ramps in update raise it in
     * GameUtil.toFixed steps until it reaches a per-type limit.
     */
    public int speed;
    /**
     * Heading in degrees for GameUtil.cosFixed and sinFixed; curving cases keep adding to it, so
     * it can pass 360 or go negative, and updateFrameFromAngle folds it back into range.
     */
    public int angle;
    /**
     * Slot with several uses. For homing types 55 and 60 it is an index into GameUtil.units, with
     * -1 meaning none chosen. Types 41, 56 and 59 hold their launch speed in it, types 52 and 57 a
     * random action, and type 63 its launch delay step.
     */
    public int targetIndex;
    /**
     * Degrees that steerTowardTarget turns per call: 30 for type 55 and 6 for type 60.
     */
    public int scanAngle;
    /**
     * Set per type in configure; its only read in this class is in setState, where it selects the
     * GameUtil.skillTemplates entry used for the dying animation.
     */
    public int soundId;
    /**
     * Passed to advanceFrameReset at the end of each update; only type 41 changes it from 0, to 4.
     */
    public int effect = 0;
    /**
     * hitStun, knockback and launch are set in configure, and for types 54 and 58 in update, but
     * never read in this class; GameUtil.applyAttack receives the minion itself.
     */
    public int hitStun;
    public int knockback;
    public int launch;
    /**
     * Written by configure and by types 54 and 58 when their last strike is upgraded; not read
     * inside this class.
     */
    public byte spriteKind = 0;
    /**
     * These flags, through stationary, are set per type in configure and not read inside this
     * class; they travel with the minion into GameUtil.applyAttack.
     */
    public boolean hidden;
    public boolean solid;
    public boolean alwaysHits;
    public boolean collidable = false;
    public boolean ignoresDefense = false;
    public boolean stationary = false;
    /**
     * Both constructors read its attack, accuracy, critRate and type straight away, so it must be
     * non-null at construction.
     */
    public Enemy2 source = null;
    public int accuracy = 0;
    public int critRate = 0;
    /**
     * When true, update ends by advancing the animation through advanceFrameReset, except for the
     * types listed there that drive their own frames.
     */
    public boolean attacks = false;

    static {
        int[] colors = {16777215, 11517183, 2312447};
    }

    /**
     * Builds a hit box attached to its source: the caller's mask is the area tested, and spawned =
     * true keeps update from moving or culling it by view. speed and angle stay 0 here, so any
     * setVelocity in configure gives zero velocity.
     */
    public Minion(byte kind, int[] mask, Enemy2 source, byte direction) {
        type = kind;
        this.source = source;
        damage = this.source.attack;
        accuracy = this.source.accuracy;
        critRate = this.source.critRate;
        // Source types 99 and 96 produce friendly minions that hit units; any other source
        // produces a hostile one that hits the player and the companion.
        if (this.source.type == 99) {
            friendly = true;
        } else if (this.source.type == 96) {
            // In GameUtil.actionMode 2, a minion from source type 96 deals the player's attack
            // instead of the source's.
            if (GameUtil.actionMode == 2) {
                damage = GameUtil.player.attack;
            }
            friendly = true;
        } else {
            friendly = false;
        }
        this.mask = mask;
        spawned = true;
        this.facing = direction;
        configure();
    }
       
    /**
     * Builds a free projectile at (x, y). The velocity from speed and angle is set before
     * configure, so cases that keep it need no call of their own. posX and posY must also be set
     * before configure, because type 41 compares posX with the player's to choose its heading.
     */
    public Minion(int x, int y, byte kind, int speed, int angle,
                  byte direction, int gravity, Enemy2 source) {
        // Makes the first update skip gravity and movement.
        justCreated = true;
        type = kind;
        this.source = source;
        damage = this.source.attack;
        accuracy = this.source.accuracy;
        critRate = this.source.critRate;
       
        this.gravity = gravity;
        // The same friendliness rule as the attached constructor, without the actionMode override
        // of damage.
        if (this.source.type == 99 || this.source.type == 96) {
            friendly = true;
        } else {
            friendly = false;
        }
        this.facing = direction;
       
        this.speed = speed;
        this.angle = angle;
        setVelocity(this.speed, this.angle);
        posX = x;
        posY = y;
        configure();
    }

    // sets up the stats and animation for this minion's type
    private void configure() {
        // Two-level dispatch: the minion type picks the case, and types 1, 2 and 10 branch again
        // on source.type. Fields a case does not assign keep their earlier values: the defaults,
        // or the speed, angle and velocity set by the constructor.
        switch (type) {
            //<editor-fold defaultstate="collapsed" desc=" 1 ">
            case 1:
                // Set before the inner switch, so the source types 26, 39 and 99 and the default
                // branch, which assign no sprite kind, end up with 1.
                spriteKind = 1;
                switch (source.type) {
                    case 4:
                        spriteKind = 1;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 10;
                        launch = 20;
                        hidden = false;
                        solid = true;
                        alwaysHits = false;
                        break;
                       
                case 5:
                        spriteKind = 1;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 12;
                        launch = 25;
                        hidden = false;
                        solid = false;
                        alwaysHits = true;
                        break;
                       
                case 6:
                        spriteKind = 1;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 16;
                        launch = 30;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
                case 7:
                        spriteKind = 0;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 5;
                        launch = 25;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
                case 8:
                        spriteKind = 4;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 12;
                        launch = 25;
                        hidden = false;
                        solid = true;
                        alwaysHits = false;
                        break;
                       
                case 9:
                        spriteKind = 1;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 7;
                        launch = 30;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
                case 14:
                        spriteKind = 1;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 5;
                        launch = 25;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;

                case 15:
                        spriteKind = 1;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 5;
                        launch = 25;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
                case 17:
                        spriteKind = 1;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 3;
                        launch = 25;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
case 26:
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = -2;
                        // Source 26 takes its launch from the source's idleTimer and uses the only
                        // negative knockback in this table.
                        launch = source.idleTimer;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                case 28:
                        spriteKind = 2;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 6;
                        launch = 30;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
                case 39:
                        collidable = true;
                        ignoresDefense = true;
                        hitStun = source.stunTimer;
                        knockback = 0;
                        launch = 25;
                        hidden = false;
                        solid = true;
                        alwaysHits = true;
                        break;
                       
                case 99:
                        collidable = true;
                        // Source 99 takes hit stun from the hardAttack stat of gear item 0 when
                        // one is equipped; otherwise hitStun keeps its previous value.
                        if (GameUtil.bagScreen.getGearItem(0) != null) {
                            hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                        }
                        knockback = 0;
                        launch = 20;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
                    default:
                        // Source types without their own entry copy the source's stunTimer,
                        // frameCounter and idleTimer as hit stun, knockback and launch.
                        hitStun = source.stunTimer;
                        knockback = source.frameCounter;
                        launch = source.idleTimer;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                }
                break;
//</editor-fold>
            //<editor-fold defaultstate="collapsed" desc=" 2 ">
            case 2:
                spriteKind = 1;
                switch (source.type) {
                    case 4:
                        spriteKind = 5;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 20;
                        launch = 40;
                        hidden = false;
                        solid = true;
                        alwaysHits = false;
                        break;

                    case 5:
                        spriteKind = 4;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 20;
                        launch = 33;
                        hidden = false;
                        solid = true;
                        alwaysHits = true;
                        break;
                       
                case 9:
                        spriteKind = 4;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 8;
                        launch = 28;
                        hidden = false;
                        solid = true;
                        alwaysHits = false;
                        break;
                       
                case 14:
                        spriteKind = 3;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 10;
                        launch = 25;
                        hidden = false;
                        solid = true;
                        alwaysHits = false;
                        break;
                       
                case 15:
                        spriteKind = 3;
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 10;
                        launch = 25;
                        hidden = false;
                        solid = true;
                        alwaysHits = false;
                        break;

        case 99:
                        collidable = true;
                        if (GameUtil.bagScreen.getGearItem(0) != null) {
                            hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                        }
                        knockback = 3;
                        launch = 20;
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                        break;
                       
                    default:
                        // Other sources read hit stun, knockback and launch from gear item 0's
                        // stats; with no item equipped, all three stay unchanged.
                        if (GameUtil.bagScreen.getGearItem(0) != null) {
                            hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                            knockback = GameUtil.bagScreen.getGearItem(0).stats.recoil;
                            launch = GameUtil.bagScreen.getGearItem(0).stats.airAttack;
                        }
                        hidden = false;
                        solid = false;
                        alwaysHits = false;
                }
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 3 ">
            case 3:
                spriteKind = 3;
                collidable = true;
                ignoresDefense = true;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                launch = 25;
                knockback = 3;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 5 ">
            case 5:
                spriteKind = 5;
                collidable = true;
                hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                knockback = 16;
                launch = 20;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 6 ">
            case 6:
                spriteKind = 2;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                    knockback = GameUtil.bagScreen.getGearItem(0).stats.recoil;
                    launch = GameUtil.bagScreen.getGearItem(0).stats.airAttack;
                }
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
             //<editor-fold defaultstate="collapsed" desc=" 8 ">
            case 8:
                collidable = true;
                ignoresDefense = true;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                // Launch scales with GameUtil.moveDelay: for example, a moveDelay of 1280 shifts
                // down to 10, which gives a launch of 40.
                launch = (GameUtil.moveDelay >> 7) * 4;
                knockback = 1;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 10 ">
            case 10:
                attacks = true;
                // Starts from the source's own counters; only source 16 replaces them below.
                hitStun = source.stunTimer;
                knockback = source.frameCounter;
                launch = source.idleTimer;
                hidden = false;
                solid = false;
                alwaysHits = false;
                // Source type picks the template and soundId. Source 16 also becomes collidable
                // and solid with a stage template and action 13, and update then handles it
                // through expireOnContact, while setState deals its damage.
                switch (source.type) {
                    case 7:
                        setTemplate(GameUtil.hazardTemplates[1]);
                        soundId = 0;
                        break;

                    case 8:
                        setTemplate(GameUtil.hazardTemplates[1]);
                        soundId = 0;
                        setAction(1);
                        break;

                case 16:
                        collidable = true;
                        hitStun = source.stunTimer;
                        knockback = 10;
                        launch = 40;
                        solid = true;
                        setTemplate(GameUtil.stageTemplates[8]);
                        setAction(13);
                        soundId = 0;
                        break;
                       
                case 24:
                        setTemplate(GameUtil.hazardTemplates[8]);
                        soundId = 8;
                        break;
                       
                case 33:
                        setTemplate(GameUtil.hazardTemplates[6]);
                        soundId = 4;
                        break;
                }
                // Velocity and transform are recomputed after the inner switch, so they apply
                // whichever source branch ran.
                setVelocity(speed, angle);
                setTransform(facing);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 11 ">
            case 11:
                damage = 5;
                stationary = true;
                ignoresDefense = true;
                collidable = true;
                attacks = true;
                hitStun = 0;
                knockback = 0;
                launch = 50;
                hidden = false;
                solid = true;
                alwaysHits = false;
                // setTemplate must come before getCollisionRect so the mask is taken from this
                // template, and facing then doubles as the action index.
                setTemplate(GameUtil.skillTemplates[4]);
                mask = getCollisionRect(0, true, true);
                setAction(facing);
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 12 ">
            case 12:
                damage = 50;
                ignoresDefense = true;
                stationary = true;
                collidable = true;
                attacks = true;
                hitStun = 0;
                knockback = 0;
                launch = 50;
                hidden = false;
                solid = true;
                alwaysHits = false;
                setTemplate(GameUtil.skillTemplates[5]);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 16 ">
            case 16:
                collidable = true;
                passable = true;
                ignoresDefense = true;
                attacks = true;
                setTemplate(GameUtil.hazardTemplates[4]);
                soundId = 0;
                setVelocity(speed, angle);
                knockback = 0;
                launch = 30;
                hidden = false;
                solid = true;
                alwaysHits = true;
                setTransform((byte) 6);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 18 ">
            case 18:
                armed = true;
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.hazardTemplates[1]);
                soundId = 7;
                setVelocity(speed, angle);
                knockback = 1;
                launch = 25;
                hidden = false;
                solid = false;
                alwaysHits = false;
                setTransform(facing);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 19 ">
            case 19:
                passable = true;
                collidable = true;
                ignoresDefense = true;
                attacks = true;
                setTemplate(GameUtil.hazardTemplates[4]);
                soundId = 7;
                setVelocity(speed, angle);
                knockback = 0;
                launch = 30;
                hidden = false;
                solid = false;
                alwaysHits = true;
                setTransform(facing);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 33 ">
            case 33:
                attacks = true;
                setTemplate(GameUtil.hazardTemplates[14]);
                soundId = 1;
                setVelocity(speed, angle);
                updateFrameFromAngle();
                hitStun = source.stunTimer;
                knockback = source.frameCounter;
                launch = source.idleTimer;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 34 ">
            case 34:
                attacks = true;
                setTemplate(GameUtil.hazardTemplates[14]);
                soundId = 1;
                setVelocity(speed, angle);
                hitStun = source.stunTimer;
                knockback = source.frameCounter;
                launch = source.idleTimer;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 35 ">
            case 35:
                attacks = true;
                setTemplate(GameUtil.hazardTemplates[14]);
                soundId = 1;
                setVelocity(speed, angle);
                hitStun = source.stunTimer;
                knockback = source.frameCounter;
                launch = source.idleTimer;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 40 ">
            case 40:
                flying = true;
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateA);
                soundId = 4;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                knockback = 3;
                launch = 20;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 41 ">
            case 41:
                // The given speed is kept in targetIndex before the heading is chosen.
                targetIndex = speed;
                collidable = true;
                passable = true;
                attacks = true;
                // Points the shot at the player's side: angle 180 with facing 2 when the minion is
                // to the right of the player, otherwise angle 0 with facing 0.
                if (posX > GameUtil.player.posX) {
                    facing = 2;
                    angle = 180;
                } else {
                    facing = 0;
                    angle = 0;
                }
                setTemplate(GameUtil.hazardTemplates[16]);
                soundId = 4;
                setVelocity(speed, angle);
                hitStun = source.stunTimer;
                knockback = 0;
                launch = 30;
                hidden = false;
                solid = true;
                alwaysHits = true;
                setTransform(facing);
                effect = 4;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 48 ">
            case 48:
                spriteKind = 4;
                collidable = true;
                hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                knockback = 16;
                launch = 10;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 49 ">
            case 49:
                spriteKind = 3;
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateB);
                // angle / 90 selects the action: for example, angle 270 gives action 3, and angle
                // 0 leaves the template's default action.
                if (angle != 0) {
                    setAction(angle / 90);
                }
                soundId = 0;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                knockback = 16;
                launch = 20;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 50 ">
            case 50:
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateC);
                soundId = 0;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                knockback = 2;
                launch = 20;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 51 ">
            case 51:
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateC);
                setAction(1);
                soundId = 0;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                knockback = 10;
                launch = 15;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 52 ">
            case 52:
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.heroTemplates[4]);
                // The random action is kept in targetIndex, and update later passes it to
                // faceTarget.
                targetIndex = GameUtil.randomRange(0, 3);
                setAction(targetIndex);
                soundId = 0;
                hitStun = source.stunTimer;
                knockback = 2;
                launch = 20;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 53 ">
            case 53:
                flying = true;
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateA);
                soundId = 4;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                knockback = 0;
                launch = 20;
                hidden = false;
                solid = true;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 54 ">
            case 54:
                spriteKind = 1;
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateC);
                soundId = 4;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                knockback = 1;
                launch = 15;
                hidden = false;
                solid = true;
                alwaysHits = true;
                setTransform(facing);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 55 ">
            case 55:
                targetIndex = -1;
                scanAngle = 30;
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateB);
                if (angle != 0) {
                    setAction(angle / 90);
                }
                soundId = 0;
                if (GameUtil.bagScreen.getGearItem(0) != null) {
                    hitStun = GameUtil.bagScreen.getGearItem(0).stats.hardAttack;
                }
                knockback = 0;
                launch = 10;
                hidden = false;
                solid = true;
                alwaysHits = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 56 ">
            case 56:
                collidable = true;
                attacks = true;
                // Holds the launch speed in targetIndex and zeroes the real speed, so the minion
                // stays still until update restores it at frameTimer 7.
                targetIndex = speed;
                speed = 0;
                setVelocity(speed, angle);
                setTemplate(GameUtil.heroTemplates[0]);
                soundId = 5;
                hitStun = source.stunTimer;
                knockback = 5;
                launch = 20;
                // Minions from source 99 cause no hit stun.
                if (source.type == 99) {
                    hitStun = 0;
                }
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 57 ">
            case 57:
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.heroTemplates[4]);
                // The random action is kept in targetIndex and is replayed by setState as the
                // dying action.
                targetIndex = GameUtil.randomRange(0, 3);
                setAction(targetIndex);
                soundId = 4;
                hitStun = source.stunTimer;
                if (source.type == 99) {
                    hitStun = 0;
                }
                knockback = 5;
                launch = 20;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 58 ">
            case 58:
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.weaponTemplateC);
                soundId = 4;
                hitStun = source.stunTimer;
                knockback = 10;
                launch = 20;
                hidden = false;
                solid = false;
                alwaysHits = true;
                setTransform(facing);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 59 ">
            case 59:
                collidable = true;
                attacks = true;
                // Same hold-then-launch setup as type 56; update restores the speed at frameTimer
                // 4.
                targetIndex = speed;
                speed = 0;
                setVelocity(speed, angle);
                setTemplate(GameUtil.heroTemplates[0]);
                soundId = 5;
                hitStun = 0;
                knockback = 5;
                launch = 20;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 60 ">
            case 60:
                // Homing setup: -1 makes the first steering update look for a target, and each
                // steer turns 6 degrees.
                targetIndex = -1;
                scanAngle = 6;
                collidable = true;
                attacks = true;
                setTemplate(GameUtil.heroTemplates[2]);
                soundId = 0;
                hitStun = 0;
                knockback = 0;
                launch = 10;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 61 ">
            case 61:
                collidable = true;
                attacks = true;
                setVelocity(speed, angle);
                setTemplate(GameUtil.heroTemplates[2]);
                soundId = 0;
                hitStun = source.stunTimer;
                knockback = 5;
                launch = 20;
                if (source.type == 99) {
                    hitStun = 0;
                }
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 62 ">
            case 62:
                collidable = true;
                attacks = true;
                setVelocity(speed, angle);
                setTemplate(GameUtil.heroTemplates[2]);
                soundId = 0;
                updateFrameFromAngle();
                hitStun = source.stunTimer;
                knockback = 5;
                launch = 20;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 63 ">
            case 63:
                collidable = true;
                attacks = true;
                // The delay step is angle / 30: angle 60 gives 2, so update launches this minion
                // at frameTimer 65, while angle 0 launches at 45.
                if (angle == 0) {
                    targetIndex = angle;
                } else {
                    targetIndex = angle / 30;
                }
                setVelocity(speed, angle);
                setTemplate(GameUtil.heroTemplates[2]);
                soundId = 0;
                setAction(20);
                hitStun = 2;
                knockback = 5;
                launch = 20;
                hidden = false;
                solid = false;
                alwaysHits = false;
                break;
            //</editor-fold>
        }
    }

    //<editor-fold defaultstate="collapsed" desc=" compute velocity values based on angle ">
    private void setVelocity(int velocity, int angle) {
        // The >> 14 divides out the scale of the trig values: if cosFixed(0) is 16384, velocity
        // 1000 at angle 0 gives velX 1000 and velY 0.
        super.velX = (velocity * GameUtil.cosFixed(angle)) >> 14;
        super.velY = (velocity * GameUtil.sinFixed(angle)) >> 14;
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" draw ">
    public final void draw(Graphics g) {
        // Type 17 is drawn only while frameTimer is below 100; types 11 and 56 draw the same way
        // as the default.
        switch (type) {
            case 11:
            case 56:
                draw(g, getScreenX(), getScreenY());
                break;
            case 17:
                if (frameTimer < 100) {
                    draw(g, getScreenX(), getScreenY());
                }
                break;
            default:
                draw(g, getScreenX(), getScreenY());
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" update ">
    public final boolean update() {
        // Nothing moves or hits while the minion is dying; only the animation advances.
        if (action == -1) {//object in process of dying
            if (advanceFrame()) {
                setState((byte) -2);
            }
            return false;//will be destroyed when finished
        }
       
        // Unattached minions that drift out of view are marked for removal at once, and true is
        // returned only from these off-screen exits.
        if (!spawned) {
            if (flying) {
                if (!GameUtil.isNearScreen(this)) {
                    setState((byte) -2);
                    return true;
                }
            } else {
                if (!GameUtil.isInExtendedView(this)) {
                    setState((byte) -2);
                    return true;
                }
            }
           
            // The listed types fly through terrain; any other type starts dying when blocked and
            // does nothing else this update.
            if (action != -1) {//check for termination due to obstacles
                if (isBlocked()) {
                    switch (type) {
                        case 40:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 58:
                            break;
                        default:
                            setState((byte) -1);
                            return false;
                    }
                }
            }
        } else {
            // Attached types 11 and 12 return true when away from the screen, but their state is
            // left unchanged.
            switch (type) {
                case 11:
                case 12:
                    if (!GameUtil.isNearScreen(this)) {
                        return true;
                    }
                    break;
            }
        }
       
        // Gravity is applied before the step, so this frame's movement already includes it.
        if (!spawned && !justCreated) {
            accelerate();
            applyVelocity();
        }
       
        switch (type) {//<editor-fold defaultstate="collapsed" desc=" actions ">
            //<editor-fold defaultstate="collapsed" desc=" 10 ">
            case 10:
                // A shot from source 16 only ends on contact and deals its damage later in
                // setState; other sources damage the first target they touch.
                switch (source.type) {
                    case 16:
                        expireOnContact();
                        break;
                       
                    default:
                        hitFirstAndExpire();
                        break;
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 40 ">
            case 40:
                // Speeds up by toFixed(2) while below toFixed(23), so it can end up to one step
                // above that limit. It strikes every third frame and curves 5 degrees per update,
                // in the direction set by facing. In this class it is removed only by the flying
                // off-screen test.
                frameTimer++;
                if (speed < GameUtil.toFixed(23)) {
                    speed += GameUtil.toFixed(2);
                }
                setVelocity(speed, angle);
                if (frameTimer % 3 == 0) {
                    strikeNearby();
                }
                if (facing == 2) {
                    angle += 5;
                } else {
                    angle -= 5;
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 49 ">
            case 49:
                // Spins 40 degrees per update and strikes once, at frameTimer 5; it is marked for
                // removal once frameTimer passes 10.
                if (frameTimer == 5) {
                    strikeNearby();
                }
                if (speed < GameUtil.toFixed(20)) {
                    speed += GameUtil.toFixed(2);
                    setVelocity(speed, angle);
                }
                angle += 40;
                setVelocity(speed, angle);
                if (frameTimer > 10) {
                    setState((byte) -2);
                }
                frameTimer++;
                break;
//</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 50, 51 ">
            case 50:
            case 51:
                // Strikes on even frames of the animation and is removed when advanceFrame reports
                // the last frame.
                if (frameIndex % 2 == 0) {
                    strikeNearby();
                }
                if (advanceFrame()) {
                    setState((byte) -2);
                }
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 52 ">
            case 52:
                // actionIndex 4 is the resting phase entered through setAction(4) below; there the
                // minion keeps facing its stored action and is removed once frameTimer passes 12.
                if (actionIndex == 4) {
                    faceTarget(targetIndex);
                    if (frameTimer > 12) {
                        setState((byte) -2);
                    }
                } else {
                    if (speed < GameUtil.toFixed(23)) {
                        speed += GameUtil.toFixed(2);
                    }
                    setVelocity(speed, angle);
                   
                    if (isBlocked()) {//stopped by obstacle
                        setAction(4);
                        action = 0;
                        super.velY = 0;
                        super.velX = 0;
                        // Depth into the current 24-unit tile plus one: for example, posY >> 7 =
                        // 53 gives 53 % 24 + 1 = 6, which lifts the minion to 47, the last unit of
                        // the row above.
                        int collisionDepth = (posY >> 7) % 24 + 1;
                        posY -= GameUtil.toFixed(collisionDepth);
                        frameTimer = 0;
                    }
                       
                    nextFrame();
                }
                // Strikes on every even frameTimer in both phases.
                if (frameTimer % 2 == 0) {//every 2 frames
                    strikeNearby();
                }
                frameTimer++;
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 53 ">
            case 53:
                // Accelerates by one step up to about toFixed(23) and curves 1 degree per update.
                // It strikes every target it overlaps while frameTimer is below 10, and after that
                // it ends on its first hit.
                frameTimer++;
                if (speed < GameUtil.toFixed(23)) {
                    speed += GameUtil.toFixed(1);
                }
                setVelocity(speed, angle);
                if (frameTimer < 10) {
                    strikeNearby();
                } else {
                    hitFirstAndExpire();
                }
                if (facing == 2) {
                    angle += 1;
                } else {
                    angle -= 1;
                }
                break;
//</editor-fold>
                   
            //<editor-fold defaultstate="collapsed" desc=" 54 ">
            case 54:
                // Strikes every update. At frameTimer 54 the last strike is made heavier, and the
                // minion is then removed in the same update. If the source is in action 22, the
                // source's frame jumps to 16.
                frameTimer++;
                if (frameTimer == 54) {
                    spriteKind = 5;
                    knockback = 16;
                    launch = 30;
                }
                strikeNearby();
                if (frameTimer > 53) {
                    setState((byte) -2);
                    if (source.action == 22) {
                        source.frameIndex = 16;
                    }
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 55 ">
            case 55:
                // Phase one, frameTimer 0 to 34: circles 10 degrees per update and strikes every
                // fourth frame. From 35 it switches to action 4, strikes each update, speeds up to
                // about toFixed(15) and homes on a target. Steering stops at frameTimer 75, and
                // the minion is removed after 85.
                if (frameTimer == 35) {
                    setAction(4);
                }
                if (frameTimer < 35) {
                    if (frameTimer % 4 == 0) {
                        strikeNearby();
                    }
                    angle += 10;
                    setVelocity(speed, angle);
                } else {
                    strikeNearby();
                    if (speed < GameUtil.toFixed(15)) {
                        speed += GameUtil.toFixed(1);
                        setVelocity(speed, angle);
                    }
                    if (targetIndex == -1) {//homes in on closest enemy
                        targetIndex = findNearestTarget();
                        setVelocity(speed, angle);
                    } else {//target was selected previously
                        // A target that is gone or dying is replaced by the nearest one; a result
                        // of -1 makes the next update search again.
                        if (GameUtil.units[targetIndex] != null
                                && GameUtil.units[targetIndex].action != -1) {
                            if (frameTimer < 75) {
                                steerTowardTarget();
                            }
                        } else {//target destroyed, needs new target selected
                            targetIndex = findNearestTarget();
                        }
                    }
                }
                    if (frameTimer > 85) {
                        setState((byte) -2);
                    }
                frameTimer++;
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 56 ">
            case 56:
                // Released at frameTimer 7 with the speed held in targetIndex, on a new template
                // and with the frame matched to its heading; it ends on its first hit.
                frameTimer++;
                if (frameTimer == 7) {
                    speed = targetIndex;
                    setVelocity(speed, angle);
                    setTemplate(GameUtil.heroTemplates[3]);
                    updateFrameFromAngle();
                }
                hitFirstAndExpire();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 57 ">
            case 57:
                // Two phases. In the first, it slows by one step and turns 10 degrees per update
                // until speed reaches 0, then waits for a stop condition. In the second
                // (actionIndex 4), it restarts at toFixed(5) and speeds up while turning 15
                // degrees per update, until it reaches about toFixed(23). It strikes every update
                // and is ended only by culling or terrain.
                frameTimer++;
                if (actionIndex == 4) {
                    if (speed < GameUtil.toFixed(23)) {
                        speed += GameUtil.toFixed(1);
                        angle += 15;
                    }
                    setVelocity(speed, angle);
                } else {
                    if (speed > 0) {
                        angle += 10;
                        speed -= GameUtil.toFixed(1);
                        setVelocity(speed, angle);
                    }
                    // The first phase ends when the source is null. A non-99 source also ends it
                    // by leaving action 11, and a 99 source ends it once frameTimer passes 30.
                    boolean shouldStop = false;
                    if (source == null) {//host disappeared
                        shouldStop = true;
                    } else {
                        if (source.type != 99) {
                            if (source.action != 11) {
                                shouldStop = true;
                            } else {
                                // Even while the source stays in action 11, a value of 30 in
                                // column 3 of its damageTable row for MobBrain.aiState ends the
                                // first phase.
                                if (source.damageTable[MobBrain.aiState][3] == 30) {
                                    shouldStop = true;
                                }
                            }
                        } else {
                            if (frameTimer > 30) {
                                shouldStop = true;
                            }
                        }
                    }
                    // The action check keeps a minion that is already dying from being switched
                    // back to a moving phase.
                    if (shouldStop && action != -1) {
                        setAction(4);
                        speed = GameUtil.toFixed(5);
                        setVelocity(speed, angle);
                    }
                }
                strikeNearby();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 58 ">
            case 58:
                // Strikes every update. At frameTimer 21 the hits become heavy, with hit stun 127,
                // and the minion is removed once frameTimer passes 24.
                frameTimer++;
                if (frameTimer == 21) {
                    spriteKind = 5;
                    knockback = 16;
                    launch = 30;
                    hitStun = 127;
                    solid = true;
                }
                strikeNearby();
                if (frameTimer > 24) {
                    setState((byte) -2);
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 59 ">
            case 59:
                // Held still for the first frames while its animation advances; at frameTimer 4 it
                // takes the stored speed, a new template and a random action, and it ends on its
                // first hit.
                frameTimer++;
                if (frameTimer == 4) {
                    speed = targetIndex;
                    setVelocity(speed, angle);
                    setTemplate(GameUtil.heroTemplates[1]);
                    setAction(GameUtil.randomRange(0, 6));
                }
                if (frameTimer < 4) {
                    nextFrame();
                }
                hitFirstAndExpire();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 60 ">
            case 60:
                // Homing shot with a frame that follows its heading. It switches transform after
                // frameTimer 7, ends on its first hit, speeds up to about toFixed(15) and is
                // removed once frameTimer passes 50.
                updateFrameFromAngle();
                if (frameTimer > 7) {
                    setTransform((byte) 1);
                }
               
                hitFirstAndExpire();
                if (speed < GameUtil.toFixed(15)) {
                    speed += GameUtil.toFixed(1);
                    setVelocity(speed, angle);
                }
                if (targetIndex == -1) {//homes in on closest enemy
                    targetIndex = findNearestTarget();
                    setVelocity(speed, angle);
                } else {//target was selected previously
                    if (GameUtil.units[targetIndex] != null
                            && GameUtil.units[targetIndex].action != -1) {
                        if (frameTimer < 75) {
                            steerTowardTarget();
                        }
                    } else {//target destroyed, needs new target selected
                        targetIndex = findNearestTarget();
                    }
                }
               
                if (frameTimer > 50) {
                    setState((byte) -2);
                }
                frameTimer++;
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 61 ">
            case 61:
                // Speeds up toward about toFixed(23) and ends on its first hit. Its transform
                // steps to 1 after frameTimer 6 and to 2 after 12, and its frame follows the
                // heading on each update.
                frameTimer++;
                updateFrameFromAngle();
                if (frameTimer > 12) {
                    setTransform((byte) 2);
                } else if (frameTimer > 6) {
                    setTransform((byte) 1);
                }
               
                if (speed < GameUtil.toFixed(23)) {
                    speed += GameUtil.toFixed(1);
                }
                setVelocity(speed, angle);
                hitFirstAndExpire();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 62 ">
            case 62:
                // Same as type 61, except the heading frame is set only once, in configure.
                frameTimer++;
                if (frameTimer > 12) {
                    setTransform((byte) 2);
                } else if (frameTimer > 6) {
                    setTransform((byte) 1);
                }
                if (speed < GameUtil.toFixed(23)) {
                    speed += GameUtil.toFixed(1);
                }
                setVelocity(speed, angle);
                hitFirstAndExpire();
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 63 ">
            case 63:
                // Animates for the first 24 updates, stops at 25 and waits for its staggered
                // launch frame; it ends on its first hit throughout.
                frameTimer++;
                if (frameTimer < 25) {
                    nextFrame();
                } else {
                    if (frameTimer == 25) {
                        speed = GameUtil.toFixed(0);//stand still while aiming
                        setVelocity(speed, angle);
                    }
                    // At launch it pushes a source in action 3 forward to frame 53 if it has not
                    // reached it, then leaps at the player with speed toFixed(15). The setVelocity
                    // result is replaced by moveToward.
                    if (frameTimer == 45 + targetIndex * 10) {
                        if (source != null) {
                            if (source.action == 3 && source.frameIndex < 53) {
                                source.frameIndex = 53;
                            }
                        }
                        speed = GameUtil.toFixed(15);
                        setVelocity(speed, angle);
                        moveToward(speed, GameUtil.player);//leap toward player
                        // The heading is recomputed from the velocity moveToward produced, so the
                        // frame chosen by updateFrameFromAngle matches the real direction.
                        angle = GameUtil.computeAngle(speed, true, super.velY, super.velX);
                        updateFrameFromAngle();
                    }
                    // While moving it keeps transform 1; while waiting it keeps animating.
                    if (speed > 0) {
                        setTransform((byte) 1);
                    } else {
                        nextFrame();
                    }
                }
                hitFirstAndExpire();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" default ">
            default:
                //<editor-fold defaultstate="collapsed" desc=" check for hits ">
                checkHits();//</editor-fold>
                // Any type not listed above gets exactly one mask check and is marked for removal
                // in the same update.
                setState((byte) -2);//self-destruct
//</editor-fold>
        }//</editor-fold>

       
        // The listed types set their frames through advanceFrame, nextFrame, setAction or
        // updateFrameFromAngle, so they are excluded here to keep their animation from being
        // advanced twice.
        if (attacks && action != -1) {
            switch (type) {
                case 12:
                case 16:
                case 19:
                case 49:
                case 50:
                case 51:
                case 52:
                case 60:
                case 61:
                case 62:
                case 63:
                    break;
                default:
                    advanceFrameReset(effect);
            }
        }
       
       
        // Cleared only after the first full update, so movement starts on the second one.
        justCreated = false;
        return false;
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" special ability methods ">
    private void steerTowardTarget() {
        // Tries one step at the headings scanAngle to the left and right, and keeps whichever
        // lands closer to the target according to distance. Ties go to the right-hand heading.
        // Callers must check first that targetIndex points at a non-null unit.
        int leftAngle = angle - scanAngle;
        int rightAngle = angle + scanAngle;
        int nextLeftX = posX + ((speed * GameUtil.cosFixed(leftAngle)) >> 14);
        int nextLeftY = posY + ((speed * GameUtil.sinFixed(leftAngle)) >> 14);
        int nextRightX = posX + ((speed * GameUtil.cosFixed(rightAngle)) >> 14);
        int nextRightY = posY + ((speed * GameUtil.sinFixed(rightAngle)) >> 14);
        int leftDistance = distance(nextLeftX, nextLeftY, GameUtil.units[targetIndex]);
        int rightDistance = distance(nextRightX, nextRightY, GameUtil.units[targetIndex]);
        if (leftDistance < rightDistance) {
            angle = leftAngle;
        } else {
            angle = rightAngle;
        }
        // The velocity is rebuilt with the same formula as setVelocity, using the chosen heading.
        super.velX = (speed * GameUtil.cosFixed(angle)) >> 14;
        super.velY = (speed * GameUtil.sinFixed(angle)) >> 14;
    }

    /**
     * Maps the heading to one of 20 actions of 18 degrees each, shifted by 6 degrees. For example,
     * angle 90 gives 96 / 18 = 5, angle -30 becomes -24 and then 336, which gives 18, and angle
     * 354 becomes 360, then 0, which gives 0.
     */
    private void updateFrameFromAngle() {
        int frameAngle = angle + 6;
        if (frameAngle >= 360) {
            frameAngle = frameAngle % 360;
        } else if (frameAngle < 0) {
            frameAngle = -frameAngle % 360;
            frameAngle = (360 - frameAngle) % 360;
        }
        setAction(frameAngle / 18);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" enemy methods ">
    private void checkHits() {
        // Uses the mask box rather than the sprite frame and damages every overlapping target
        // without ending the minion; it is used by the default one-shot path and by deaths in
        // setState.
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.units.length; i++) {
                if (GameUtil.units[i] != null) {
                    if (GameUtil.units[i].action != -1) {
                        int[] targetMask = GameUtil.units[i].getCollisionRect(0, true, true);
                        if (AnimatedSprite.overlapsBoxes(mask, targetMask)) {
                            GameUtil.applyAttack(GameUtil.units[i], damage, this);
                        }
                    }
                    count++;
                }
                // Stops once as many occupied slots have been seen as GameUtil.unitCount reports,
                // so the rest of the array is not scanned.
                if (count >= GameUtil.unitCount) {
                    return;
                }
            }
        } else {
            // Hostile minions test the player and then the companion, and both can be hit in the
            // same call.
            if (GameUtil.player != null) {
                if (GameUtil.player.action != -1) {
                    int[] targetMask = GameUtil.player.getCollisionRect(0, true, true);
                    if (AnimatedSprite.overlapsBoxes(mask, targetMask)) {
                        GameUtil.applyAttack(GameUtil.player, damage, this);
                    }
                }
            }
            if (GameUtil.companion != null) {
                if (GameUtil.companion.action != -1) {
                    int[] targetMask = GameUtil.companion.getCollisionRect(0, true, true);
                    if (AnimatedSprite.overlapsBoxes(mask, targetMask)) {
                        GameUtil.applyAttack(GameUtil.companion, damage, this);
                    }
                }
            }
        }
    }

    private void accelerate() {
        // Adds gravity only while velY is below toFixed(23) and clamps the result to that limit; a
        // velY already above it from setVelocity is left as it is.
        if (super.velY < GameUtil.toFixed(23)) {
            super.velY += gravity;
            if (super.velY > GameUtil.toFixed(23)) {
                super.velY = GameUtil.toFixed(23);
            }
        }
    }

    /**
     * Damages the first target whose sprite overlaps and starts the dying state at once, so at
     * most one target is hit per minion. Friendly minions skip units in action -1 or 7, and skip
     * static hazards unless the minion is type 27.
     */
    private void hitFirstAndExpire() {
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.units.length; i++) {
                if (GameUtil.units[i] != null) {
                    if (GameUtil.units[i].action != -1
                            && GameUtil.units[i].action != 7
                            && (!GameUtil.isStaticHazard(GameUtil.units[i])
                            || type == 27)
                            && collidesWithSprite(0, GameUtil.units[i], 0)) {
                        GameUtil.applyAttack(GameUtil.units[i], damage, this);
                        setState((byte) -1);
                        return;
                    }
                    // Slots are counted whether or not they were hit, so the unitCount cutoff
                    // matches the number of occupied entries.
                    count++;
                }
                if (count >= GameUtil.unitCount) {
                    return;
                }
            }
        } else {
            // The player is checked first, so the companion is hit only when the player was not.
            if (GameUtil.player != null) {
                if (GameUtil.player.action != -1) {
                    if (collidesWithSprite(0, GameUtil.player, 0)) {
                        GameUtil.applyAttack(GameUtil.player, damage, this);
                        setState((byte) -1);
                        return;
                    }
                }
            }
            if (GameUtil.companion != null) {
                if (GameUtil.companion.action != -1) {
                    if (collidesWithSprite(0, GameUtil.companion, 0)) {
                        GameUtil.applyAttack(GameUtil.companion, damage, this);
                        setState((byte) -1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same target selection as hitFirstAndExpire, with no exception for type 27, but contact only
     * starts the dying state and deals no damage; for type 10 from source 16, setState then does
     * the damage.
     */
    private void expireOnContact() {
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.units.length; i++) {
                if (GameUtil.units[i] != null) {
                    if (GameUtil.units[i].action != -1
                            && GameUtil.units[i].action != 7
                            && !GameUtil.isStaticHazard(GameUtil.units[i])
                            && collidesWithSprite(0, GameUtil.units[i], 0)) {
                        setState((byte) -1);
                        return;
                    }
                    count++;
                }
                if (count >= GameUtil.unitCount) {
                    return;
                }
            }
        } else {
            if (GameUtil.player != null) {
                if (GameUtil.player.action != -1) {
                    if (collidesWithSprite(0, GameUtil.player, 0)) {
                        setState((byte) -1);
                        return;
                    }
                }
            }
            if (GameUtil.companion != null) {
                if (GameUtil.companion.action != -1) {
                    if (collidesWithSprite(0, GameUtil.companion, 0)) {
                        setState((byte) -1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Damages every overlapping target on each call and never ends the minion, so the callers that
     * repeat it control the hit rate through their frameTimer tests.
     */
    private void strikeNearby() {
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.units.length; i++) {
                if (GameUtil.units[i] != null) {
                    if (GameUtil.units[i].action != -1
                            && collidesWithSprite(0, GameUtil.units[i], 0)) {
                        // On a friendly hit, types 17 and 21 slow to toFixed(3) if frameTimer is
                        // below 10, and type 25 loses its horizontal speed.
                        switch (type) {
                            case 17:
                            case 21:
                                if (frameTimer < 10) {
                                    speed = GameUtil.toFixed(3);
                                    setVelocity(speed, angle);
                                }
                                break;
                            case 25:
                                super.velX = 0;
                                break;
                        }
                        GameUtil.applyAttack(GameUtil.units[i], damage, this);
                    }
                    count++;
                }
                if (count >= GameUtil.unitCount) {
                    return;
                }
            }
        } else {
            if (GameUtil.player != null) {
                if (GameUtil.player.action != -1) {
                    if (collidesWithSprite(0, GameUtil.player, 0)) {
                        GameUtil.applyAttack(GameUtil.player, damage, this);
                    }
                }
            }
            if (GameUtil.companion != null) {
                if (GameUtil.companion.action != -1) {
                    if (collidesWithSprite(0, GameUtil.companion, 0)) {
                        GameUtil.applyAttack(GameUtil.companion, damage, this);
                    }
                }
            }
        }
    }

    private void applyVelocity() {
        // velX and velY are applied as they are; the collision checks run later, on the new
        // position.
        posX += this.velX;
        posY += this.velY;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" support methods ">
    private void setState(byte state) {
        // -2 only records the removal marker, while -1 also sets up the dying animation that
        // update plays before switching to -2.
        this.action = state;//set termination state here
       
        switch (state) {
            case -1:
                // Armed minions hit once more with collision rect 1 as they start to die.
                if (armed) {
                    mask = getCollisionRect(1, true, true);
                    checkHits();
                }
                // Type 57 dies with the random action chosen in configure.
                if (type == 57) {
                    setAction(targetIndex);
                } else if (type == 10) {
                    // A type 10 shot from source 16 dies in action 14. It calls
                    // GameUtil.setPendingChoice(8) and deals its damage through a mask from
                    // collision rect 0.
                    if (source.type == 16) {
                        setAction(14);
                        GameUtil.setPendingChoice(8);
                        mask = getCollisionRect(0, true, true);
                        checkHits();
                    } else {
                        setAction(0);
                        setTemplate(GameUtil.skillTemplates[soundId]);
                    }
                } else {
                    // The other deaths play action 0 of the skill template selected by soundId.
                    setAction(0);
                    setTemplate(GameUtil.skillTemplates[soundId]);
                }
                break;
        }
    }
   
    /**
     * Finds the live visible unit closest to the player's position, not to the minion's. It
     * returns -1 when either count is zero or when no visible unit is alive.
     */
    private int findNearestTarget() {
        if (GameUtil.unitCount == 0) {
            return -1;
        }
        if (GameUtil.visibleCount == 0) {
            return -1;
        }
        int i = 0;
        byte count = 0;
        int result = 0;
        boolean hasTarget = false;
        int shortestDistance = Integer.MAX_VALUE;
        int playerX = GameUtil.player.posX;
        int playerY = GameUtil.player.posY;
        try {
            for (int slot = 0; slot < GameUtil.visibleUnitIds.length; slot++) {
                if (GameUtil.visibleUnitIds[slot] != -1) {
                    if (GameUtil.units[GameUtil.visibleUnitIds[slot]].action != -1) {//don't pick dead enemies
                        hasTarget = true;
                        int dist;
                        if ((dist = distance(playerX, playerY, GameUtil.units[GameUtil.visibleUnitIds[slot]])) < shortestDistance) {
                            shortestDistance = dist;
                            result = GameUtil.visibleUnitIds[slot];
                        }
                    }
                    count++;
                }
                // Stops after seeing as many listed ids as GameUtil.visibleCount reports.
                if (count >= GameUtil.visibleCount) {
                    break;
                }
            }
        } catch (Exception e) {
            // An exception only prints a trace, and the best target found so far is still
            // returned.
            e.printStackTrace();
        }
       
        if (hasTarget) {
            return result;
        } else {
            return -1;
        }
    }
   
    /**
     * Points the velocity at the target with a magnitude close to velocity, replacing the current
     * velX and velY.
     */
    private void moveToward(int velocity, AnimatedSprite target) {
        int dx = target.posX - posX;
        int dy = target.posY - posY;
       
        // Both offsets are divided by 8 before squaring; the ratio dx : dy is unchanged, so the
        // direction is kept.
        dx >>= 3;//avoid overflow
        dy >>= 3;
       
        // Example: scaled offsets 375 and 500 give distance 625, so a velocity of 1000 yields velX
        // 600 and velY 800.
        int distance = GameUtil.integerSqrt(dx * dx + dy * dy);
        if (distance == 0) {//avoid division by zero
            super.velX = 0;
            super.velY = 0;
            return;
        }
       
        //new speed values toward the target
        super.velX = (short) (velocity * dx / distance);
        super.velY = (short) (velocity * dy / distance);
    }
   
    /**
     * Converts the position to a tile: the 7-bit shift is followed by division by 24, so posX 9216
     * gives 72 and column 3. Leaving the map sideways or past the bottom always blocks, and tile
     * values above 32 block unless the minion is passable.
     */
    private boolean isBlocked() {
        int row = (posY >> 7) / 24;
        int col = (posX >> 7) / 24;
       
        //prevent AIOOB errors
        if (col > GameUtil.tileMapB[0].length - 1) {//passed right edge
            return true;
        } else if (col < 0) {//passed left edge
            return true;
        }
       
        if (row > GameUtil.tileMapB.length - 1) {//passed bottom
            return true;
        } else if (row < 0) {//crept past the top
            // Above the map the top row is used instead, and a minion with gravity <= 0 is blocked
            // there at once, since nothing would bring it back down.
            row = 0;
            if (gravity <= 0) {
                return true;
            }
        }
       
        if (!passable && GameUtil.tileMapB[row][col] > 32) {
            return true;
        } else {
            return false;
        }
    }
//</editor-fold>
}
