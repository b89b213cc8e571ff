/*
 * Shows a centred title above a framed bar of ten brightening segments. The constructor sets
 * maximum to -1, which puts the bar in mode 2 and schedules a ProgressTicker on StringUtil.timer
 * every second after a one-second delay. The ticker advances progress and asks for repaints, while
 * stopTimer and restartTimer control that task.
 */
package unnamed;

/**
 * Titled progress bar; in mode 2 it animates on a timer.
 */
public final class ProgressBar extends Widget {
	/**
	 * @param title
	 */
	public ProgressBar(String title)
	{
		super();

		this.text = title;
		this.dirty = false;
		this.maximum = -1;
		if (this.maximum == -1) {
			this.progress = 0;
			this.mode = 2;
		}

		else
			this.progress = 2;

		if (this.mode == 2) {
			this.ticker = new ProgressTicker(this);
			StringUtil.timer.scheduleAtFixedRate(this.ticker, 1000L, 1000L);
		}

		super.setFocusable(false);
	}

	/**
	 * Paints the title and the bar.
	 */
	protected final void paint(GfxContext ctx, int width, int height)
	{
		int count = ctx.graphics.getColor();
		FontWrapper fontWrapper = ctx.font;
		int color = this.backgroundColor >= 0 ? this.backgroundColor : Config.backgroundColor;
		if (this.backgroundColor != -2) {
			ctx.setColor(color);
			ctx.fillRect(0, 0, width, height);
		}

		ctx.setColor(0);
		ctx.setFont(Config.textFont);
		String _itemText = this.text;
		if (Config.isRightToLeft())
			_itemText = HebrewText.fixHebrewOrder(this.text);

		ctx.drawText(_itemText, width / 2, 1, 17);
		ctx.setColor(Config.textColor);
		int constant = Config.textFont.getHeight();
		this.drawBox(ctx, constant + 2, width - 2, constant + 18);

		// With maximum -1, the filled length is progress percent of width - 8: width 108 and
		// progress 50 give 50. Segments are (width - 7) / 10 wide, 10.1 here, and are drawn while
		// index * 10.1 < 50, so indexes 0 to 4 are filled. Each segment is 10 brighter than the
		// last, starting from highlightColor.
		int _res;
		if (this.maximum != -1)
			_res = this.progress * (width - 8) / this.maximum;
		else if (this.mode == 2 || this.mode == 3)
			_res = this.progress * (width - 8) / 100;
		else
			_res = 2;

		int _ren = constant + 5;
		int _rn = Config.highlightColor;
		float float1 = ((width - 7.0F) / 10.0F);
		float _f = 0.0F;
		float _fn = 0.0F;

		// one segment per tenth, each a little brighter
		while (_f * float1 < _res) {
			ctx.setColor(_rn);
			ctx.fillRect((int) ((_fn + 4.0F)), _ren, (int) (_fn + float1) - (int) (_fn), 11);
			_rn = PixelImage.adjustBrightness(_rn, 10);
			_fn += (float1);
			_f += (1.0F);
		}

		ctx.setColor(count);
		ctx.setFont(fontWrapper);
	}


	public final boolean handleKey(int key)
	{
		return false;
	}


	/**
	 * Calculates Preferred Height
	 * 
	 * @param _context
	 * @return int
	 */
	public final int getPreferredHeight(GfxContext _context)
	{
		// The title height plus 20 leaves room for the box drawn from that height + 2 to that
		// height + 18.
		int _i = Config.textFont.getHeight();
		_i += 20;
		return _i;
	}

	public final void setText(String _string)
	{
		this.text = _string;
		this.repaintNeeded = true;
		super.requestRepaint();
	}


	public final void stopTimer()
	{
		try {
			this.ticker.cancel();
		} catch (Exception _ex) {
			return;
		}
	}


	public final void restartTimer()
	{
		// A cancelled TimerTask cannot be scheduled again, so a fresh ProgressTicker is created.
		this.ticker.cancel();

		if (this.mode == 2) {
			this.ticker = new ProgressTicker(this);
			StringUtil.timer.scheduleAtFixedRate(this.ticker, 1000L, 1000L);
		}
	}


	public final void reset()
	{
		// Makes the ticker wrap back to 0 instead of 10 after passing 100.
		this.resetValue = 0;

		if (this.progress < 0) {
			this.progress = 0;
		}
	}


	private boolean dirty;

	int progress;

	private int maximum;

	private String text;

	int mode;

	private ProgressTicker ticker;

	/**
	 * Value the progress wraps back to after passing 100.
	 */
	int resetValue = 10;
}
