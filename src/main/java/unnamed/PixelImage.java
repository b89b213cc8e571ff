/*
 * Wraps a platform Image and also holds static helpers for widget lookup, packed RGB colour math
 * and padded or styled widget composition. scaleTo builds a resized copy by reading the source in
 * 50 by 50 blocks through getRGB and nearest-neighbour sampling each block into one destination
 * pixel array. It then wraps that array as a new image with alpha.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

public class PixelImage
{
    public Image image;

    /**
     * Returns true when candidate is directly in group, or inside any ItemContainer found in
     * group, through that container's own containsItem.
     */
    protected static boolean containsItem(final Vector group, final Widget candidate)
    {
        if (group.contains(candidate))
        {
            return true;
        }
        final Enumeration items = group.elements();
        while (items.hasMoreElements())
        {
            final Widget item = (Widget)items.nextElement();
            if (item instanceof ItemContainer && ((ItemContainer)item).containsItem(candidate))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves each 8-bit channel toward 255 for positive delta or toward 0 otherwise, by |delta|
     * percent of the distance. For example, a channel of 100 with delta 50 becomes 100 +
     * 155*50/100 = 177. Delta 0 leaves the colour unchanged.
     */
    public static int adjustBrightness(final int color, final int delta)
    {
        final int[] rgb = { color, color, color };
        int result = 0;
        for (int i = 0; i < 3; i++)
        {
            rgb[i] &= 16711680 >> (i << 3);
            rgb[i] >>= (16 - (i << 3));
            final int limit = (delta > 0) ? 255 : 0;
            rgb[i] = (rgb[i] + (limit - rgb[i]) * Math.abs(delta) / 100) << (16 - (i << 3));
            result += rgb[i];
        }
        return result;
    }

	/**
	 * Scroll and slot values are applied only when positive; a given widget is added and also made
	 * the focused item.
	 */
	public static Menu createStyledText(final String text, final int scrollx, final int scrolly, final int slot, final Widget col)
	{
		final Menu panel = new Menu(text);
		if (scrollx > 0)
		{
			panel.setScrollX(scrollx);
		}
		if (scrolly > 0)
		{
			panel.setScrollY(scrolly);
		}
		if (slot > 0)
		{
			panel.setSlot(slot);
		}
		if (col != null)
		{
			panel.addItem(col);
			panel.setFocusedItem(col);
		}
		return panel;
	}

    /**
     * Places the same Spacer in columns 0 and 2 with width 50 on either side of w. A Label is also
     * centred horizontally through its styleFlags.
     */
    public static ColumnLayout wrapWithPadding(final Widget w, final int len)
    {
		final ColumnLayout col = new ColumnLayout(3);
		final Spacer sp = new Spacer(0);
		if (w instanceof Label)
		{
			((Label)w).styleFlags = Graphics.TOP | Graphics.HCENTER;
		}

		col.autoSelect=false;
		col.placeItem(sp, 0, 50, 1);
		col.placeItem(w, 1, len, 0);
		col.placeItem(sp, 2, 50, 1);

		return col;
    }

    /**
     * Averages each channel separately; the mask drops the half bit that dividing an odd sum
     * shifts into the next channel. For example, green values 200 and 101 average to 150.
     */
    public static int blendColors(final int a, final int b)
    {
        final int[] rgb1 = { a & 16711680, a & 65280, a & 255 };
        final int[] rgb2 = { b & 16711680, b & 65280, b & 255 };
        int result = 0;
        for (int i = 0; i < 3; i++)
        {
            result += ((rgb1[i] + rgb2[i]) / 2 & (16711680 >> (i << 3)));
        }
        return result;
    }

    public PixelImage()
    {
        this.image = null;
    }

    public PixelImage(final Image image)
    {
		this.image = null;
		this.image = image;
    }

    public static PixelImage loadImage(final String location) throws java.io.IOException
    {
        return new PixelImage(Image.createImage(location));
    }

    /**
     * A height of -1 keeps the aspect ratio, so 100x50 scaled to width 40 gives height 20.
     */
    public PixelImage scaleTo(final int width, int height)
    {
        final int srcWidth = this.image.getWidth();
        final int srcHeight = this.image.getHeight();

        if (height == -1)
        {
            height = width * srcHeight / srcWidth;
        }

        final int[] destPixels = new int[width * height];

        final int chunk_width = 50;
        final int chunk_height = 50;

        int x = 0;
        int y = 0;

        final int[] srcBuffer = new int[chunk_width * chunk_height];

        while (y < srcHeight)
        {
            while (x < srcWidth)
            {
                int currentWidth = chunk_width;
                int currentHeight = chunk_height;
                currentWidth = Math.min(currentWidth, (srcWidth - x));
                currentHeight = Math.min(currentHeight, (srcHeight - y));

                // Destination start and span of this block; dw and dh end as the float end minus
                // the integer start, so neighbouring blocks meet without gaps. With source width
                // 100 and width 40, the block at x=50 maps to columns 20 to 39.
                final float new_x = (float)(x * width) / srcWidth;
                final float new_y = (float)(y * height) / srcHeight;

                float dw = (float)(currentWidth * width) / srcWidth;
                float dh = (float)(currentHeight * height) / srcHeight;

                dw += new_x;
                dh += new_y;

                dw -= x * width / srcWidth;
                dh -= y * height / srcHeight;

                this.image.getRGB(srcBuffer, 0, currentWidth, x, y, currentWidth, currentHeight);

                final int iold_x = (int)new_x;
                final int iold_y = (int)new_y;

                final int idw = (int)dw;
                final int idh = (int)dh;

                // Each destination pixel takes the source pixel at the proportional position
                // within the current block, read from the reused buffer.
                for (int r = 0; r < idh; r++)
                {
                    final int sourceTop = (r * currentHeight / idh);

                    for (int c = 0; c < idw; c++)
                    {
                        destPixels[((r + iold_y) * width) + c + iold_x] = srcBuffer[(sourceTop * currentWidth) + (c * currentWidth / idw)];
                    }
                }
                x += chunk_width;
            }
            x = 0;
            y += chunk_height;
        }

        return new PixelImage(Image.createRGBImage(destPixels, width, height, true));
    }

    /**
     * Reads from source row 0 at column x into rgb starting at index 0.
     */
    public void readPixels(final int[] rgb, final int scanlength, final int x, final int width, final int height)
    {
        this.image.getRGB(rgb, 0, scanlength, x, 0, width, height);
    }

    public static PixelImage fromRgb(final int[] rgbData, final int width, final int height)
    {
        return(new PixelImage(Image.createRGBImage(rgbData, width, height, true)));
    }
}
