/*
 * Extends FontWrapper with no platform font behind it, reporting zero height, size and width. Its
 * drawAligned, which GfxContext.drawText calls whenever this renderer is the current font,
 * rewrites centred, right or bottom anchors to top-left at a shifted x. It then moves the origin
 * to the target point and draws the text by splitting it in halves recursively. Finally it
 * translates the origin back to where it was on entry.
 */
package unnamed;

public final class AlignedTextRenderer extends FontWrapper
{
	public AlignedTextRenderer()
	{
		super(null);
	}

	public final int getHeight() { return 0; }

	public final int getFace()
	{
		return 64;
	}

	public final int getSize()
	{
		return 0;
	}

	public final int stringWidth(final String s)
	{
		return (this.substringWidth(s, 0, s.length()));
	}

	/**
	 * Walks the characters in the range but always returns 0, so stringWidth is 0 too and every
	 * anchor shift in drawAligned comes out as zero.
	 */
	public final int substringWidth(final String s, final int off, final int len)
	{
		int i = off;
		while (i < off+len)
		{
			s.charAt(i);
			i++;
		}
		return 0;
	}

	/**
	 * Accepts anchors from Graphics; the origin found on entry is restored before returning on
	 * every path, so callers see no net translation.
	 */
	public final void drawAligned(GfxContext gfx, String text, int x, int y, int anchor)
	{
		int translatedX;
		int translatedY;

		// Convert centred or right anchors into a left/top anchor at a shifted x
		while (true)
		{
			// The origin is captured before the translate below, so the final restore undoes both
			// this call's translate and any offsets added by the halves.
			translatedX = gfx.graphics.getTranslateX();
			translatedY = gfx.graphics.getTranslateY();
			final int vertical = GfxContext.verticalAnchor(anchor);
			final int horizontal = GfxContext.horizontalAnchor(anchor);
			final int cachedWidth = this.stringWidth(text);

			int newX = x;
			boolean realign = false;
			if (horizontal == 1)
			{
				newX = x - cachedWidth / 2;
				realign = true;
			}
			else if (horizontal == 8)
			{
				newX = x - cachedWidth;
				realign = true;
			}
			if (vertical == 32)
			{
				realign = true;
			}
			if (!realign)
			{
				break;
			}
			// Anchor 20 is TOP|LEFT, so the next pass finds nothing to realign and breaks. A
			// BOTTOM anchor only resets the anchor here, while y is used as given.
			anchor = 20;
			x = newX;
		}

		gfx.translate(x, y);
		// Text longer than one character is split at length/2, for example five characters into
		// two and three. Each half is drawn at the shifted origin with a top-left anchor.
		if (text.length() > 1)
		{
			final String first = text.substring(0, text.length() / 2);
			final String second = text.substring(text.length() / 2);

			this.drawAligned(gfx, first, 0, 0, 20);
			gfx.translate(this.stringWidth(first), 0);
			this.drawAligned(gfx, second, 0, 0, 20);
			// Undoes every translation made since entry by moving by the difference between the
			// saved and current origins.
			gfx.translate(translatedX - gfx.graphics.getTranslateX(), translatedY - gfx.graphics.getTranslateY());
			return;
		}
		gfx.graphics.getColor();

		int i = 0;
		while (i < text.length())
		{
			text.charAt(i);
			i++;
		}
		gfx.translate(translatedX - gfx.graphics.getTranslateX(), translatedY - gfx.graphics.getTranslateY());
	}
}
