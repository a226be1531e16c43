package src;

/**
 * Draws a row of frames centered on screenX. Every frame record in canvas.popnumTable is five
 * shorts: x, y, width, height and ref.
 */
final class AnimatedSprite 
    implements GameData
{
    byte ticksLeft;
    byte popupType;
    String label;
    short screenX, screenY; // 在屏幕上的坐标
    byte frameCount; // 动画序列的数目
    byte stepX;
    byte stepY;
    boolean isCritical;
    byte[] frameIndices = new byte[5]; //动画序列
    byte kind; //动画种类
    byte frameBase; //动画帧数组起始位置
    GameCanvas canvas;
    private int offsetX;
    private int totalWidth; // 帧序列总宽度
    private int recordOffset;
    byte drawCount;

    public AnimatedSprite(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Must be called after frameCount or frameIndices change, and before draw, so that the
     * centering stays correct. Each frame adds its slot-3 value minus 5, and the total is halved
     * to give the half-width used for centering.
     */
    public final void computeWidth() {
        totalWidth = 0;
        // 计算宽度
        for(byte i = 0; i < frameCount; i++) {
            recordOffset = (frameBase + frameIndices[i]) * 5; 
            totalWidth += (canvas.popnumTable[recordOffset + 3] - 5);
        }
        totalWidth >>= 1;
    }

    final void setPosition(byte ticks, byte dx, byte dy, int x, int y) {
        this.screenX = (short)x;
        this.screenY = (short)y;
        this.stepX = dx;
        this.stepY = dy;
        this.ticksLeft = ticks;                
    }

    public final void draw() {
        offsetX = 0;
        // Goes in reverse order and advances offsetX before each draw, so every frame is placed at
        // its accumulated offset from the centered left edge.
        for(int i = frameCount - 1; i >= 0; i--) {
            recordOffset = (frameBase + frameIndices[i]) * 5; 
            offsetX += (canvas.popnumTable[recordOffset + 3] - 5);
            canvas.drawImage(canvas.popnumImages[kind],
                screenX - totalWidth + offsetX, screenY, HB, TRANS_NONE,    // 翻转方式
                canvas.popnumTable[recordOffset],    // x
                canvas.popnumTable[recordOffset + 1],  // y
                canvas.popnumTable[recordOffset + 2],  // width
                canvas.popnumTable[recordOffset + 3], // height
                canvas.popnumTable[recordOffset + 4]);   // ref
        }
        // Kind 1 also draws the record at frameBase + 10. This assumes that record exists in
        // popnumTable.
        if(kind == 1) {
            recordOffset = (frameBase + 10) * 5;    // 附加图片序号
            canvas.drawImage(canvas.popnumImages[kind],
                screenX - totalWidth + 5, screenY - 2, RB, TRANS_NONE,    // 翻转方式
                canvas.popnumTable[recordOffset],    // x
                canvas.popnumTable[recordOffset + 1],  // y
                canvas.popnumTable[recordOffset + 2],  // width
                canvas.popnumTable[recordOffset + 3], // height
                canvas.popnumTable[recordOffset + 4]);   // ref
        }
    }
}
