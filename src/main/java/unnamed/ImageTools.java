/*
 * Image and layout helpers. mirrorPad builds a width by height image: its left and right bands are
 * copied from the source's left and right edges, and the gap between them is filled row by row
 * from the left band. createFrame wraps a widget in a padded layout and sets its background.
 */
package unnamed;

public final class ImageTools {
	public static FontWrapper primaryCodec = FontWrapper.createFont( 64, 0, 16);
	
	public static FontWrapper secondaryCodec;
	
	static {
		FontWrapper.createFont( 64, 0, 0);
		
		secondaryCodec = FontWrapper.createFont( 64, 0, 0);
	}
	
	/**
	 * Each band is capped at half the source width. Example: width 100 from a 40-pixel-wide source
	 * gives hz 20, rz 20 and a 60-pixel middle filled with each row's last left-band pixel.
	 */
	public static PixelImage mirrorPad( int width, int height, PixelImage source) {
		int hz = width / 2;
		
		if ( hz > source.image.getWidth() / 2 )
			hz = source.image.getWidth() / 2;
		
		int rz = width - hz;
		
		if ( rz > source.image.getWidth() / 2 )
			rz = source.image.getWidth() / 2;
		
		int manz = width - hz - rz;
		int i;
		int[] buffer1 = new int [hz * height];
		int[] buffer2 = new int [rz * height];
		
		source.readPixels(
			buffer1, hz, 0, hz, height);
		source.readPixels(
			buffer2, rz, source.image.getWidth() - rz, rz, height);
		
		int[] buffer = new int [width * height];
		
		for ( i = 0 ; i < height ; ++i )
		{
			System.arraycopy( buffer1, i * hz, buffer, i * width, hz);
			System.arraycopy(
				buffer2, i * rz, buffer,
					( i * width ) + ( width - rz ), rz);
			
			// Fill the middle gap with the last pixel of the left part
			if ( manz > 0 )
			{
				int p, last, p2;
				
				for ( p = ( i * width ) + hz, last = ( i + 1 ) * hz, p2 = 0 ; p2 < manz ; ++p2 )
					buffer [p + p2] = buffer1 [last - 1];
			}
		}
		
		return PixelImage.fromRgb( buffer, width, height);
	}
	
	public static ColumnLayout createFrame( Widget sc) {
		ColumnLayout scp =
			PixelImage.wrapWithPadding( sc, 290);
		
		scp.setBackgroundColor(
			-2);
		
		return scp;
	}
}
