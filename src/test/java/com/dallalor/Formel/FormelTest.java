/*
 * Tests Formel by driving it as an applet host would. A stub serves parameters from name/value
 * pairs, init() runs, and then setSize and paint draw into a BufferedImage. The helpers chain
 * together: formel builds the applet, paint renders it, ink finds the bounding box of one exact
 * colour, and assertCentred compares that box's centre with the image centre. The tests cover
 * centring, defaults, colour and font parameters, a fresh layout after resizing, and element
 * positions for ^, _, / and &.
 */
package com.dallalor.Formel;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Formel so betrieben wie vom Applet-Host: Stub mit den Parametern,
 * init(), setSize und paint in ein BufferedImage.
 */
public class FormelTest
{
  /**
   * Expected ink when Vordergrund is missing or not accepted, as the second half of
   * coloursFromParametersOrDefaults shows.
   */
  static final Color INK = new Color( 0x000066 );

  Formel formel( String... params )
  {
	Map<String, String> p = new HashMap<>();
	// Parameters alternate name, value. An odd count fails at params[i + 1], and a repeated name
	// keeps its last value.
	for( int i = 0; i < params.length; i += 2 )
	  p.put( params[ i ], params[ i + 1 ] );

	Formel f = new Formel();
	f.setStub( new AppletStub()
	{
	  public boolean isActive() { return true; }
	  public URL getDocumentBase() { return null; }
	  public URL getCodeBase() { return null; }
	  // A name not passed answers null, like an absent param tag.
	  public String getParameter( String name ) { return p.get( name ); }
	  public AppletContext getAppletContext() { return null; }
	  public void appletResize( int width, int height ) { }
	} );
	// setStub must come first so that any getParameter call made during init reaches the map.
	f.init();
	return f;
  }

  BufferedImage paint( Formel f, int w, int h )
  {
	// The applet size matches the image, so centring checks compare against the same width and
	// height.
	f.setSize( w, h );
	BufferedImage img = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
	Graphics g = img.getGraphics();
	f.paint( g );
	g.dispose();
	return img;
  }

  /** Rechteck um alle Pixel der Farbe c, null wenn keines */
  Rectangle ink( BufferedImage img, Color c )
  {
	// A TYPE_INT_RGB image starts black, and only exact RGB matches count, so blended edge pixels
	// are ignored.
	Rectangle r = null;
	for( int y = 0; y < img.getHeight(); y++ )
	  for( int x = 0; x < img.getWidth(); x++ )
		if( img.getRGB( x, y ) == c.getRGB() )
		  r = r == null ? new Rectangle( x, y, 1, 1 ) : r.union( new Rectangle( x, y, 1, 1 ) );
	return r;
  }

  void assertCentred( BufferedImage img, Color c )
  {
	Rectangle r = ink( img, c );
	assertNotNull( r );
	// Allows 4 px of error horizontally and 6 px vertically; in a 400-wide image, a box from x=150
	// to x=250 has centre 200.5 and passes.
	assertEquals( img.getWidth() / 2.0, r.getCenterX(), 4 );
	assertEquals( img.getHeight() / 2.0, r.getCenterY(), 6 );
  }

  Formel.FormelElem[] elems( String body )
  {
	Formel f = formel( "Body", body );
	paint( f, 400, 100 );
	// Keeps only the first fetabn entries.
	return Arrays.copyOf( f.fg.fetab, f.fg.fetabn );
  }

  @Test
  public void bodyIsDrawnCentred()
  {
	assertCentred( paint( formel( "Body", "1/x + 1/x = 2/x" ), 400, 120 ), INK );
  }

  @Test
  public void withoutBodyTheFirstSampleIsDrawn()
  {
	Formel f = formel();
	paint( f, 700, 200 );
	assertEquals( f.body1, f.fg.s );
  }

