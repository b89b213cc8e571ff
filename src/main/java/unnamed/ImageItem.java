/*
 * Label whose normal and focused looks are two named images from AppDisplay.getImage. Each image
 * is passed through ImageTools.mirrorPad with spacing and its own height, then handed to
 * setImages.
 */
package unnamed;

/**
 * Item drawn with a normal and a focused image.
 */
public final class ImageItem extends Label
{
    public ImageItem(String caption, int spacing, String normal, String focused) {
        super(caption);
        
        PixelImage deactivatedImage = AppDisplay.getImage(normal);
        PixelImage  activatedImage = AppDisplay.getImage(focused);
        PixelImage deactivatedImageResized = ImageTools.mirrorPad(spacing, deactivatedImage.image.getHeight(), deactivatedImage);
        PixelImage activatedImageResized = ImageTools.mirrorPad(spacing, activatedImage.image.getHeight(), activatedImage);
        
        setImages(deactivatedImageResized, activatedImageResized);
        font = ImageTools.primaryCodec;
    }
}
