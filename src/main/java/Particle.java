/*
 * Short-lived floating markers. The kind sets the start position, the lifetime in updates and any
 * upward drift. Coordinates carry seven fractional bits and are read back as screen pixels
 * relative to the camera. A marker is drawn as a centered number, or as a growing circle when no
 * digit set is given. Kinds 4 and 6 claim a row in the shared GameUtil.occupied slots.
 */
import javax.microedition.lcdui.Graphics;

public final class Particle
{

    public byte kind;
    public int x;
    public int y;
    public int value;
    public String text;
    public int slot;
    public byte lifeStage;
    private int timer;
    private int duration;

    public Particle(byte kind, int x, int y, int value, String text)
    {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.value = value;
        this.text = text;
        lifeStage = 0;
        timer = 0;
        switch(kind)
        {
        case 4:
        case 6:
            // Takes the first free slot and falls back to the last slot when all are taken. Rows
            // stack upward 18 pixels apart from y 250, so slot 2 sits at y 214.
            for(slot = 0; slot < GameUtil.occupied.length - 1 && GameUtil.occupied[slot]; slot++);
            GameUtil.occupied[slot] = true;
            this.x = GameUtil.toFixed(8);
            this.y = GameUtil.toFixed(250 - slot * 18);
            duration = 30;
            break;

        case 5:
        case 11:
        case 14:
            this.x = GameUtil.toFixed(120);
            this.y = GameUtil.toFixed(140);
            duration = 30;
            break;

        case 10:
            duration = 8;
            break;

        case 7:
            // Kind 7 is placed relative to the camera, then shares the 20-update lifetime of kinds
            // 8, 9 and 13.
            this.x = GameUtil.toFixed(GameUtil.cameraX + 120);
            this.y = GameUtil.toFixed(GameUtil.cameraY + 110);
            // fall through
        case 8:
        case 9:
        case 13:
            duration = 20;
            break;

        default:
            duration = 12;
            break;
        }
    }

    public final void update()
    {
        lifeStage = 1;
        switch(kind)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 12:
            y -= GameUtil.toFixed(2);
            break;

        case 7:
        case 8:
        case 9:
        case 13:
            y -= GameUtil.toFixed(1);
            break;
        }
        // lifeStage becomes 2 after duration updates; with duration 12 that happens on the 12th
        // update.
        if(++timer >= duration)
            lifeStage = 2;
    }

    public final void draw(Graphics g, Sprite digits[])
    {
        if(digits == null)
        {
            // The circle radius starts at 6 and grows by 4 pixels each update.
            int r = 6 + timer * 4;
            g.setColor(0xffffff);
            g.drawArc(getScreenX() - r, getScreenY() - r, r << 1, r << 1, 0, 360);
            return;
        }
        // Centers the number using the first glyph's width times the digit count, which fits digit
        // sets whose glyphs all share one width.
        int width = digits[0].width * String.valueOf(value).length();
        GameUtil.drawNumber(g, digits, value, getScreenX() - (width >> 1), getScreenY(), true);
    }

    public final int getScreenX()
    {
        return (x >> 7) - GameUtil.cameraX;
    }

    public final int getScreenY()
    {
        // Adds the screen shake and the GameUtil.mode offset to the camera-relative y.
        return ((y >> 7) - GameUtil.cameraY + GameUtil.shakeOffset) + GameUtil.mode;
    }
}
