/*
 * Provides paged dialog text and colored text rows. The paged constructor reads a text resource,
 * wraps each line to 208 pixels and splits it into pages of linesPerPage rows. draw shows the
 * current page over a shared backdrop at the bottom of the screen, and isFinished steps through
 * the pages. createTextLines splits a string with inline RGB tags into width-limited rows of
 * colored runs, each packed into a SaveEntry.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ImageFactory
{

    /**
     * Loaded by the first paged constructor and shared by every instance.
     */
    public static Sprite backdrop = null;
    private Vector pages;
    private int page;

    public ImageFactory()
    {
        // pages stays null here, so draw and isFinished need an instance built by the other
        // constructor.
        pages = null;
        page = 0;
    }

    public ImageFactory(String name, int linesPerPage, boolean flag, Object obj, boolean flag1, boolean flag2)
    {
        pages = new Vector();
        page = 0;
        if(backdrop == null)
            backdrop = GameUtil.loadImage("dialog.png");
        Vector lines = readLines((new StringBuffer()).append("/res/").append(name).toString());
        for(int i = 0; i < lines.size(); i++)
        {
            String wrapped[] = GameUtil.wrapText((String)lines.elementAt(i), 208, TextMetrics.font, true);
            // Each source line starts its own pages. For example, 5 wrapped rows at 2 per page
            // give pages of 2, 2 and 1.
            for(int j = 0; j < wrapped.length; j += linesPerPage)
            {
                String pageLines[] = new String[Math.min(linesPerPage, wrapped.length - j)];
                System.arraycopy(wrapped, j, pageLines, 0, pageLines.length);
                pages.addElement(pageLines);
            }

        }

    }

    private Vector readLines(String name)
    {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            // Text is read as two-byte chars, and the first one is discarded.
            in.readChar();
            // Reading ends at the pair '\' 'e' or when an exception such as end of stream stops
            // the loop. A '\r' closes a line and a '\n' is dropped, so CRLF counts once.
            for(char c = in.readChar(); c != '\\' || in.readChar() != 'e'; c = in.readChar())
                if(c == '\r')
                {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else
                if(c != '\n')
                    line.append(c);

        }
        catch(Exception exception) { }
        // Keeps a last line that has no closing carriage return.
        if(line.length() > 0)
            lines.addElement(line.toString());
        return lines;
    }

    public final void draw(Graphics g)
    {
        // Aligns the backdrop to the bottom of the 320-pixel screen. Past the last page only the
        // backdrop is drawn.
        int top = 320 - backdrop.height;
        backdrop.draw(g, 0, top, 20);
        if(page >= pages.size())
            return;
        String lines[] = (String[])pages.elementAt(page);
        g.setFont(TextMetrics.font);
        for(int i = 0; i < lines.length; i++)
            GameUtil.drawOutlinedString(g, lines[i], 16, top + 10 + i * TextMetrics.lineHeight, 20, 0xffffff, 0);

    }

    public final boolean isFinished()
    {
        // On the last page, or when there are no pages, returns true without moving. Otherwise it
        // advances one page and returns false.
        if(page >= pages.size() - 1)
            return true;
        page++;
        return false;
    }

    public final SaveEntry[] createTextLines(String text, int width)
    {
        if(text == null)
            return null;
        Vector entries = new Vector();
        Vector parts = new Vector();
        Vector colors = new Vector();
        StringBuffer part = new StringBuffer();
        // Stays -1 until the first color tag.
        int color = -1;
        int lineWidth = 0;
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // The tag form is \RGB(r\g\b) with decimal parts; for example, \RGB(255\0\0) gives
            // 0xFF0000. The text before the tag is closed as a run, and the text after it takes
            // the new color. Setting i to end skips past the ')'.
            if(c == '\\' && text.startsWith("RGB(", i + 1))
            {
                int end = text.indexOf(')', i);
                int first = text.indexOf('\\', i + 5);
                int second = text.indexOf('\\', first + 1);
                addPart(parts, colors, part, color);
                color = Integer.parseInt(text.substring(i + 5, first)) << 16 | Integer.parseInt(text.substring(first + 1, second)) << 8 | Integer.parseInt(text.substring(second + 1, end));
                i = end;
                continue;
            }
            int charWidth = TextMetrics.font.charWidth(c);
            // A newline, or a character that would push the row past width, closes the row. The
            // overflowing character starts the next row, but the newline itself is dropped.
            if(c == '\n' || lineWidth + charWidth > width)
            {
                addPart(parts, colors, part, color);
                entries.addElement(makeEntry(parts, colors));
                lineWidth = 0;
                if(c == '\n')
                    continue;
            }
            part.append(c);
            lineWidth += charWidth;
        }

        // The final row is always added, so empty text gives one entry with no runs.
        addPart(parts, colors, part, color);
        entries.addElement(makeEntry(parts, colors));
        SaveEntry lines[] = new SaveEntry[entries.size()];
        entries.copyInto(lines);
        return lines;
    }

    private static void addPart(Vector parts, Vector colors, StringBuffer part, int color)
    {
        // Empty runs are skipped, so back-to-back tags add nothing.
        if(part.length() == 0)
            return;
        parts.addElement(part.toString());
        colors.addElement(new Integer(color));
        part.setLength(0);
    }

    private static SaveEntry makeEntry(Vector parts, Vector colors)
    {
        String texts[] = new String[parts.size()];
        int values[] = new int[colors.size()];
        parts.copyInto(texts);
        for(int i = 0; i < values.length; i++)
            values[i] = ((Integer)colors.elementAt(i)).intValue();

        // Clears the shared vectors so the next row starts empty.
        parts.removeAllElements();
        colors.removeAllElements();
        return new SaveEntry(texts, values);
    }
}
