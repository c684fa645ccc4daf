/*
 * One playing card that keeps its rank, suit and two 0/1 flags, and paints itself at a given spot:
 * face down as a blue panel, or face up with a suit image and its rank in two corners.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card
{
  public int width, height, suit, number;
  /**
   * 0 is face down, 1 face up; the game also reads it as the hold flag, since face-down cards are
   * replaced on the draw.
   */
  public int flipped;
  public int suggested;
  String symbol;
  Image mySymbolImages[];

  public Card(int width, int height, int suit, int number, Image mySymbolImages[])
  {
    this.width=width;
    this.height=height;
    this.suit=suit;
    this.number=number;
    suggested=0;
    this.mySymbolImages=mySymbolImages;

    // Ranks 2 to 10 print as digits, and 11 to 14 as J, Q, K, A; 1 also gives A, and any other
    // number leaves symbol null.
    if(number>=2 && number<=10) { symbol=number+""; }
    else if(number==11) { symbol="J"; }
    else if(number==12) { symbol="Q"; }
    else if(number==13) { symbol="K"; }
    else if(number==14 || number==1) { symbol="A"; }

    flipped=0;
  }

  public void drawCard(Graphics gg, int x, int y)
  {
    gg.setColor(0xff, 0xff, 0xff);
    gg.fillRect(x, y, width, height);

    if(suggested==1)
    {
      gg.setColor(0xff, 0, 0);
      gg.fillRect(x, y+height+2, width, 2);
    }

    if(flipped==0)
    {
      gg.setColor(0, 0, 0xff);
      gg.fillRect(x+2, y+2, width-4, height-4);
    }
    else
    {
      // Suits 0 and 1 are red and 2 and 3 black; the same colour is used for both rank strings.
      if(suit<=1) { gg.setColor(0xff, 0x00, 0x00); }
      else { gg.setColor(0x00, 0x00, 0x00); }
      gg.drawImage(mySymbolImages[suit],x+(width/2)-9,y+(height/2)-9,0);
      gg.drawString(symbol,x+1,y+1,0);
      // The second rank is pushed into the bottom-right corner by subtracting its measured width
      // and the font height.
      gg.drawString(symbol,x+width-1-Font.getDefaultFont().stringWidth(symbol),y+height-1-Font.getDefaultFont().getHeight(),0);
    }
  }
}
