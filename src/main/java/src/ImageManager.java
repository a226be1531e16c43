/*
 * Keeps a reference-counted image cache keyed by each path's position in resourcePaths.
 * createImage finds the index, loads the image only when its count is zero and then increments the
 * count; clearImage decrements the count and drops the image at zero. initImageManager must run
 * before either, since it allocates both arrays.
 */
package src;

public class ImageManager {
    /**
     * Slots share indices with resourcePaths; 1000 slots leave room beyond the listed paths.
     */
    private static TImage[] imageCache; // 图片缓存
    /**
     * Outstanding createImage calls per slot that no clearImage has matched yet.
     */
    private static byte[] refCounts; // 引用计数
    
    /**
     * The order of this list defines the image ids, so inserting a path shifts the id of every
     * later entry.
     */
    static final String[] resourcePaths = {"/role/116.png","/role/117.png",
    "/role/50.png",
    "/role/63.png",
    "/role/0.png","/role/1.png","/role/2.png","/role/3.png","/role/4.png","/role/5.png","/role/6.png","/role/7.png",
    "/role/8.png","/role/9.png","/role/10.png","/role/11.png","/role/12.png","/role/13.png","/role/14.png","/role/15.png",
    "/role/16.png","/role/17.png","/role/18.png","/role/19.png","/role/20.png","/role/21.png","/role/22.png","/role/23.png",
    "/role/24.png","/role/25.png","/role/26.png","/role/27.png","/role/28.png","/role/29.png","/role/30.png","/role/31.png",
    "/role/32.png","/role/33.png","/role/34.png","/role/35.png","/role/36.png","/role/37.png","/role/38.png","/role/39.png",
	"/role/40.png","/role/41.png","/role/42.png","/role/43.png","/role/44.png","/role/45.png","/role/46.png","/role/47.png",
	"/role/48.png","/role/49.png",
	"/role/51.png",
	"/role/52.png","/role/53.png","/role/54.png","/role/55.png","/role/56.png","/role/57.png","/role/58.png","/role/59.png",
	"/role/60.png","/role/61.png","/role/62.png",
	"/role/64.png","/role/65.png","/role/66.png","/role/67.png","/role/68.png","/role/69.png","/role/70.png","/role/71.png",
	"/role/72.png","/role/73.png","/role/74.png","/role/75.png","/role/76.png","/role/77.png","/role/78.png","/role/79.png",
	"/role/80.png","/role/81.png","/role/82.png","/role/83.png","/role/84.png","/role/85.png","/role/86.png","/role/87.png",
	"/role/88.png","/role/89.png","/role/90.png","/role/91.png","/role/92.png","/role/93.png","/role/94.png","/role/95.png",
	"/role/96.png","/role/97.png","/role/98.png","/role/99.png","/role/100.png","/role/101.png","/role/102.png","/role/103.png",
	"/role/104.png","/role/105.png","/role/106.png","/role/107.png","/role/108.png","/role/109.png","/role/110.png","/role/111.png",
	"/role/112.png","/role/113.png","/role/114.png","/role/115.png",
	"/role/118.png",
    "/role/icon0.png","/role/icon1.png",
    "/role/icon2.png","/role/icon3.png","/role/icon4.png","/role/icon5.png","/role/icon6.png","/role/icon7.png",
    "/role/door.png","/role/chest.png","/role/state.png",
    "/role/-1.png","/role/-2.png","/role/-3.png",
	"/role/-4.png","/role/-5.png","/role/-6.png","/role/-7.png","/role/-8.png","/role/-9.png","/role/-10.png","/role/-11.png","/role/-12.png",
	"/role/-13.png","/role/-14.png","/role/-15.png","/role/-16.png","/role/-17.png","/role/-18.png","/role/-19.png","/role/-20.png","/role/-21.png",
	"/role/-22.png","/role/-23.png","/role/-24.png","/role/-25.png","/role/-26.png","/role/-27.png",
	"/role/wholemap0.png","/role/wholemap1.png","/role/minimapicon.png",
	"/ui/ui0.png","/ui/ui1.png","/ui/ui2.png",
	"/ui/ui3.png","/ui/ui4.png","/ui/ui5.png","/ui/ui6.png","/ui/ui7.png","/ui/ui8.png","/ui/ui9.png",
	"/ui/popnum0.png","/ui/popnum1.png","/ui/batternum.png",
	"/ui/menu0.png","/ui/menu1.png","/ui/menu2.png","/ui/menu3.png","/ui/missionicon.png",
	"/ui/weather0.png","/ui/weather1.png",
	"/ui/loading0.png","/ui/loading1.png",
	"/ui/face.png"
    };
    
    // 初始化图片管理器
    public static void initImageManager() {
        // 创建图片缓存
        imageCache = new TImage[1000];
        refCounts = new byte[1000];
        
        // 初始化引用计数为0
        for (int i = 0; i < refCounts.length; i++) {
            refCounts[i] = 0;
        }
    }
    
    // 获取指定索引的图片
    public static TImage getImage(int imageIndex) {
        // Returns null for an index never created or already cleared.
        return imageCache[imageIndex];
    }
    
    // 获取图片索引
    public static int getImageIndex(String imagePath) {
        // Linear search for an exact match; returns -1 when the path is not listed.
        int index = -1;
        for (int i = 0; i < resourcePaths.length; i++) {
            if (resourcePaths[i].equals(imagePath)) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    // 创建图片
    public static TImage createImage(String imagePath) {
        // A path not listed gives -1, and indexing refCounts with it throws
        // ArrayIndexOutOfBoundsException.
        int index = getImageIndex(imagePath);
        
        // 检查图片是否已经存在
        if (refCounts[index] == 0) {
            // 创建图片
            imageCache[index] = new TImage();
            imageCache[index].image = Util.createImage(imagePath);
            // Callers can pass imageId back to clearImage to release this reference.
            imageCache[index].imageId = index;
        }
        
        // 增加引用计数
        refCounts[index]++;
        
        // Every caller of a path receives the same shared TImage instance.
        return imageCache[index];
    }
    
    // 清除图片
    public static void clearImage(int imageIndex) {
        // The guard keeps an extra clear from driving the count below zero.
        if (refCounts[imageIndex] > 0) {
            refCounts[imageIndex]--;
        }
        
        // 如果引用计数为0，清除图片
        if (refCounts[imageIndex] == 0) {
            // At zero the slot is emptied, so the next createImage for this path loads it again.
            imageCache[imageIndex] = null;
        }
    }
}
