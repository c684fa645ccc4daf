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
    // A new canvas, with a fresh 50 money, is built on every startApp, including after a pause.
    myPokerCanvas=new PokerCanvas();
    Display.getDisplay(this).setCurrent(myPokerCanvas);
  }
}
