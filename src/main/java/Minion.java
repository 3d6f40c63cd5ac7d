import javax.microedition.lcdui.Graphics;

public final class Minion extends Actor {
   
    public boolean armed = false;
    public boolean flying = false;
    public boolean passable = false;
    
    public boolean friendly;
    public int damage;
    public int regenRate;
    public int[] mask;
    public boolean spawned = false;
    public boolean justCreated;
    public int speed;
    public int angle;
    public int targetIndex;
    public int scanAngle;
    public int soundId;
    public int effect = 0;
    public int health;
    public int minRange;
    public int maxRange;
    public byte spriteKind = 0;
    public boolean hidden;
    public boolean solid;
    public boolean rotates;
    public boolean collidable = false;
    public boolean immune = false;
    public boolean stationary = false;
    public Enemy2 source = null;
    public int baseSize = 0;
    public int baseSpeed = 0;
    public boolean attacks = false;

    static {
        int[] colors = {16777215, 11517183, 2312447};
    }

    public Minion(byte kind, int[] mask, Enemy2 source, byte direction) {
        type = (short) kind;
        this.source = source;
        damage = this.source.jumpHeight;
        baseSize = this.source.hurtTimer;
        baseSpeed = this.source.sightRange;
        if (this.source.kind == 99) {
            friendly = true;
        } else if (this.source.kind == 96) {
            if (GameUtil.playMode == 2) {
                damage = GameUtil.player.jumpHeight;
            }
            friendly = true;
        } else {
            friendly = false;
        }
        this.mask = mask;
        spawned = true;
        this.direction = direction;
        configure();
    }
       
    public Minion(int x, int y, byte kind, int speed, int angle,
                  byte direction, int regenRate, Enemy2 source) {
        justCreated = true;
        type = (short) kind;
        this.source = source;
        damage = this.source.jumpHeight;
        baseSize = this.source.hurtTimer;
        baseSpeed = this.source.sightRange;
       
        this.regenRate = regenRate;
        if (this.source.kind == 99 || this.source.kind == 96) {
            friendly = true;
        } else {
            friendly = false;
        }
        this.direction = direction;
       
        this.speed = speed;
        this.angle = angle;
        setVelocity(this.speed, this.angle);
        posX = x;
        posY = y;
        configure();
    }

