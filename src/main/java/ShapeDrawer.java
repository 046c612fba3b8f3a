import javax.microedition.lcdui.Graphics;

/**
 * Draws the framed, filled boxes of the tab bar, rows, buttons and menus.
 */
public final class ShapeDrawer {

    /**
     * Mode 0 fills the box with fillColour inside a borderColour frame; mode 1 fills it with
     * borderColour and draws a fillColour line inside the frame, for title bars.
     */
    public static void drawBox(Graphics g, int borderColour, int fillColour, int x, int y, int w,
            int h, int mode) {
        g.setColor(mode == 1 ? borderColour : fillColour);
        g.fillRect(x, y, w, h);
        g.setColor(borderColour);
        g.drawRect(x, y, w, h);
        if (mode == 1) {
            g.setColor(fillColour);
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
        }
    }
}
