/*
 * Starts the VideoPoker MIDlet once in MicroEmulator's headless host and tests it through the
 * shared canvas, pressing keys and reading or setting its fields directly. All tests share that
 * one canvas and run in name order, so each one first forces a known idle state with idle(money,
 * bet). Dealing and drawing finish after keyPressed returns, so deal and waitFor poll play_state
 * until it settles. Scoring and hold hints are tested without dealing: hand writes five chosen
 * cards into myCards, then checkHand or suggest runs on them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode and presses phone keys on its canvas.
 * Hands are written as suit, number pairs, the ace as 14. The start test runs first, on the intro.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideoPokerTest
{
  static VideoPoker midlet;
  static PokerCanvas canvas;

  @BeforeClass
  public static void startMIDlet()
  {
    // The flag asks for the system class loader, so the MIDlet's VideoPoker is the same class as
    // the test's and the cast on the next line succeeds.
    Headless.main(new String[] {"--usesystemclassloader", "VideoPoker"});
    midlet=(VideoPoker)MIDletBridge.getCurrentMIDlet();
    canvas=midlet.myPokerCanvas;
  }

  @Test
  public void aStartShowsTheIntroUntilAKeyThenIdles() throws Exception
  {
    assertSame(canvas, shown());
    assertEquals(10, canvas.play_state);
    canvas.keyPressed('0');
    assertEquals(0, canvas.play_state);
    assertEquals(50, canvas.money);
    assertEquals(1, canvas.bet);
  }

  @Test
  public void betStepsUpToFiveThenWrapsAndNeverPassesTheMoney()
  {
    idle(50, 1);
    int bets[]=new int[5];
    // From bet 1, five presses step through 2, 3, 4, 5 and then wrap back to 1.
    for(int i=0;i<5;i++) { canvas.keyPressed('*'); bets[i]=canvas.bet; }
    assertArrayEquals(new int[] {2, 3, 4, 5, 1}, bets);

    // With 3 money and bet 3, the next step would be 4, which passes the money, so the bet drops
    // to 1.
    idle(3, 3);
    canvas.keyPressed('*');
    assertEquals(1, canvas.bet);
  }

  @Test
  public void dealTakesTheBetAndDealsFiveDistinctCardsFaceUp() throws Exception
  {
    idle(50, 2);
    deal();
    assertEquals(48, canvas.money);
    Set<Integer> drawn=new HashSet<Integer>();
    // Ten distinct indexes: five are dealt and five are spares that a draw takes in order.
    for(int i=0;i<10;i++) { drawn.add(canvas.int_cards[i]); }
    assertEquals(10, drawn.size());
    for(int i=0;i<5;i++)
    {
      // Index 13, for example, must be suit 13%4=1 and number 13/4+2=5.
      assertCard(canvas.int_cards[i], canvas.myCards[i]);
      assertEquals(1, canvas.myCards[i].flipped);
    }
  }

  @Test
  public void drawReplacesTheFaceDownCardsFromTheSpareCardsAndScores() throws Exception
  {
    idle(50, 1);
    deal();
    Card dealt[]=canvas.myCards.clone();
    // Keys '2' and '4' turn the second and fourth cards, positions 1 and 3, face down.
    canvas.keyPressed('2');
    canvas.keyPressed('4');
    assertEquals(0, canvas.myCards[1].flipped);
    assertEquals(0, canvas.myCards[3].flipped);

    canvas.keyPressed('#');
    waitFor(0);
    assertSame(dealt[0], canvas.myCards[0]);
    // Face-down cards are filled from int_cards[5] and int_cards[6] in position order, while held
    // cards stay the very same objects.
    assertCard(canvas.int_cards[5], canvas.myCards[1]);
    assertSame(dealt[2], canvas.myCards[2]);
    assertCard(canvas.int_cards[6], canvas.myCards[3]);
    assertSame(dealt[4], canvas.myCards[4]);
    for(int i=0;i<5;i++) { assertEquals(1, canvas.myCards[i].flipped); }
    assertNotEquals("", canvas.winMessage);
  }

  @Test
  public void gameOverDealKeepsTheGameIdle() throws Exception
  {
    idle(0, 0);
    canvas.keyPressed('#');
    // No state change is awaited here, so a fixed sleep gives a deal time to run before checking
    // that nothing moved.
    Thread.sleep(1500);
    assertEquals(0, canvas.play_state);
    assertEquals(0, canvas.money);
  }

  @Test
  public void resumeAfterPauseGoesOnWithTheSameGame() throws Exception
  {
    idle(37, 3);
    MIDletAccess access=MIDletBridge.getMIDletAccess(midlet);
    // Pauses and restarts the MIDlet as the host would; the same canvas must come back with the
    // money kept.
    access.pauseApp();
    access.startApp();
    assertSame(canvas, shown());
    assertEquals(37, canvas.money);
  }

  @Test
  public void checkHandNamesEachHandAndPaysWinByTimesBet()
  {
    // Money starts at 10, so a Royal Flush at bet 1 ends at 10+250*1=260.
    assertPays("Royal Flush", 250, 1, 3,12, 3,10, 3,14, 3,11, 3,13);
    assertPays("Straight Flush", 50, 1, 1,5, 1,9, 1,6, 1,8, 1,7);
    assertPays("Four Of A Kind", 25, 1, 0,6, 1,6, 2,13, 2,6, 3,6);
    assertPays("Full House", 9, 1, 0,3, 1,8, 2,3, 3,8, 0,8);
    assertPays("Flush", 6, 1, 2,2, 2,9, 2,5, 2,13, 2,7);
    // An ace with 2, 3, 4 and 5 counts as a low straight.
    assertPays("Straight", 4, 1, 0,14, 1,3, 2,2, 3,5, 0,4);
    assertPays("Three Of A Kind", 3, 1, 0,9, 1,4, 2,9, 3,2, 0,9);
    // At bet 5, Two Pair pays 2*5=10, leaving 20.
    assertPays("Two Pair", 2, 5, 0,3, 1,3, 2,8, 3,8, 0,9);
    assertPays("Pair of Jacks or Better", 1, 1, 0,2, 1,11, 2,7, 3,11, 0,9);
    // A pair below jacks, here tens, pays nothing.
    assertPays("You Lose!", 0, 1, 0,10, 1,2, 2,10, 3,5, 0,7);
    assertPays("You Lose!", 0, 1, 0,2, 1,4, 2,13, 3,8, 0,9);

    // With no money left, a losing hand ends the game and sets the bet to 0.
    idle(0, 1);
    hand(0,2, 1,4, 2,13, 3,8, 0,9);
    canvas.checkHand();
    assertEquals("Game Over", canvas.winMessage);
    assertEquals(0, canvas.bet);
  }

  @Test
  public void suggestMarksTheCardsWorthHolding()
  {
    // Each digit is one card's suggested value in hand order, so here only the pair of fours is
    // marked.
    assertHolds("01010", 0,9, 1,4, 2,2, 3,4, 0,13);
    assertHolds("11011", 2,2, 2,9, 1,5, 2,13, 2,7);
    assertHolds("10111", 0,8, 1,13, 2,6, 3,5, 0,7);
    assertHolds("11110", 0,14, 1,3, 2,2, 3,4, 0,9);
    assertHolds("00100", 0,2, 1,7, 2,12, 3,4, 0,9);
  }

  static void idle(int money, int bet)
  {
    canvas.play_state=0;
    canvas.money=money;
    canvas.bet=bet;
  }

  /**
   * setCurrent only queues the change on the host's event thread, so this waits for that queue.
   */
  static Displayable shown() throws InterruptedException
  {
    CountDownLatch queueDone=new CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(queueDone::countDown);
    queueDone.await(5, TimeUnit.SECONDS);
    return Display.getDisplay(midlet).getCurrent();
  }

  static void deal() throws InterruptedException
  {
    canvas.keyPressed('#');
    waitFor(2);
  }

  static void waitFor(int state) throws InterruptedException
  {
    // Polls at most 200 times 50 ms, about 10 seconds, then the assert reports the state actually
    // reached.
    for(int i=0;i<200 && canvas.play_state!=state;i++) { Thread.sleep(50); }
    assertEquals(state, canvas.play_state);
  }

  static void assertCard(int index, Card card)
  {
    assertEquals(index%4, card.suit);
    assertEquals(index/4+2, card.number);
  }

  static void hand(int... suitAndNumber)
  {
    for(int i=0;i<5;i++)
    {
      // Card i takes its suit from element 2i and its number from element 2i+1.
      canvas.myCards[i]=new Card(canvas.card_width, canvas.card_height, suitAndNumber[2*i], suitAndNumber[2*i+1], canvas.mySymbolImages);
    }
  }

  static void assertPays(String message, int winBy, int bet, int... suitAndNumber)
  {
    idle(10, bet);
    hand(suitAndNumber);
    canvas.checkHand();
    assertEquals(message, canvas.winMessage);
    // The hand name doubles as the failure message, so a wrong payout names its hand.
    assertEquals(message, 10+winBy*bet, canvas.money);
  }

  static void assertHolds(String holds, int... suitAndNumber)
  {
    hand(suitAndNumber);
    canvas.suggest();
    String suggested="";
    for(int i=0;i<5;i++) { suggested+=canvas.myCards[i].suggested; }
    assertEquals(holds, suggested);
  }
}
