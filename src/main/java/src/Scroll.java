/*
 * Draws a block of wrapped text inside a clip rectangle. In mode 1 it moves the text by scrollStep
 * pixels on each draw and jumps back to the start once the last line has passed. setscroll must
 * run before drawing, and close stops all drawing until the next setscroll.
 */
package src;

public class Scroll implements GameData {
    private GameCanvas canvas;
    private String[] lines;
    private short clipX;
    private short clipY;
    private short clipWidth;
    private short clipHeight;
    private short textX;
    private short textY;
    private short baseY;
    private byte scrollStep;
    private byte scrollMode;
    private byte lineIndex;
    private byte linesPerView;
    private int anchor;

    public Scroll(GameCanvas gameCanvas) {
        canvas = gameCanvas;
    }

    public void setscroll(String text, int clipX, int clipY, int textX, int textY, int width, int height, int step, int mode, int anchor) {
        lines = canvas.formatword(text, width, 0);
        this.clipX = (short)clipX;
        this.clipY = (short)clipY;
        this.textX = (short)textX;
        this.textY = (short)textY;
        baseY = this.textY;
        clipWidth = (short)width;
        clipHeight = (short)height;
        scrollStep = (byte)step;
        scrollMode = (byte)mode;
        // Lines are 14 pixels apart. lineIndex counts the lines lying above the clip top, and is 0
        // when the text starts below it.
        lineIndex = (byte)((this.clipY - this.textY) / 14);
        lineIndex = lineIndex < 0 ? (byte)0 : lineIndex;
        linesPerView = (byte)(clipHeight / 14);

        // When every line fits in view, scrolling is switched off and the text is pinned to the
        // clip top.
        if (scrollMode == 1 && lines.length <= linesPerView) {
            scrollMode = 0;
            this.textY = this.clipY;
        }

        this.anchor = anchor;
    }

    public void close() {
        lines = null;
    }

    public void drawscroll() {
        if (lines == null) {
            return;
        }

        // The clip goes back to the full screen after the text is drawn so later drawing is not
        // cut off.
        canvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        canvas.drawStringArry(lines, textX, textY, anchor, 0, lines.length, 0, canvas.colorPalette);
        canvas.graphics.setClip(0, 0, WIDTH, HEIGHT);
        updateScroll();
    }

    public void drawscroll(int[][] colors) {
        if (lines == null) {
            return;
        }

        canvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        canvas.drawStringArry(lines, textX, textY, anchor, 0, lines.length, 0, colors);
        canvas.graphics.setClip(0, 0, WIDTH, HEIGHT);
        updateScroll();
    }

    /**
     * lineIndex only rises when scrollStep is negative: with clipY 100 and textY 30 it is (100 -
     * 30) / 14 = 5.
     */
    private void updateScroll() {
        switch (scrollMode) {
            case 1:
                if (lineIndex > lines.length - 1) {
                    lineIndex = 0;
                    textY = baseY;
                } else {
                    textY += scrollStep;

                    lineIndex = (byte)((clipY - textY) / 14);
                }
                break;
        }
    }
}
