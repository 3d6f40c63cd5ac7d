/*
 * Draws a row of text pieces side by side in the shared small font, each in its own color, and
 * sums their widths for layout.
 */
import javax.microedition.lcdui.Graphics;

public final class SaveEntry
{

    private String parts[];
    private int colors[];

    public SaveEntry(String parts[], int colors[])
    {
        this.parts = parts;
        this.colors = colors;
    }

    public final void draw(Graphics g, int x, int y)
    {
        g.setFont(TextMetrics.font);
        int color = g.getColor();
        for(int i = 0; i < parts.length; i++)
        {
            // A color of -1 keeps the color the context had on entry, which is restored after the
            // loop.
            g.setColor(colors[i] == -1 ? color : colors[i]);
            // Anchor 20 is TOP | LEFT.
            g.drawString(parts[i], x, y, 20);
            x += TextMetrics.font.stringWidth(parts[i]);
        }

        g.setColor(color);
    }

    public final int measure()
    {
        int width = 0;
        for(int i = 0; i < parts.length; i++)
            width += TextMetrics.font.stringWidth(parts[i]);

        return width;
    }
}
