package src;

/**
 * Draws a row of frames centered on screenX. Every frame record in canvas.popnumTable is five
 * shorts: x, y, width, height and ref.
 */
final class AnimatedSprite 
    implements GameData
{
    byte state;
    byte direction; // 方向
    String label;
    short screenX, screenY; // 在屏幕上的坐标
    byte frameCount; // 动画序列的数目
    byte frameStep; // 要播放的序列帧序号，为frames中元素序号
    byte flags;    // 屏幕位置标志
    boolean visible;   // 是否显示
    byte[] frameIndices = new byte[5]; //动画序列
    byte kind; //动画种类
    byte frameBase; //动画帧数组起始位置
    GameCanvas canvas;
    private int offsetX;
    private int totalWidth; // 帧序列总宽度
    private int frameTemp;
    byte layer;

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
            frameTemp = (frameBase + frameIndices[i]) * 5; 
            totalWidth += (canvas.popnumTable[frameTemp + 3] - 5);
        }
        totalWidth >>= 1;
    }

    final void setPosition(byte state, byte frameStep, byte flags, int x, int y) {
        this.screenX = (short)x;
        this.screenY = (short)y;
        this.frameStep = frameStep;
        this.flags = flags;
        this.state = state;                
    }

    public final void draw() {
        offsetX = 0;
        // Goes in reverse order and advances offsetX before each draw, so every frame is placed at
        // its accumulated offset from the centered left edge.
        for(int i = frameCount - 1; i >= 0; i--) {
            frameTemp = (frameBase + frameIndices[i]) * 5; 
            offsetX += (canvas.popnumTable[frameTemp + 3] - 5);
            canvas.drawImage(canvas.popnumImages[kind],
                screenX - totalWidth + offsetX, screenY, 33, 0,    // 翻转方式
                canvas.popnumTable[frameTemp],    // x
                canvas.popnumTable[frameTemp + 1],  // y
                canvas.popnumTable[frameTemp + 2],  // width
                canvas.popnumTable[frameTemp + 3], // height
                canvas.popnumTable[frameTemp + 4]);   // ref
        }
        // Kind 1 also draws the record at frameBase + 10. This assumes that record exists in
        // popnumTable.
        if(kind == 1) {
            frameTemp = (frameBase + 10) * 5;    // 附加图片序号
            canvas.drawImage(canvas.popnumImages[kind],
                screenX - totalWidth + 5, screenY - 2, 40, 0,    // 翻转方式
                canvas.popnumTable[frameTemp],    // x
                canvas.popnumTable[frameTemp + 1],  // y
                canvas.popnumTable[frameTemp + 2],  // width
                canvas.popnumTable[frameTemp + 3], // height
                canvas.popnumTable[frameTemp + 4]);   // ref
        }
    }
}