  @Test
  public void coloursFromParametersOrDefaults()
  {
	Formel f = formel( "Body", "x", "Hintergrund", "#112233", "Vordergrund", "#aa0000" );
	assertEquals( new Color( 0x112233 ), f.getBackground() );
	assertNotNull( ink( paint( f, 100, 50 ), new Color( 0xaa0000 ) ) );

	// "red" is not taken as a colour, so both defaults apply.
	f = formel( "Body", "x", "Hintergrund", "red", "Vordergrund", "red" );
	assertEquals( new Color( 0xdddddd ), f.getBackground() );
	assertNotNull( ink( paint( f, 100, 50 ), INK ) );
  }

  @Test
  public void fontFromParametersOrDefault()
  {
	Formel f = formel( "Body", "x", "Schriftart", "Serif", "Schriftgröße", "30" );
	paint( f, 100, 50 );
	assertEquals( new Font( "Serif", Font.PLAIN, 30 ), f.fg.fom.fm.getFont() );

	f = formel( "Body", "x" );
	paint( f, 100, 50 );
	assertEquals( new Font( "TimesRoman", Font.PLAIN, 18 ), f.fg.fom.fm.getFont() );
  }

  @Test
  public void resizeLaysOutAgainCentred()
  {
	Formel f = formel( "Body", "x + 1/y" );
	paint( f, 300, 100 );
	Formel.FormelGraph first = f.fg;
	BufferedImage img = paint( f, 600, 300 );
	// A new size must produce a new layout object.
	assertNotSame( first, f.fg );
	assertCentred( img, INK );
  }

  @Test
  public void tokensNumbersWordsDotAndSpaces()
  {
	// "*" yields a "." element and the space yields none. The number keeps both its dot and its
	// comma.
	Formel.FormelElem[] e = elems( "3.14,5 abc12*x" );
	assertEquals( 4, e.length );
	assertEquals( "3.14,5", e[ 0 ].s );
	assertEquals( "abc12", e[ 1 ].s );
	assertEquals( ".", e[ 2 ].s );
	assertEquals( "x", e[ 3 ].s );
	for( int i = 1; i < e.length; i++ )
	{
	  assertEquals( e[ i - 1 ].x + e[ i - 1 ].w, e[ i ].x );
	  assertEquals( e[ 0 ].y, e[ i ].y );
	}
  }

  @Test
  public void raiseLowerAndStackThenBackToTheLine()
  {
	// Checks that b is raised after a and c is lowered. d shares c's x with y equal to c's height,
	// and e returns to a's line at c's right edge.
	Formel.FormelElem[] e = elems( "a^b.c_d e" );
	assertTrue( e[ 1 ].y < e[ 0 ].y );
	assertEquals( e[ 0 ].x + e[ 0 ].w, e[ 1 ].x );
	assertTrue( e[ 2 ].y > e[ 0 ].y );
	// _ stellt unter das letzte, ohne Vorschub
	assertEquals( e[ 2 ].x, e[ 3 ].x );
	assertEquals( e[ 2 ].h, e[ 3 ].y );
	assertEquals( e[ 0 ].y, e[ 4 ].y );
	assertEquals( e[ 2 ].x + e[ 2 ].w, e[ 4 ].x );
  }

  @Test
  public void fractionBarAndStrikeOut()
  {
	Formel.FormelElem[] e = elems( "1/2 O&" );
	assertEquals( 1, e[ 0 ].ratio );
	assertEquals( e[ 0 ].x, e[ 1 ].x );
	assertEquals( e[ 0 ].h, e[ 1 ].y );
	assertEquals( 0, e[ 1 ].ratio );
	assertEquals( 1, e[ 2 ].strike );
	assertEquals( 0, e[ 0 ].strike );

	// The struck-out glyph is drawn in 0xcc0000.
	assertNotNull( ink( paint( formel( "Body", "O&" ), 100, 50 ), new Color( 0xcc0000 ) ) );
  }
}
