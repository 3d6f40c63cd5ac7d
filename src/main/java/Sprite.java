/*
 * Wraps an Image with its size and file name, loaded from a file through
 * GameUtil.loadImageWithProgress or decoded from bytes. clipSet is static and shared by every
 * Sprite: each draw method sets a full 240x320 clip whenever it is false. setClipRect clears it
 * and applies a custom clip, which lasts only until the next draw call from any Sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    public int width;
    public int height;
    private Image image;
    public String name;
    private static boolean clipSet = false;

    public Sprite(String file)
    {
        width = 0;
        height = 0;
        image = null;
        name = null;
        load(file);
    }

    public Sprite(byte data[])
    {
        width = 0;
        height = 0;
        image = null;
        name = null;
        image = Image.createImage(data, 0, data.length);
        name = null;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * On failure the image stays null, width, height and name are reset and false is returned; the
     * constructor ignores the result.
     */
    private boolean load(String file)
    {
        if((image = GameUtil.loadImageWithProgress(file)) == null)
        {
            width = 0;
            height = 0;
            name = null;
            GameUtil.printLine((new StringBuffer()).append("file: ").append(file).append(" load fail.").toString());
            return false;
        }
        width = image.getWidth();
        height = image.getHeight();
        name = file;
        return true;
    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        if(!clipSet)
        {
            g.setClip(0, 0, 240, 320);
            clipSet = true;
        }
        g.drawImage(image, x, y, anchor);
    }

    public final void drawPart(Graphics g, int x, int y, int transform)
    {
        if(!clipSet)
        {
            g.setClip(0, 0, 240, 320);
            clipSet = true;
        }
        // Transform 0 draws the image directly; any other transform draws the whole image as a
        // region with that transform.
        if(transform == 0)
            g.drawImage(image, x, y, 0);
        else
            g.drawRegion(image, 0, 0, width, height, transform, x, y, 0);
    }

    public final void drawRegion(Graphics g, int x, int y, int srcX, int srcY, int srcW, int srcH, int transform)
    {
        if(!clipSet)
        {
            g.setClip(0, 0, 240, 320);
            clipSet = true;
        }
        try
        {
            g.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, 0);
        }
        catch(Exception exception)
        {
            // Retry with the source region clamped to the image bounds
            GameUtil.printLine((new StringBuffer()).append("Image: ").append(name).append(" region out of side.").toString());
            // Clamps the source rectangle to the image and shifts the destination to match: srcX
            // -5 with srcW 20 becomes srcX 0, srcW 15, and x moves 5 pixels right. A region that
            // lies fully outside the image draws nothing.
            if(srcX < 0)
            {
                srcW += srcX;
                if(srcW <= 0)
                    return;
                x -= srcX;
                srcX = 0;
                if(srcW > image.getWidth())
                    srcW = image.getWidth();
            } else
            if(srcW <= 0 || srcX >= image.getWidth())
                return;
            if(srcX + srcW > image.getWidth())
                srcW = image.getWidth() - srcX;
            if(srcY < 0)
            {
                srcH += srcY;
                if(srcH <= 0)
                    return;
                y -= srcY;
                srcY = 0;
                if(srcH > image.getHeight())
                    srcH = image.getHeight();
            } else
            if(srcH <= 0 || srcY >= image.getHeight())
                return;
            if(srcY + srcH > image.getHeight())
                srcH = image.getHeight() - srcY;
            g.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, 0);
        }
    }

    public static void setClipRect(Graphics g, int x, int y, int w, int h)
    {
        clipSet = false;
        g.setClip(x, y, w, h);
    }
}
