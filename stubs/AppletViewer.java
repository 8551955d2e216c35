/*
 * Stand-in for the browser's applet host (Java plug-in or appletviewer),
 * which today's Java no longer has. It does the host's part and no more:
 * it hands the applet its <param> values through an AppletStub, calls
 * init() and start(), and shows it in a window.
 *
 *   java -cp target/classes stubs/AppletViewer.java "Body=1/x + 1/x = 2/x" Vordergrund=#aa0000
 *
 * Each argument Name=Value answers getParameter( "Name" ) as
 * <param name="Name" value="Value"> would; a name not given answers null.
 */

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.dallalor.Formel.Formel;

public class AppletViewer implements AppletStub
{
  Map<String, String> params = new HashMap<>();

  public boolean isActive()
  {
	return true;
  }

  public URL getDocumentBase()
  {
	return null;
  }

  public URL getCodeBase()
  {
	return null;
  }

  public String getParameter( String name )
  {
	return params.get( name );
  }

  public AppletContext getAppletContext()
  {
	return null;
  }

  /**
   * Ignores the requested size, unlike a browser or appletviewer host, which resizes the applet.
   */
  public void appletResize( int width, int height )
  {
  }

  public static void main( String[] args )
  {
	AppletViewer stub = new AppletViewer();
	for( String arg : args )
	{
	  int i = arg.indexOf( '=' );
	  stub.params.put( arg.substring( 0, i ), arg.substring( i + 1 ) );
	}

	Formel applet = new Formel();
	applet.setStub( stub );
	applet.init();
	applet.start();

	Frame frame = new Frame( "Formel" );
	frame.add( applet );
	frame.setSize( 700, 200 );
	frame.addWindowListener( new WindowAdapter()
	{
	  public void windowClosing( WindowEvent e )
	  {
		applet.stop();
		applet.destroy();
		System.exit( 0 );
	  }
	} );
	frame.setVisible( true );
  }
}
