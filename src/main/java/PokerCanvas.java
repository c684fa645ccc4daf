/*
 * Runs a five-card draw video poker game on a canvas. Key presses set play_state, the bet and
 * which cards are held, while a background thread started in the constructor polls play_state and
 * does the dealing, drawing and payout. Both threads therefore share myCards, money, bet and
 * play_state. Screens are drawn into an off-screen image by updateOffscreen, and paint copies that
 * image. Each deal picks ten distinct card codes up front: five for the hand and the rest to
 * replace the cards the player turns face down.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerCanvas extends Canvas implements Runnable
{
  int width, height, full_card_width;
  int card_width, card_height;
  /**
   * A null slot is an empty place on the table; the deal routines null cards out before refilling
   * them.
   */
  Card myCards[]=new Card[5];
  Thread myThread;
  int money;
  int bet;
  /**
   * States: 10 title screen, 0 idle between hands, 1 deal requested or dealing, 6 old hand being
   * cleared, 2 player choosing holds, 3 draw requested.
   */
  int play_state=10;
  int betx0, betx1;
  int dealx0, dealy0, dealx1, dealy1;
  Random myRandom=new Random();
  /**
   * Card codes 0 to 51 for one deal, where code c is suit c%4 and rank c/4+2, so 0 is rank 2 of
   * suit 0 and 51 is rank 14 of suit 3. Indexes 0 to 4 are dealt first, and 5 to 9 replace
   * discards.
   */
  int int_cards[] = new int[10];
  Image offScreenImage;
  Graphics offScreengg;
  String winMessage="";
  Image mySymbolImages[]=new Image[4];

  public PokerCanvas()
  {
    width=getWidth();
    height=getHeight();
    offScreenImage=Image.createImage(width,height);
    offScreengg=offScreenImage.getGraphics();

    // If a load fails, the error is printed and that slot and the later ones stay null.
    try
    {
      mySymbolImages[0]=Image.createImage("/diamond.png");
      mySymbolImages[1]=Image.createImage("/heart.png");
      mySymbolImages[2]=Image.createImage("/club.png");
      mySymbolImages[3]=Image.createImage("/spade.png");
    }
    catch(Exception e)
    {
      System.out.println("Error: "+e.toString());
    }

    card_width=28;
    card_height=50;
    // Five cards with a 1-pixel gap: (28+1)*5 = 145 pixels, used to centre the row.
    full_card_width=(card_width+1)*5;
    money=50;
    bet=1;
    // Deal sits at the bottom-right corner and Change Bet just to its left, each sized by its
    // label width plus padding.
    dealx0=width-Font.getDefaultFont().stringWidth("Deal")-8;
    dealx1=width-2;
    dealy0=height-25;
    dealy1=height-8;
    betx0=dealx0-Font.getDefaultFont().stringWidth("Change Bet")-8;
    betx1=dealx0-4;

    updateOffscreen();

    myThread=new Thread(this);
    myThread.start();
  }

  public void dealStart()
  {
    // With no money nothing is dealt, and the state returns to idle.
    if(money==0)
    {
      play_state=0;
      return;
    }

    int i,j,k;

    // The stake is taken before dealing, and checkHand later pays back winBy*bet, so a losing hand
    // keeps the loss.
    money-=bet;

    // State 6 hides the 1-5 labels and lets keys do nothing while the old hand is removed one card
    // at a time with 200 ms pauses.
    play_state=6;

    for(i=0;i<5;i++)
    {
      if(myCards[i]!=null)
      {
        myCards[i]=null;
        updateOffscreen();
        repaint();
        try { myThread.sleep(200); } catch(Exception e) { System.out.println("Error: "+e.toString()); }
      }
    }

    play_state=1;

    // Draw 10 distinct cards: the first 5 are dealt, the rest replace discards
    for(i=0;i<10;i++)
    {
      // nextInt()%52 lies in -51..51, so the absolute value is a code 0..51; a repeat of an
      // earlier code undoes the step, so the slot is drawn again.
      j=myRandom.nextInt()%52;
      if(j<0) { j=-j; }
      int_cards[i]=j;

      for(k=0;k<i;k++)
      {
        if(int_cards[k]==j)
        {
          i--;
          break;
        }
      }
    }

    // Cards arrive face down (flipped 0) and are turned over in a second pass.
    for(i=0;i<5;i++)
    {
      myCards[i]=new Card(card_width, card_height, (int_cards[i]%4), (int_cards[i]/4)+2, mySymbolImages);

      updateOffscreen();
      repaint();
      try { myThread.sleep(200); } catch(Exception e) { System.out.println("Error: "+e.toString()); }
    }

    for(i=0;i<5;i++)
    {
      myCards[i].flipped=1;
      updateOffscreen();
      repaint();
      try { myThread.sleep(200); } catch(Exception e) { System.out.println("Error: "+e.toString()); }
    }

    // Hints are marked before play_state becomes 2, so the red bars show as soon as the player can
    // choose.
    suggest();

    updateOffscreen();
    repaint();

    play_state=2;
  }

  public void dealSecond()
  {
    int i;

    // Hints are cleared first so the red bars are gone from the final hand.
    for(i=0;i<5;i++) { myCards[i].suggested=0; }

    // A card the player turned face down with keys 1-5 is discarded, and face-up cards are held.
    for(i=0;i<5;i++)
    {
      if(myCards[i].flipped==0)
      {
        myCards[i]=null;

        updateOffscreen();
        repaint();
        try { myThread.sleep(200); } catch(Exception e) { System.out.println("Error: "+e.toString()); }
      }
    }

    // Replacements come from int_cards[5] onward in slot order; there are at most five, so the
    // index stays within the ten codes.
    i=5;

    for(int x=0;x<5;x++)
    {
      if(myCards[x]==null)
      {
        myCards[x]=new Card(card_width, card_height, (int_cards[i]%4), (int_cards[i]/4)+2, mySymbolImages);
        i++;

        updateOffscreen();
        repaint();
        try { myThread.sleep(200); } catch(Exception e) { System.out.println("Error: "+e.toString()); }
      }
    }

    // Only the new cards need turning face up.
    for(i=0;i<5;i++)
    {
      if(myCards[i].flipped!=1)
      {
        myCards[i].flipped=1;
        updateOffscreen();
        repaint();
        try { myThread.sleep(50); } catch(Exception e) { System.out.println("Error: "+e.toString()); }
      }
    }
  }

  /**
   * Scores the final hand from sorted ranks and the card suits, sets winMessage and pays winBy
   * times the bet.
   */
  public void checkHand()
  {
    int i,j,count,temp,winBy;
    int card[]=new int[5];
    int pair_num[]=new int[2];

    winBy=0;

    for(i=0;i<5;i++)
    {
      card[i]=myCards[i].number;
    }

    // Bubble sort of the ranks only; suits are read straight from myCards, which is enough because
    // a flush needs all five to match.
    for(i=0;i<5;i++)
    {
      for(j=4;j>i;j--)
      {
        if(card[j-1]>card[j])
        {
          temp=card[j];
          card[j]=card[j-1];
          card[j-1]=temp;
        }
      }
    }

    // count stops at the first gap, so it reaches 4 only when each sorted rank is one above the
    // last.
    for(count=0;count<4 && card[count]==card[count+1]-1;count++);

    // The ace-low straight sorts as 2,3,4,5,14 and is accepted here explicitly.
    if(count!=4 && card[0]==2 && card[1]==3 && card[2]==4 && card[3]==5 && card[4]==14) { count=4; }

    if(count==4) // Straight
    {
      for(count=0;count<4 && myCards[count].suit==myCards[count+1].suit;count++);

      if(count!=4)
      {
        winMessage="Straight";
        winBy=4;
      }
      else if(card[0]==10)
      {
        // A straight flush starting at 10 must be 10 to 14; the ace-low one starts at 2 and falls
        // to the plain straight flush branch.
        winMessage="Royal Flush";
        winBy=250;
      }
      else
      {
        winMessage="Straight Flush";
        winBy=50;
      }  
    }
    else
    {
      for(count=0;count<4 && myCards[count].suit==myCards[count+1].suit;count++);

      if(count==4)
      {
        winMessage="Flush";
        winBy=6;
      }
      else
      {
        temp=0;
        int num_count=0;
        int pair=0;
        pair_num[0]=0;
        pair_num[1]=0;

        // pair_num[g] counts equal neighbours in group g, and num_count counts the groups. For
        // 4,4,13,13,13: group 0 gets 1, reaching 13 bumps num_count, group 1 gets 2, and the
        // trailing group makes num_count 2, a full house.
        for(i=0;i<4;i++)
        {
          if(pair!=0 && card[i]!=pair)
          {
            pair=0;
            num_count++;
          }

          if(card[i]==card[i+1])
          {
            pair_num[num_count]++;
            pair=card[i];
            temp=pair;
          }
        }

        if(pair!=0) { num_count++; }
        if(num_count==1) // pair? 3 kind? 4 kind?
        {
          // pair_num[0] of 1, 2 or 3 means a pair, trips or quads; temp holds the paired rank, so
          // only pairs of 11 or higher pay.
          if(pair_num[0]==1 && temp>=11)
          {
            winMessage="Pair of Jacks or Better";
            winBy=1;
          }
          else if(pair_num[0]==2)
          {
            winMessage="Three Of A Kind";
            winBy=3;
          }
          else if(pair_num[0]==3)
          {
            winMessage="Four Of A Kind";
            winBy=25;
          }
          else
          {
            winMessage="You Lose!";
          }
        }
        else if(num_count==2) // two pair? full house?
        {
          // Two groups of one link each are two pair; a split of 1 and 2 links is a full house.
          if(pair_num[0]==1 && pair_num[1]==1)
          {
            winMessage="Two Pair";
            winBy=2;
          }
          else
          {
            winMessage="Full House";
            winBy=9;
          }
        }
        else { winMessage="You Lose!"; }
      }
    }

    // Winnings are added one unit at a time with a 50 ms repaint so the counter visibly climbs; a
    // flush at bet 3 takes 18 steps.
    for(i=0;i<winBy*bet;i++)
    {
      money++;

      updateOffscreen();

      repaint();

      try { myThread.sleep(50); } catch(Exception e) { System.out.println("Error: "+e.toString()); }
    }

    if(money==0)
    {
      winMessage="Game Over";
    }

    // Lowers the next bet to what the player can still pay, possibly to 0.
    if(bet>money) { bet=money; }
  }

  /**
   * Sets suggested on the cards worth holding, checking in this order: made straight, flush, pairs
   * or more, four to a flush, four to a straight, then a lone high card.
   */
  public void suggest()
  {
    int i,j,count,temp,found;
    int number[]=new int[5];
    int sort[]=new int[5];
    int number_14low[]=new int[5];
    int sort_14low[]=new int[5];
    int suit[]=new int[4];

    found=0;

    for(i=0;i<5;i++)
    {
      number[i]=myCards[i].number;
      // sort and sort_14low remember original slots so marks can go back onto myCards after
      // sorting; the _14low copy counts aces as 1.
      sort[i]=i;

      number_14low[i]=myCards[i].number;
      if(number_14low[i]==14) {number_14low[i]=1; }
      sort_14low[i]=i;
    }

    for(i=0;i<5;i++)
    {
      for(j=4;j>i;j--)
      {
        if(number[j-1]>number[j])
        {
          temp=number[j];
          number[j]=number[j-1];
          number[j-1]=temp;

          temp=sort[j];
          sort[j]=sort[j-1];
          sort[j-1]=temp;
        }

        if(number_14low[j-1]>number_14low[j])
        {
          temp=number_14low[j];
          number_14low[j]=number_14low[j-1];
          number_14low[j-1]=temp;

          temp=sort_14low[j];
          sort_14low[j]=sort_14low[j-1];
          sort_14low[j-1]=temp;
        }
      }
    }

    for(count=0;count<4 && number[count]==number[count+1]-1;count++);

    if(count!=4 && number[0]==2 && number[1]==3 && number[2]==4 && number[3]==5 && number[4]==14) { count=4; }

    if(count==4) // Straight
    {
      for(count=0;count<5;count++) { myCards[count].suggested=1; }

      found=1;
    }
    else
    {
      for(count=0;count<4 && myCards[count].suit==myCards[count+1].suit;count++);

      if(count==4) // Flush
      {
        for(count=0;count<5;count++) { myCards[count].suggested=1; }

        found=1;
      }
      else // Pairs, trips or quads
      {
        // Each equal neighbour pair marks both cards, so trips, quads and both pairs of a two pair
        // or full house are all marked.
        for(count=0;count<4;count++)
        {
          if(number[count]==number[count+1])
          {
            myCards[sort[count]].suggested=1;
            myCards[sort[count+1]].suggested=1;

            found=1;
          }
        }
      }
    }

    if(found==1) { return; }

    for(i=0;i<4;i++) { suit[i]=0; }
    for(i=0;i<5;i++) { suit[myCards[i].suit]++; }

    // Four to a flush
    for(i=0;i<4;i++)
    {
      if(suit[i]>=4)
      {
        for(j=0;j<5;j++) { if(myCards[j].suit==i) { myCards[j].suggested=1; } }

        return;
      }
    }

    // Reaching here means no pairs, so the ranks differ; a span of 3 (6,7,8,9) or 4 (6,7,9,10)
    // across four sorted ranks counts as four to a straight.
    if(number[4]-number[1]==4 || number[4]-number[1]==3) // four to a straight in the high four cards
    {
      for(i=1;i<5;i++) { myCards[sort[i]].suggested=1; }

      return;
    }

    if(number[3]-number[0]==4 || number[3]-number[0]==3) // four to a straight in the low four cards
    {
      for(i=0;i<4;i++) { myCards[sort[i]].suggested=1; }

      return;
    }

    if(number_14low[4]-number_14low[1]==4 || number_14low[4]-number_14low[1]==3) // same, ace counted low
    {
      for(i=1;i<5;i++) { myCards[sort_14low[i]].suggested=1; }

      return;
    }

    if(number_14low[3]-number_14low[0]==4 || number_14low[3]-number_14low[0]==3) // same, ace counted low
    {
      for(i=0;i<4;i++) { myCards[sort_14low[i]].suggested=1; }

      return;
    }

    // Otherwise hold the highest card if it is a face card or ace
    if(number[4]>10) { myCards[sort[4]].suggested=1; }
  }

  /**
   * Seeds the random source from the clock, then checks play_state every 500 ms.
   */
  public void run()
  {
    myRandom.setSeed(System.currentTimeMillis());

    while(true)
    {
      try { myThread.sleep(500); } catch(Exception e) { System.out.println("Error: "+e.toString()); }

      if(play_state==1)
      {
        dealStart();
      }
      else if(play_state==3)
      {
        dealSecond();

        checkHand();

        // Back to idle, so # can start the next hand and * can change the bet.
        play_state=0;

        updateOffscreen();
        repaint();
      }
    }
  }

  /**
   * Filled cyan when xor is true, otherwise a black box with a cyan outline, with a yellow label
   * either way.
   */
  public void drawDealButton(Graphics gg, boolean xor)
  {
    if(xor==true)
    {
      gg.setColor(0,255,255);
      gg.fillRect(dealx0,dealy0,dealx1-dealx0,dealy1-dealy0+2);
    }
    else
    {
      gg.setColor(0,0,0);
      gg.fillRect(dealx0,dealy0,dealx1-dealx0,dealy1-dealy0+2);
      gg.setColor(0,255,255);
      gg.drawRect(dealx0,dealy0,dealx1-dealx0,dealy1-dealy0+2);
    }

    gg.setColor(255,255,0);
    gg.drawString("Deal",dealx0+2,dealy1-2,0);
  }

  public void drawBetButton(Graphics gg, boolean xor)
  {
    // With no money the Change Bet button is not drawn.
    if(money<=0) { return; }

    if(xor==true)
    {
      gg.setColor(0,255,255);
      gg.fillRect(betx0,dealy0,betx1-betx0,dealy1-dealy0+2);
    }
    else
    {
      gg.setColor(0,0,0);
      gg.fillRect(betx0,dealy0,betx1-betx0,dealy1-dealy0+2);
      gg.setColor(0,255,255);
      gg.drawRect(betx0,dealy0,betx1-betx0,dealy1-dealy0+2);
    }

    gg.setColor(255,255,0);
    gg.drawString("Change Bet",betx0+2,dealy1-2,0);

    // Erase the old bet text before drawing the new one
    gg.setColor(0,0,0);
    gg.drawString("Bet: "+bet,width/2-Font.getDefaultFont().stringWidth("Bet: "+bet)/2,height-10,0);

    // A pressed draw also raises the bet; it wraps to 1 past 5 or past money only when idle, and
    // in other states the raised value is kept.
    if(xor==true) { bet++; }

    if(bet==6 || bet>money)
    {
      if(play_state==0) { bet=1; }
    }

    gg.setColor(255,255,255);
    gg.drawString("Bet: "+bet,width/2-Font.getDefaultFont().stringWidth("Bet: "+bet)/2,height-10,0);
  }

  /**
   * Rebuilds the whole frame in the off-screen image from the current state; callers follow it
   * with repaint so paint shows the new frame.
   */
  public void updateOffscreen()
  {
    int x,y,i;

    offScreengg.setColor(0x00,0x00,0x00);
    offScreengg.fillRect(0,0,width,height);

    offScreengg.setColor(0xff,0xff,0xff);
    offScreengg.drawString("Video Poker",width/2-Font.getDefaultFont().stringWidth("Video Poker")/2,2,0);
    offScreengg.drawString("www.cardgames.example",width/2-Font.getDefaultFont().stringWidth("www.cardgames.example")/2,2+13,0);

    // The title screen returns early, so money and cards are not shown.
    if(play_state==10)
    {
      offScreengg.setColor(255,255,0);
      offScreengg.drawString("Press # to deal",width/2-Font.getDefaultFont().stringWidth("Press # to deal")/2,35,0);
      offScreengg.drawString("Press * to bet", width/2-Font.getDefaultFont().stringWidth("Press * to bet")/2,50,0);
      offScreengg.drawString("Press 1-5 to flip cards",width/2-Font.getDefaultFont().stringWidth("Press 1-5 to flip cards")/2,80,0);
      offScreengg.setColor(0,255,255);
      offScreengg.drawString("Press a key to start",width/2-Font.getDefaultFont().stringWidth("Press a key to start")/2,95,0);
      return;
    }

    offScreengg.drawString("Money: "+money,10,height-16,0);
    // Right-aligned by the width of "Bet: 5", the largest bet the * key allows.
    offScreengg.drawString("Bet: "+bet,width-Font.getDefaultFont().stringWidth("Bet: 5")-10,height-16,0);

    // The row is centred: on a 176-pixel screen x starts at 88-72 = 16 and moves 29 per slot.
    x=width/2-full_card_width/2;
    y=height/2-card_height/2+10;

    for(int c=0;c<5;c++)
    {
      if(myCards[c]!=null) { myCards[c].drawCard(offScreengg,x,y); }
      x+=card_width+1;
    }

    offScreengg.setColor(0x00,0xff,0xff);
    offScreengg.drawString(winMessage,width/2-Font.getDefaultFont().stringWidth(winMessage)/2,30,0);

    // Labels 1-5 sit over the centre of each slot, shown only while dealing or choosing holds and
    // only above filled slots.
    x=width/2-full_card_width/2+card_width/2-Font.getDefaultFont().stringWidth("2")/2;
    y=height/2-card_height/2-Font.getDefaultFont().getHeight()+10;

    if(play_state==1 || play_state==2)
    {
      for(i=1;i<6;i++)
      {
        if(myCards[i-1]!=null) { offScreengg.drawString(i+"",x,y,0); }
        x+=card_width+1;
      }
    }
  }

  public void paint(Graphics gg)
  {
    // All drawing happens in updateOffscreen, and paint copies the finished frame.
    gg.drawImage(offScreenImage,0,0,0);
  }

  public void keyPressed(int k)
  {
    int i;

    // The first key only leaves the title screen.
    if(play_state==10)
    {
      play_state=0;

      updateOffscreen();
      repaint();
      return;
    }

    // '#' is the deal key. It starts a deal when idle and draws replacements once holds are chosen.
    if(k==KEY_POUND)
    {
      if(play_state==0)
      {
        winMessage="";
        play_state=1;
      }
      else if(play_state==2)
      {
        play_state=3;
      }
    }
    else if(k==KEY_STAR && play_state==0)
    {
      winMessage="";
      if(money>0)
      {
        bet++;
        // Bet cycles 1 to 5 and wraps to 1 early when it would exceed money; with money 3 it goes
        // 1, 2, 3, 1.
        if(bet==6 || bet>money) { bet=1; }
      }

      updateOffscreen();
      repaint();
    }

    // Only while holds are chosen, since in the other states the game thread clears and deals cards.
    if(play_state==2)
    {
      // Keys '1'..'5' toggle the matching card
      for(i=0;i<5;i++)
      {
        if(myCards[i]!=null)
        {
          if(k==KEY_NUM1+i)
          {
            // XOR toggles between 0 and 1: a face-down card is discarded by dealSecond, and a
            // face-up one is held.
            myCards[i].flipped^=1;

            updateOffscreen();
            repaint();
          }
        }
      }
    }
  }
}