    // sets up the stats and animation for this minion's type
    private void configure() {
        switch (type) {
            //<editor-fold defaultstate="collapsed" desc=" 1 ">
            case 1:
                spriteKind = 1;
                switch (source.kind) {
                    case 4:
                        spriteKind = 1;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 10;
                        maxRange = 20;
                        hidden = false;
                        solid = true;
                        rotates = false;
                        break;
                       
                case 5:
                        spriteKind = 1;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 12;
                        maxRange = 25;
                        hidden = false;
                        solid = false;
                        rotates = true;
                        break;
                       
                case 6:
                        spriteKind = 1;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 16;
                        maxRange = 30;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
                case 7:
                        spriteKind = 0;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 5;
                        maxRange = 25;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
                case 8:
                        spriteKind = 4;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 12;
                        maxRange = 25;
                        hidden = false;
                        solid = true;
                        rotates = false;
                        break;
                       
                case 9:
                        spriteKind = 1;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 7;
                        maxRange = 30;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
                case 14:
                        spriteKind = 1;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 5;
                        maxRange = 25;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;

                case 15:
                        spriteKind = 1;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 5;
                        maxRange = 25;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
                case 17:
                        spriteKind = 1;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 3;
                        maxRange = 25;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
case 26:
                        collidable = true;
                        health = source.stunTimer;
                        minRange = -2;
                        maxRange = source.ammo;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                case 28:
                        spriteKind = 2;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 6;
                        maxRange = 30;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
                case 39:
                        collidable = true;
                        immune = true;
                        health = source.stunTimer;
                        minRange = 0;
                        maxRange = 25;
                        hidden = false;
                        solid = true;
                        rotates = true;
                        break;
                       
                case 99:
                        collidable = true;
                        if (GameUtil.sprites.getSprite(0) != null) {
                            health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                        }
                        minRange = 0;
                        maxRange = 20;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
                    default:
                        health = source.stunTimer;
                        minRange = source.frameCounter;
                        maxRange = source.ammo;
                        hidden = false;
                        solid = false;
                        rotates = false;
                }
                break;
//</editor-fold>
            //<editor-fold defaultstate="collapsed" desc=" 2 ">
            case 2:
                spriteKind = 1;
                switch (source.kind) {
                    case 4:
                        spriteKind = 5;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 20;
                        maxRange = 40;
                        hidden = false;
                        solid = true;
                        rotates = false;
                        break;

                    case 5:
                        spriteKind = 4;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 20;
                        maxRange = 33;
                        hidden = false;
                        solid = true;
                        rotates = true;
                        break;
                       
                case 9:
                        spriteKind = 4;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 8;
                        maxRange = 28;
                        hidden = false;
                        solid = true;
                        rotates = false;
                        break;
                       
                case 14:
                        spriteKind = 3;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 10;
                        maxRange = 25;
                        hidden = false;
                        solid = true;
                        rotates = false;
                        break;
                       
                case 15:
                        spriteKind = 3;
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 10;
                        maxRange = 25;
                        hidden = false;
                        solid = true;
                        rotates = false;
                        break;

        case 99:
                        collidable = true;
                        if (GameUtil.sprites.getSprite(0) != null) {
                            health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                        }
                        minRange = 3;
                        maxRange = 20;
                        hidden = false;
                        solid = false;
                        rotates = false;
                        break;
                       
                    default:
                        if (GameUtil.sprites.getSprite(0) != null) {
                            health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                            minRange = GameUtil.sprites.getSprite(0).hitFlags.hitSpeed;
                            maxRange = GameUtil.sprites.getSprite(0).hitFlags.hitRange;
                        }
                        hidden = false;
                        solid = false;
                        rotates = false;
                }
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 3 ">
            case 3:
                spriteKind = 3;
                collidable = true;
                immune = true;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                maxRange = 25;
                minRange = 3;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 5 ">
            case 5:
                spriteKind = 5;
                collidable = true;
                health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                minRange = 16;
                maxRange = 20;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 6 ">
            case 6:
                spriteKind = 2;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                    minRange = GameUtil.sprites.getSprite(0).hitFlags.hitSpeed;
                    maxRange = GameUtil.sprites.getSprite(0).hitFlags.hitRange;
                }
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
             //<editor-fold defaultstate="collapsed" desc=" 8 ">
            case 8:
                collidable = true;
                immune = true;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                maxRange = (GameUtil.timer >> 7) * 4;
                minRange = 1;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 10 ">
            case 10:
                attacks = true;
                health = source.stunTimer;
                minRange = source.frameCounter;
                maxRange = source.ammo;
                hidden = false;
                solid = false;
                rotates = false;
                switch (source.kind) {
                    case 7:
                        setAction(GameUtil.actionSounds[1]);
                        soundId = 0;
                        break;

                    case 8:
                        setAction(GameUtil.actionSounds[1]);
                        soundId = 0;
                        setAction(1);
                        break;

                case 16:
                        collidable = true;
                        health = source.stunTimer;
                        minRange = 10;
                        maxRange = 40;
                        solid = true;
                        setAction(GameUtil.altSounds[8]);
                        setAction(13);
                        soundId = 0;
                        break;
                       
                case 24:
                        setAction(GameUtil.actionSounds[8]);
                        soundId = 8;
                        break;
                       
                case 33:
                        setAction(GameUtil.actionSounds[6]);
                        soundId = 4;
                        break;
                }
                setVelocity(speed, angle);
                setAnimation(direction);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 11 ">
            case 11:
                damage = 5;
                stationary = true;
                immune = true;
                collidable = true;
                attacks = true;
                health = 0;
                minRange = 0;
                maxRange = 50;
                hidden = false;
                solid = true;
                rotates = false;
                setAction(GameUtil.shotSounds[4]);
                mask = getCollisionRect(0, true, true);
                setAction((int) direction);
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 12 ">
            case 12:
                damage = 50;
                immune = true;
                stationary = true;
                collidable = true;
                attacks = true;
                health = 0;
                minRange = 0;
                maxRange = 50;
                hidden = false;
                solid = true;
                rotates = false;
                setAction(GameUtil.shotSounds[5]);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 16 ">
            case 16:
                collidable = true;
                passable = true;
                immune = true;
                attacks = true;
                setAction(GameUtil.actionSounds[4]);
                soundId = 0;
                setVelocity(speed, angle);
                minRange = 0;
                maxRange = 30;
                hidden = false;
                solid = true;
                rotates = true;
                setAnimation((byte) 6);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 18 ">
            case 18:
                armed = true;
                collidable = true;
                attacks = true;
                setAction(GameUtil.actionSounds[1]);
                soundId = 7;
                setVelocity(speed, angle);
                minRange = 1;
                maxRange = 25;
                hidden = false;
                solid = false;
                rotates = false;
                setAnimation(direction);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 19 ">
            case 19:
                passable = true;
                collidable = true;
                immune = true;
                attacks = true;
                setAction(GameUtil.actionSounds[4]);
                soundId = 7;
                setVelocity(speed, angle);
                minRange = 0;
                maxRange = 30;
                hidden = false;
                solid = false;
                rotates = true;
                setAnimation(direction);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 33 ">
            case 33:
                attacks = true;
                setAction(GameUtil.actionSounds[14]);
                soundId = 1;
                setVelocity(speed, angle);
                updateFrameFromAngle();
                health = source.stunTimer;
                minRange = source.frameCounter;
                maxRange = source.ammo;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 34 ">
            case 34:
                attacks = true;
                setAction(GameUtil.actionSounds[14]);
                soundId = 1;
                setVelocity(speed, angle);
                health = source.stunTimer;
                minRange = source.frameCounter;
                maxRange = source.ammo;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 35 ">
            case 35:
                attacks = true;
                setAction(GameUtil.actionSounds[14]);
                soundId = 1;
                setVelocity(speed, angle);
                health = source.stunTimer;
                minRange = source.frameCounter;
                maxRange = source.ammo;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 40 ">
            case 40:
                flying = true;
                collidable = true;
                attacks = true;
                setAction(GameUtil.strikeSound);
                soundId = 4;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                minRange = 3;
                maxRange = 20;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 41 ">
            case 41:
                targetIndex = speed;
                collidable = true;
                passable = true;
                attacks = true;
                if (posX > GameUtil.player.posX) {
                    direction = 2;
                    angle = 180;
                } else {
                    direction = 0;
                    angle = 0;
                }
                setAction(GameUtil.actionSounds[16]);
                soundId = 4;
                setVelocity(speed, angle);
                health = source.stunTimer;
                minRange = 0;
                maxRange = 30;
                hidden = false;
                solid = true;
                rotates = true;
                setAnimation(direction);
                effect = 4;
                break;
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 48 ">
            case 48:
                spriteKind = 4;
                collidable = true;
                health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                minRange = 16;
                maxRange = 10;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 49 ">
            case 49:
                spriteKind = 3;
                collidable = true;
                attacks = true;
                setAction(GameUtil.dirSound);
                if (angle != 0) {
                    setAction(angle / 90);
                }
                soundId = 0;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                minRange = 16;
                maxRange = 20;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 50 ">
            case 50:
                collidable = true;
                attacks = true;
                setAction(GameUtil.hitSound);
                soundId = 0;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                minRange = 2;
                maxRange = 20;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 51 ">
            case 51:
                collidable = true;
                attacks = true;
                setAction(GameUtil.hitSound);
                setAction(1);
                soundId = 0;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                minRange = 10;
                maxRange = 15;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 52 ">
            case 52:
                collidable = true;
                attacks = true;
                setAction(GameUtil.animTable[4]);
                targetIndex = GameUtil.randomInt(0, 3);
                setAction(targetIndex);
                soundId = 0;
                health = source.stunTimer;
                minRange = 2;
                maxRange = 20;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 53 ">
            case 53:
                flying = true;
                collidable = true;
                attacks = true;
                setAction(GameUtil.strikeSound);
                soundId = 4;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                minRange = 0;
                maxRange = 20;
                hidden = false;
                solid = true;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 54 ">
            case 54:
                spriteKind = 1;
                collidable = true;
                attacks = true;
                setAction(GameUtil.hitSound);
                soundId = 4;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                minRange = 1;
                maxRange = 15;
                hidden = false;
                solid = true;
                rotates = true;
                setAnimation(direction);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 55 ">
            case 55:
                targetIndex = -1;
                scanAngle = 30;
                collidable = true;
                attacks = true;
                setAction(GameUtil.dirSound);
                if (angle != 0) {
                    setAction(angle / 90);
                }
                soundId = 0;
                if (GameUtil.sprites.getSprite(0) != null) {
                    health = GameUtil.sprites.getSprite(0).hitFlags.hitHealth;
                }
                minRange = 0;
                maxRange = 10;
                hidden = false;
                solid = true;
                rotates = true;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 56 ">
            case 56:
                collidable = true;
                attacks = true;
                targetIndex = speed;
                speed = 0;
                setVelocity(speed, angle);
                setAction(GameUtil.animTable[0]);
                soundId = 5;
                health = source.stunTimer;
                minRange = 5;
                maxRange = 20;
                if (source.kind == 99) {
                    health = 0;
                }
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 57 ">
            case 57:
                collidable = true;
                attacks = true;
                setAction(GameUtil.animTable[4]);
                targetIndex = GameUtil.randomInt(0, 3);
                setAction(targetIndex);
                soundId = 4;
                health = source.stunTimer;
                if (source.kind == 99) {
                    health = 0;
                }
                minRange = 5;
                maxRange = 20;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 58 ">
            case 58:
                collidable = true;
                attacks = true;
                setAction(GameUtil.hitSound);
                soundId = 4;
                health = source.stunTimer;
                minRange = 10;
                maxRange = 20;
                hidden = false;
                solid = false;
                rotates = true;
                setAnimation(direction);
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 59 ">
            case 59:
                collidable = true;
                attacks = true;
                targetIndex = speed;
                speed = 0;
                setVelocity(speed, angle);
                setAction(GameUtil.animTable[0]);
                soundId = 5;
                health = 0;
                minRange = 5;
                maxRange = 20;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 60 ">
            case 60:
                targetIndex = -1;
                scanAngle = 6;
                collidable = true;
                attacks = true;
                setAction(GameUtil.animTable[2]);
                soundId = 0;
                health = 0;
                minRange = 0;
                maxRange = 10;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 61 ">
            case 61:
                collidable = true;
                attacks = true;
                setVelocity(speed, angle);
                setAction(GameUtil.animTable[2]);
                soundId = 0;
                health = source.stunTimer;
                minRange = 5;
                maxRange = 20;
                if (source.kind == 99) {
                    health = 0;
                }
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 62 ">
            case 62:
                collidable = true;
                attacks = true;
                setVelocity(speed, angle);
                setAction(GameUtil.animTable[2]);
                soundId = 0;
                updateFrameFromAngle();
                health = source.stunTimer;
                minRange = 5;
                maxRange = 20;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 63 ">
            case 63:
                collidable = true;
                attacks = true;
                if (angle == 0) {
                    targetIndex = angle;
                } else {
                    targetIndex = angle / 30;
                }
                setVelocity(speed, angle);
                setAction(GameUtil.animTable[2]);
                soundId = 0;
                setAction(20);
                health = 2;
                minRange = 5;
                maxRange = 20;
                hidden = false;
                solid = false;
                rotates = false;
                break;
            //</editor-fold>
        }
    }

    //<editor-fold defaultstate="collapsed" desc=" compute velocity values based on angle ">
    private void setVelocity(int velocity, int angle) {
        super.a = (velocity * GameUtil.cos(angle)) >> 14;
        super.b = (velocity * GameUtil.sin(angle)) >> 14;
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" draw ">
    public final void draw(Graphics g) {
        switch (type) {
            case 11:
            case 56:
                draw(g, getScreenX(), getScreenY());
                break;
            case 17:
                if (tick < 100) {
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
        if (state == -1) {//object in process of dying
            if (isFinished()) {
                setState((byte) -2);
            }
            return false;//will be destroyed when finished
        }
       
        if (!spawned) {
            if (flying) {
                if (!GameUtil.canSee(this)) {
                    setState((byte) -2);
                    return true;
                }
            } else {
                if (!GameUtil.inRange(this)) {
                    setState((byte) -2);
                    return true;
                }
            }
           
            if (state != -1) {//check for termination due to obstacles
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
            switch (type) {
                case 11:
                case 12:
                    if (!GameUtil.canSee(this)) {
                        return true;
                    }
                    break;
            }
        }
       
        if (!spawned && !justCreated) {
            accelerate();
            applyVelocity();
        }
       
        switch (type) {//<editor-fold defaultstate="collapsed" desc=" actions ">
            //<editor-fold defaultstate="collapsed" desc=" 10 ">
            case 10:
                switch (source.kind) {
                    case 16:
                        tryAttack();
                        break;
                       
                    default:
                        pursue();
                        break;
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 40 ">
            case 40:
                tick++;
                if (speed < GameUtil.random(23)) {
                    speed += GameUtil.random(2);
                }
                setVelocity(speed, angle);
                if (tick % 3 == 0) {
                    strikeNearby();
                }
                if (direction == 2) {
                    angle += 5;
                } else {
                    angle -= 5;
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 49 ">
            case 49:
                if (tick == 5) {
                    strikeNearby();
                }
                if (speed < GameUtil.random(20)) {
                    speed += GameUtil.random(2);
                    setVelocity(speed, angle);
                }
                angle += 40;
                setVelocity(speed, angle);
                if (tick > 10) {
                    setState((byte) -2);
                }
                tick++;
                break;
//</editor-fold>
           
            //<editor-fold defaultstate="collapsed" desc=" 50, 51 ">
            case 50:
            case 51:
                if (frameCount % 2 == 0) {
                    strikeNearby();
                }
                if (isFinished()) {
                    setState((byte) -2);
                }
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 52 ">
            case 52:
                if (frameIndex == 4) {
                    faceTarget(targetIndex);
                    if (tick > 12) {
                        setState((byte) -2);
                    }
                } else {
                    if (speed < GameUtil.random(23)) {
                        speed += GameUtil.random(2);
                    }
                    setVelocity(speed, angle);
                   
                    if (isBlocked()) {//stopped by obstacle
                        setAction(4);
                        state = 0;
                        super.b = 0;
                        super.a = 0;
                        int collisionDepth = (posY >> 7) % 24 + 1;
                        posY -= GameUtil.random(collisionDepth);
                        tick = 0;
                    }
                       
                    nextFrame();
                }
                if (tick % 2 == 0) {//every 2 frames
                    strikeNearby();
                }
                tick++;
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 53 ">
            case 53:
                tick++;
                if (speed < GameUtil.random(23)) {
                    speed += GameUtil.random(1);
                }
                setVelocity(speed, angle);
                if (tick < 10) {
                    strikeNearby();
                } else {
                    pursue();
                }
                if (direction == 2) {
                    angle += 1;
                } else {
                    angle -= 1;
                }
                break;
//</editor-fold>
                   
            //<editor-fold defaultstate="collapsed" desc=" 54 ">
            case 54:
                tick++;
                if (tick == 54) {
                    spriteKind = 5;
                    minRange = 16;
                    maxRange = 30;
                }
                strikeNearby();
                if (tick > 53) {
                    setState((byte) -2);
                    if (source.state == 22) {
                        source.frame = 16;
                    }
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 55 ">
            case 55:
                if (tick == 35) {
                    setAction(4);
                }
                if (tick < 35) {
                    if (tick % 4 == 0) {
                        strikeNearby();
                    }
                    angle += 10;
                    setVelocity(speed, angle);
                } else {
                    strikeNearby();
                    if (speed < GameUtil.random(15)) {
                        speed += GameUtil.random(1);
                        setVelocity(speed, angle);
                    }
                    if (targetIndex == -1) {//homes in on closest enemy
                        targetIndex = findNearestTarget();
                        setVelocity(speed, angle);
                    } else {//target was selected previously
                        if (GameUtil.actors[targetIndex] != null
                                && GameUtil.actors[targetIndex].state != -1) {
                            if (tick < 75) {
                                steerTowardTarget();
                            }
                        } else {//target destroyed, needs new target selected
                            targetIndex = findNearestTarget();
                        }
                    }
                }
                    if (tick > 85) {
                        setState((byte) -2);
                    }
                tick++;
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 56 ">
            case 56:
                tick++;
                if (tick == 7) {
                    speed = targetIndex;
                    setVelocity(speed, angle);
                    setAction(GameUtil.animTable[3]);
                    updateFrameFromAngle();
                }
                pursue();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 57 ">
            case 57:
                tick++;
                if (frameIndex == 4) {
                    if (speed < GameUtil.random(23)) {
                        speed += GameUtil.random(1);
                        angle += 15;
                    }
                    setVelocity(speed, angle);
                } else {
                    if (speed > 0) {
                        angle += 10;
                        speed -= GameUtil.random(1);
                        setVelocity(speed, angle);
                    }
                    boolean shouldStop = false;
                    if (source == null) {//host disappeared
                        shouldStop = true;
                    } else {
                        if (source.kind != 99) {
                            if (source.state != 11) {
                                shouldStop = true;
                            } else {
                                if (source.damageTable[PlayerState.aiState][3] == 30) {
                                    shouldStop = true;
                                }
                            }
                        } else {
                            if (tick > 30) {
                                shouldStop = true;
                            }
                        }
                    }
                    if (shouldStop && state != -1) {
                        setAction(4);
                        speed = GameUtil.random(5);
                        setVelocity(speed, angle);
                    }
                }
                strikeNearby();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 58 ">
            case 58:
                tick++;
                if (tick == 21) {
                    spriteKind = 5;
                    minRange = 16;
                    maxRange = 30;
                    health = 127;
                    solid = true;
                }
                strikeNearby();
                if (tick > 24) {
                    setState((byte) -2);
                }
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 59 ">
            case 59:
                tick++;
                if (tick == 4) {
                    speed = targetIndex;
                    setVelocity(speed, angle);
                    setAction(GameUtil.animTable[1]);
                    setAction(GameUtil.randomInt(0, 6));
                }
                if (tick < 4) {
                    nextFrame();
                }
                pursue();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 60 ">
            case 60:
                updateFrameFromAngle();
                if (tick > 7) {
                    setAnimation((byte) 1);
                }
               
                pursue();
                if (speed < GameUtil.random(15)) {
                    speed += GameUtil.random(1);
                    setVelocity(speed, angle);
                }
                if (targetIndex == -1) {//homes in on closest enemy
                    targetIndex = findNearestTarget();
                    setVelocity(speed, angle);
                } else {//target was selected previously
                    if (GameUtil.actors[targetIndex] != null
                            && GameUtil.actors[targetIndex].state != -1) {
                        if (tick < 75) {
                            steerTowardTarget();
                        }
                    } else {//target destroyed, needs new target selected
                        targetIndex = findNearestTarget();
                    }
                }
               
                if (tick > 50) {
                    setState((byte) -2);
                }
                tick++;
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 61 ">
            case 61:
                tick++;
                updateFrameFromAngle();
                if (tick > 12) {
                    setAnimation((byte) 2);
                } else if (tick > 6) {
                    setAnimation((byte) 1);
                }
               
                if (speed < GameUtil.random(23)) {
                    speed += GameUtil.random(1);
                }
                setVelocity(speed, angle);
                pursue();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" 62 ">
            case 62:
                tick++;
                if (tick > 12) {
                    setAnimation((byte) 2);
                } else if (tick > 6) {
                    setAnimation((byte) 1);
                }
                if (speed < GameUtil.random(23)) {
                    speed += GameUtil.random(1);
                }
                setVelocity(speed, angle);
                pursue();
                break;
//</editor-fold>
               
            //<editor-fold defaultstate="collapsed" desc=" 63 ">
            case 63:
                tick++;
                if (tick < 25) {
                    nextFrame();
                } else {
                    if (tick == 25) {
                        speed = GameUtil.random(0);//stand still while aiming
                        setVelocity(speed, angle);
                    }
                    if (tick == 45 + targetIndex * 10) {
                        if (source != null) {
                            if (source.state == 3 && source.frame < 53) {
                                source.frame = 53;
                            }
                        }
                        speed = GameUtil.random(15);
                        setVelocity(speed, angle);
                        moveToward(speed, GameUtil.player);//leap toward player
                        angle = GameUtil.computeAngle(speed, true, super.b, super.a);
                        updateFrameFromAngle();
                    }
                    if (speed > 0) {
                        setAnimation((byte) 1);
                    } else {
                        nextFrame();
                    }
                }
                pursue();
                break;
//</editor-fold>

            //<editor-fold defaultstate="collapsed" desc=" default ">
            default:
                //<editor-fold defaultstate="collapsed" desc=" check for hits ">
                checkHits();//</editor-fold>
                setState((byte) -2);//self-destruct
//</editor-fold>
        }//</editor-fold>

       
        if (attacks && state != -1) {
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
                    playEffect(effect);
            }
        }
       
       
        justCreated = false;
        return false;
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" special ability methods ">
    private void steerTowardTarget() {
        int leftAngle = angle - scanAngle;
        int rightAngle = angle + scanAngle;
        int nextLeftX = posX + ((speed * GameUtil.cos(leftAngle)) >> 14);
        int nextLeftY = posY + ((speed * GameUtil.sin(leftAngle)) >> 14);
        int nextRightX = posX + ((speed * GameUtil.cos(rightAngle)) >> 14);
        int nextRightY = posY + ((speed * GameUtil.sin(rightAngle)) >> 14);
        int leftDistance = distance(nextLeftX, nextLeftY, GameUtil.actors[targetIndex]);
        int rightDistance = distance(nextRightX, nextRightY, GameUtil.actors[targetIndex]);
        if (leftDistance < rightDistance) {
            angle = leftAngle;
        } else {
            angle = rightAngle;
        }
        super.a = (speed * GameUtil.cos(angle)) >> 14;
        super.b = (speed * GameUtil.sin(angle)) >> 14;
    }

    private void updateFrameFromAngle() {
        int a = angle + 6;
        if (a >= 360) {
            a = a % 360;
        } else if (a < 0) {
            a = -a % 360;
            a = 360 - a;
        }
        setAction(a / 18);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" enemy methods ">
    private void checkHits() {
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.actors.length; i++) {
                if (GameUtil.actors[i] != null) {
                    if (GameUtil.actors[i].state != -1) {
                        int[] targetMask = GameUtil.actors[i].getCollisionRect(0, true, true);
                        if (AnimatedSprite.overlapsBoxes(mask, targetMask)) {
                            GameUtil.hit(GameUtil.actors[i], damage, this);
                        }
                    }
                    count++;
                }
                if (count >= GameUtil.actorCount) {
                    return;
                }
            }
        } else {
            if (GameUtil.player != null) {
                if (GameUtil.player.state != -1) {
                    int[] targetMask = GameUtil.player.getCollisionRect(0, true, true);
                    if (AnimatedSprite.overlapsBoxes(mask, targetMask)) {
                        GameUtil.hit(GameUtil.player, damage, this);
                    }
                }
            }
            if (GameUtil.guest != null) {
                if (GameUtil.guestActor.state != -1) {
                    int[] targetMask = GameUtil.guestActor.getCollisionRect(0, true, true);
                    if (AnimatedSprite.overlapsBoxes(mask, targetMask)) {
                        GameUtil.hit(GameUtil.guestActor, damage, this);
                    }
                }
            }
        }
    }

    private void accelerate() {
        if (super.b < GameUtil.random(23)) {
            super.b += regenRate;
            if (super.b > GameUtil.random(23)) {
                super.b = GameUtil.random(23);
            }
        }
    }

    private void pursue() {
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.actors.length; i++) {
                if (GameUtil.actors[i] != null) {
                    if (GameUtil.actors[i].state != -1
                            && GameUtil.actors[i].state != 7
                            && (!GameUtil.isHidden(GameUtil.actors[i])
                            || type == 27)
                            && canReach(0, GameUtil.actors[i], 0)) {
                        GameUtil.hit(GameUtil.actors[i], damage, this);
                        setState((byte) -1);
                        return;
                    }
                    count++;
                }
                if (count >= GameUtil.actorCount) {
                    return;
                }
            }
        } else {
            if (GameUtil.player != null) {
                if (GameUtil.player.state != -1) {
                    if (canReach(0, GameUtil.player, 0)) {
                        GameUtil.hit(GameUtil.player, damage, this);
                        setState((byte) -1);
                        return;
                    }
                }
            }
            if (GameUtil.guest != null) {
                if (GameUtil.guestActor.state != -1) {
                    if (canReach(0, GameUtil.guestActor, 0)) {
                        GameUtil.hit(GameUtil.guestActor, damage, this);
                        setState((byte) -1);
                        return;
                    }
                }
            }
        }
    }

    private void tryAttack() {
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.actors.length; i++) {
                if (GameUtil.actors[i] != null) {
                    if (GameUtil.actors[i].state != -1
                            && GameUtil.actors[i].state != 7
                            && !GameUtil.isHidden(GameUtil.actors[i])
                            && canReach(0, GameUtil.actors[i], 0)) {
                        setState((byte) -1);
                        return;
                    }
                    count++;
                }
                if (count >= GameUtil.actorCount) {
                    return;
                }
            }
        } else {
            if (GameUtil.player != null) {
                if (GameUtil.player.state != -1) {
                    if (canReach(0, GameUtil.player, 0)) {
                        setState((byte) -1);
                        return;
                    }
                }
            }
            if (GameUtil.guest != null) {
                if (GameUtil.guestActor.state != -1) {
                    if (canReach(0, GameUtil.guestActor, 0)) {
                        setState((byte) -1);
                        return;
                    }
                }
            }
        }
    }

    private void strikeNearby() {
        if (friendly) {
            byte count = 0;
            for (byte i = 0; i < GameUtil.actors.length; i++) {
                if (GameUtil.actors[i] != null) {
                    if (GameUtil.actors[i].state != -1
                            && canReach(0, GameUtil.actors[i], 0)) {
                        switch (type) {
                            case 17:
                            case 21:
                                if (tick < 10) {
                                    speed = GameUtil.random(3);
                                    setVelocity(speed, angle);
                                }
                                break;
                            case 25:
                                super.a = 0;
                                break;
                        }
                        GameUtil.hit(GameUtil.actors[i], damage, this);
                    }
                    count++;
                }
                if (count >= GameUtil.actorCount) {
                    return;
                }
            }
        } else {
            if (GameUtil.player != null) {
                if (GameUtil.player.state != -1) {
                    if (canReach(0, GameUtil.player, 0)) {
                        GameUtil.hit(GameUtil.player, damage, this);
                    }
                }
            }
            if (GameUtil.guest != null) {
                if (GameUtil.guestActor.state != -1) {
                    if (canReach(0, GameUtil.guestActor, 0)) {
                        GameUtil.hit(GameUtil.guestActor, damage, this);
                    }
                }
            }
        }
    }

    private void applyVelocity() {
        posX += this.a;
        posY += this.b;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" support methods ">
    private void setState(byte state) {
        this.state = state;//set termination state here
       
        switch (state) {
            case -1:
                if (armed) {
                    mask = getCollisionRect(1, true, true);
                    checkHits();
                }
                if (type == 57) {
                    setAction(targetIndex);
                } else if (type == 10) {
                    if (source.kind == 16) {
                        setAction(14);
                        GameUtil.playSound(8);
                        mask = getCollisionRect(0, true, true);
                        checkHits();
                    } else {
                        setAction(0);
                        setAction(GameUtil.soundIds[soundId]);
                    }
                } else {
                    setAction(0);
                    setAction(GameUtil.soundIds[soundId]);
                }
                break;
        }
    }
   
    private int findNearestTarget() {
        if (GameUtil.actorCount == 0) {
            return -1;
        }
        if (GameUtil.targetCount == 0) {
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
            for (int slot = 0; slot < GameUtil.targetList.length; slot++) {
                if (GameUtil.targetList[slot] != -1) {
                    if (GameUtil.actors[GameUtil.targetList[slot]].state != -1) {//don't pick dead enemies
                        hasTarget = true;
                        int dist;
                        if ((dist = distance(playerX, playerY, GameUtil.actors[GameUtil.targetList[slot]])) < shortestDistance) {
                            shortestDistance = dist;
                            result = GameUtil.targetList[slot];
                        }
                    }
                    count++;
                }
                if (count >= GameUtil.targetCount) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
        if (hasTarget) {
            return result;
        } else {
            return -1;
        }
    }
   
    private void moveToward(int velocity, AnimatedSprite s) {
        int dx = s.posX - posX;
        int dy = s.posY - posY;
       
        dx >>= 3;//avoid overflow
        dy >>= 3;
       
        int distance = GameUtil.sqrt(dx * dx + dy * dy);
        if (distance == 0) {//avoid division by zero
            super.a = 0;
            super.b = 0;
            return;
        }
       
        //new speed values toward the target
        super.a = (short) (velocity * dx / distance);
        super.b = (short) (velocity * dy / distance);
    }
   
    private boolean isBlocked() {
        int row = (posY >> 7) / 24;
        int col = (posX >> 7) / 24;
       
        //prevent AIOOB errors
        if (col > GameUtil.tileMap[0].length - 1) {//passed right edge
            return true;
        } else if (col < 0) {//passed left edge
            return true;
        }
       
        if (row > GameUtil.tileMap.length - 1) {//passed bottom
            return true;
        } else if (row < 0) {//crept past the top
            row = 0;
            if (regenRate <= 0) {
                return true;
            }
        }
       
        if (!passable && GameUtil.tileMap[row][col] > 32) {
            return true;
        } else {
            return false;
        }
    }
//</editor-fold>
}
