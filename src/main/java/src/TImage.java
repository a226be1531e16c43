/*
 * Pairs a loaded image with its id; clear releases it through ImageManager by that id.
 */
package src;

import javax.microedition.lcdui.Image;

public class TImage {
    Image image;
    int imageId;

    public void clear() {
        ImageManager.clearImage(imageId);
    }
}
