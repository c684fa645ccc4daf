import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class VideoPoker extends MIDlet
{
  PokerCanvas myPokerCanvas;

  public void destroyApp(boolean unconditional)
  {
  }

  public void pauseApp()
  {
  }

  public void startApp()
  {
    // The canvas, with a fresh 50 money, is built on the first startApp; after a pause the game
    // goes on.
    if(myPokerCanvas==null) { myPokerCanvas=new PokerCanvas(); }
    Display.getDisplay(this).setCurrent(myPokerCanvas);
  }
}
