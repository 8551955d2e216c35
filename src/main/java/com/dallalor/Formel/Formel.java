/*
 * An applet that reads colours, a formula string, a font name and a size from its parameters, then
 * lays the formula out as positioned text pieces and draws them centred inside a border.
 * FormelGraph splits the text into numbers, words and single characters; the characters _ . ^ / &
 * and space produce no piece but move, mark or stack the next or previous piece. paint builds the
 * layout only on its first call or after a resize, because the layout needs FontMetrics from a
 * live Graphics. It then measures the union of all piece rectangles to centre the drawing.
 * FormelElem uses the applet's strike_col for struck-out pieces.
 */
package com.dallalor.Formel;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Formel extends Applet implements Runnable
{
  Thread thread;
  Font f;
  Color fcol = Color.red;
  Color bcol = Color.blue;
  Color strike_col = new Color( 0xcc, 0x00, 0x00 );
  String body;
  int app_w, app_h;
  int posx = 2, posy = 14;
  
  FormelGraph fg;
  int first_time = 1;
  
  String body1 = "E = m*c^2 + m^n + C^2 + a.ij + B.12 + O& + ( 1 2 ) + ( 1_2 ) + 1/2";
  String body2 = "F(x)=Integral x*ln(x) dx";
  String body3 = "1/x + 1/x = 2/x";
  String body4 = "g ( t ) = ( 1 _ 2 ) + t * ( -1 _ 1 )";
  String body5 = "A~> + B~> = C~>";

  public Color ColorCreateHtml( String cstr )
  {
	int i;

	// Only a seven-character value such as "#rrggbb" is parsed: the first character is skipped and
	// six hex digits are read. Any other length yields a random 24-bit colour.
	if( cstr == null || cstr.length() != 7 )
	  i = (int) (Math.random() * 256 * 256 * 256);
	else
	  i  = Integer.parseInt( cstr.substring( 1 ), 16 );
	return new Color( i );
  }
  
  public Color ColorCreateHtmlDef( String cstr, Color def )
  {
	int i = 0;
	
	// A missing or wrongly sized parameter falls back to def. A seven-character value with non-hex
	// digits throws NumberFormatException.
	if( cstr == null || cstr.length() != 7 )
	  return def;
	else
	  i  = Integer.parseInt( cstr.substring( 1 ), 16 );
	return new Color( i );
  }
  
  public void init()
  {
	String p, sart;
	int isg;
	
	p = getParameter( "Hintergrund" );
	// The fallback colour is built on every call, even when the parameter is present.
	bcol = ColorCreateHtmlDef( p, ColorCreateHtml( "#dddddd" ) );
	setBackground( bcol );

	p = getParameter( "Vordergrund" );
	fcol = ColorCreateHtmlDef( p, ColorCreateHtml( "#000066" ) );
	
	body = getParameter( "Body" );
	if( body == null )
	  body = body1;
	  
	sart = getParameter( "Schriftart" );
	if( sart == null )
	  sart = "TimesRoman";
	
	String sg = getParameter( "Schriftgröße" );
	if( sg == null )
	  sg = "18";
	
	// A non-numeric size parameter throws NumberFormatException here.
	isg = Integer.parseInt( sg );
    f = new Font( sart, Font.PLAIN, isg );	
  }
  
  public void start()
  {
  }

  public void stop()
  {
  }

  public void paint(Graphics g)
  {
	Dimension di = getSize();
	int w = di.width;
	int h = di.height;
	
	g.setFont( f );
	
	// Rebuilding only on first paint or a size change keeps the parse out of repaints.
	if( first_time > 0 || app_w != w || app_h != h )
	{
	  first_time = 0;
	  
	  app_w = w;
	  app_h = h;
	  
	  FontMetrics fm = g.getFontMetrics( f );
	  
	  fg = new FormelGraph( body, fm );
	}
	
	g.drawRect( 0, 0, w - 1, h - 1 );

	Dimension fdi = fg.getSize();
	
	// Centres the formula box. A formula wider or taller than the applet gets a negative offset.
	posx = (w - fdi.width) / 2;
	posy = (h - fdi.height) / 2;
	
	g.setColor( fcol );
	fg.paint( g, posx, posy );
  }

  public void run()
  {
  }

  class FormelMetrics
  {
    FontMetrics fm;
    int h;
    int asc;
    int dsc;

    public FormelMetrics( FontMetrics fm )
    {
      this.fm = fm;
      // The line height is ascent plus descent, with no leading.
      h = fm.getAscent() + fm.getDescent();
      asc = fm.getAscent();
      dsc = fm.getDescent();
    }
  }
  
  class FormelElem
  {
	String s;
	char type;
	char connect;
	int asc, dsc;
	int w, h;
	int x, y;
	byte strike, ratio;
	
	Rectangle rect = new Rectangle();
	Rectangle rect_all = new Rectangle();
	FormelElem parent;
	FormelElem top;
	FormelElem topr;
	FormelElem right;
	FormelElem botr;
	FormelElem bot;

	public FormelElem( String s, char type, char connect, FormelMetrics fom )
	{
	    this.s = s;
	    this.type = type;
	    this.connect = connect;
	    w = fom.fm.stringWidth( s );
	    h = fom.h;
	    asc = fom.asc;
	    dsc = fom.dsc;
	}
	
	/**
	 * Uses x, y as the top-left corner relative to the formula box, so getSize can union the
	 * pieces.
	 */
	public void calcRect()
	{
      rect.x = x;
      rect.y = y;
      rect.width = w;
      rect.height = h;
	}
	
	public void paint( Graphics g, int xoff, int yoff )
	{
	  int xb, yb;
	  
	  xb = x+xoff;
	  yb = y+yoff;
	  g.drawString( s, xb, yb );
	  // The strike is two diagonal lines one pixel apart, from the bottom of the descent at the
	  // left to the top of the ascent at the right.
	  if( strike > 0 )
	  {
		// set to strike color
		Color save_col = g.getColor();
		g.setColor( strike_col );
		g.drawLine( xb, yb+dsc, xb+w, yb-asc );
		// draw strike thru
		g.drawLine( xb, (yb+dsc)-1, xb+w, (yb-asc)-1 );

		g.setColor( save_col );
	  }
	  // The fraction bar is two lines at the bottom of the descent, starting 2 px left of the text
	  // and running under the numerator.
	  if( ratio > 0 )
	  {
		g.drawLine( xb-2, (yb+dsc)-1, xb+w, (yb+dsc)-1 );
		g.drawLine( xb-2, (yb+dsc), xb+w, (yb+dsc) );
	  }
	}
  }

  /**
   * Ein übersetzter String
   */
  
  class FormelGraph
  {
	FormelMetrics fom;
	String s;
	
	final int FEDIM = 100;
	FormelElem[] fetab = new FormelElem[FEDIM];
	int fetabn;
	
    public FormelGraph( String s, FontMetrics fm )
    {
      int slen;
      char[] ctab;
      
  	  FormelElem fe, last_fe;
  	  FormelElem[] parent_tab = new FormelElem[20];
  	  int parent_tabn;
  	  
  	  String token;
  	  
      char connect = '-';
      boolean elem;
      int nextx, nexty;
      int yoff, xmove;
      int end;

      slen = s.length();
      // The extra trailing slot holds '\0', which fails both scan conditions below and so stops a
      // token at the end of the string.
      ctab = new char[slen+1];
      last_fe = null;
      parent_tabn = 0;
      
      nextx = nexty = 0; // relativ zum "FormelGraph-Rechteck" 0/0
      yoff = 0;
      xmove = 1; /* move right enabled */
      
      fom = new FormelMetrics( fm );
      
      this.s = s;
      s.getChars( 0, slen, ctab, 0);
      
      for( int i = 0; i < slen; i++ )
      {
        end = i + 1;
        char c = ctab[ i ];
        if( Character.isDigit( c ) )
        {
          // nimm die ganze Zahl als Token
          while( "0123456789.,".indexOf( ctab[ end ] ) >= 0 )
            end++;
          token = s.substring( i, end );
          i = end - 1;
        }
        else if( Character.isLetter( c ) )
        {
          // ganze Wort
          while( Character.isLetterOrDigit( ctab[ end ] ) )
            end++;
          token = s.substring( i, end );
          i = end - 1;
        }
        else
        {
          token = s.substring( i, i + 1 );
        }
        
        elem = true; /* FormelElem neu erzeugen */
        connect = '-';
        
        if( token.length() == 1 )
        {
        	if( c == '*' )
        	{
        	  // A multiplication star is drawn as a dot piece.
        	  token = "."; /* hoeher gestellt Multi-Punkt-Z. */
        	}
        	else if( c == '_' )
        	{
        	  connect = c; /* Connect-Zeichen */

        	  elem = false;
        	  xmove = 0; /* kein Vorschub */
        	  if( last_fe != null )
        		yoff = last_fe.h; /* tiefer stellen */
        	}
        	else if( c == '.' )
        	{
              connect = c;
              elem = false;
              if( last_fe != null )
            	  yoff = last_fe.dsc + 4;
        	}
        	else if( c == '^' )
        	{
              connect = c;
              elem = false;
              if( last_fe != null )
            	  yoff = - (last_fe.dsc + 4);
        	}
            else if( c == '&' )
            {
              connect = c;
              elem = false;
              if( last_fe != null )
            	  last_fe.strike = 1;
            }
            else if( c == '/' )
            {
              connect = c;
              elem = false;
              xmove = 0;
              // For "1/2", "1" gets the fraction bar and "2" is placed one line height below it at
              // the same x.
              if( last_fe != null )
              {
            	yoff = last_fe.h;
            	last_fe.ratio = 1;
              }
            }
            else if( c == ' ' )
            {
            	connect = '-';
            	elem = false;
            }
        }
  		if( elem )
		{
		  fe = fetab[ fetabn++ ] = new FormelElem( token, 'a', connect, fom );
		  // When xmove is 0, the piece reuses the previous x and does not advance nextx. The
		  // following piece then continues right of the earlier one.
		  if( xmove > 0 )
		  {
		    fe.x = nextx;
		    fe.y = nexty + yoff;
		    nextx += fe.w;
		  }
		  else
		  {
		    // x wie letzete
			fe.x = last_fe.x;
			fe.y = nexty + yoff;

			xmove = 1;
		  }
		  last_fe = fe; /* Neuer letzte Element */
		  // Each offset applies to exactly one following piece.
		  yoff = 0; /* Offset wieder zurueck setzen */
		}
      }
    }
    
    public Dimension getSize()
    {
      int i;
      Dimension di = new Dimension();
      Rectangle rect2, rect = null;
      
      // Each rectangle is refreshed before the union. Width and height of the union include raised
      // pieces: a piece at y = 0 with h = 20, united with one at y = -8, gives height 28.
      for( i = 0; i < fetabn; i++ )
      {
        fetab[ i ].calcRect();
        
        rect2 = fetab[ i ].rect;
        if( i == 0 )
          rect = rect2;
        else
          rect = rect.union( rect2 );
      }
      
      di.width = rect.width;
      di.height = rect.height;
      
      return di;
    }
    
    /**
     * Measures the raw string as one line, ignoring the layout.
     */
    public Dimension getSizeText()
    {
      Dimension di = new Dimension();
      
      di.width = fom.fm.stringWidth( s );
      di.height = fom.h;
      
      return di;
    }
    
    public void paint( Graphics g, int xoff, int yoff )
    {
      // Adds the ascent so that each piece's top-relative y becomes a drawString baseline.
      yoff += fom.fm.getAscent();
      for( int i = 0; i < fetabn; i++ )
      {
        fetab[ i ].paint( g, xoff, yoff );
      }
    }
  }
}
