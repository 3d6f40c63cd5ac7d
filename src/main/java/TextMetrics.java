/*
 * Shared small system font, with a line height two pixels taller than the font.
 */
import javax.microedition.lcdui.Font;

public final class TextMetrics
{

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final byte lineHeight = (byte)(font.getHeight() + 2);
}
