import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    public int width;
    public int height;
    private Image image;
    public String name;
    private static boolean clipSet = false;

    public Sprite(String s)
    {
        width = 0;
        height = 0;
        image = null;
        name = null;
        load(s);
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

    private boolean load(String s)
    {
        if((image = GameUtil.loadImageWithProgress(s)) == null)
        {
            width = 0;
            height = 0;
            name = null;
            GameUtil.printLine((new StringBuffer()).append("file: ").append(s).append(" load fail.").toString());
            return false;
        }
        width = image.getWidth();
        height = image.getHeight();
        name = s;
        return true;
    }

    public final void draw(Graphics g, int i, int j, int k)
    {
        if(!clipSet)
        {
            g.setClip(0, 0, 240, 320);
            clipSet = true;
        }
        g.drawImage(image, i, j, k);
    }

    public final void drawPart(Graphics g, int i, int j, int k)
    {
        if(!clipSet)
        {
            g.setClip(0, 0, 240, 320);
            clipSet = true;
        }
        if(k == 0)
            g.drawImage(image, i, j, 0);
        else
            g.drawRegion(image, 0, 0, width, height, k, i, j, 0);
    }

    public final void drawRegion(Graphics g, int i, int j, int k, int l, int i1, int j1, int k1)
    {
        if(!clipSet)
        {
            g.setClip(0, 0, 240, 320);
            clipSet = true;
        }
        try
        {
            g.drawRegion(image, k, l, i1, j1, k1, i, j, 0);
        }
        catch(Exception exception)
        {
            // Retry with the source region clamped to the image bounds
            GameUtil.printLine((new StringBuffer()).append("Image: ").append(name).append(" region out of side.").toString());
            if(k < 0)
            {
                i1 += k;
                if(i1 <= 0)
                    return;
                i -= k;
                k = 0;
                if(i1 > image.getWidth())
                    i1 = image.getWidth();
            } else
            if(i1 <= 0 || k >= image.getWidth())
                return;
            if(k + i1 > image.getWidth())
                i1 = image.getWidth() - k;
            if(l < 0)
            {
                j1 += l;
                if(j1 <= 0)
                    return;
                j -= l;
                l = 0;
                if(j1 > image.getHeight())
                    j1 = image.getHeight();
            } else
            if(j1 <= 0 || l >= image.getHeight())
                return;
            if(l + j1 > image.getHeight())
                j1 = image.getHeight() - l;
            g.drawRegion(image, k, l, i1, j1, k1, i, j, 0);
        }
    }

    public static void setClipRect(Graphics g, int i, int j, int k, int l)
    {
        clipSet = false;
        g.setClip(i, j, k, l);
    }
}
