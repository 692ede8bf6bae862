/*
 * Draws the in-game HUD over the current frame: a two-digit value from currentSpeed, a time
 * readout, a sliding trick message, the boost gauge with an animated flame, the rank digit, a
 * vertical progress track with each racer's arrow, and a balance bar while grinding. render is the
 * per-frame entry point and calls the draw methods in a fixed order while switching Clock fonts
 * between them. State carried between frames drives the animation: phase cycles 0 to 4095,
 * flameScale and messageScale are 0..4096 slide factors, and boostTimer and lastPlace track drops
 * in the player's stock. The constructor loads every image, and render needs them, so it must not
 * run after releaseImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud
{
  private Image barDot;
  
  private Image bottomBar;
  
  private Image boostIcon;
  
  private Image flame;
  
  private Image cross;
  private Image digitsSmall;
  private Image arrowBig;
  private Image arrowSmall;
  private Image digitsLarge;
  private Image timerBack;
  /**
   * Animation cycle in 0..4095, advanced by eight per unit of delta each render; it picks the
   * flame frame and times message blinking.
   */
  private int phase;
  /**
   * Countdown set to 300 when stock drops; the cross image is drawn while it is above zero.
   */
  private int boostTimer;
  /**
   * Player stock seen in the previous render, used to detect a drop.
   */
  private int lastPlace;
  /**
   * Text advances measured once in the constructor with whatever Clock font is current then;
   * drawTimer lays out its fields in font 0 using them.
   */
  private short digitAdvance;
  private short colonAdvance;
  private short timeWidth;
  /**
   * 0 shows the flame fully inside its clip box; 4096 pushes it a full image height down, out of
   * the box.
   */
  private int flameScale;
  /**
   * Blends the message x between its resting position (at 0) and the screen width (at 4096).
   */
  private int messageScale;
  private String message;
  /**
   * Indexed like Game.flags by slot - 1; null entries are skipped by the progress track.
   */
  private Character[] players;
  private Character player;
  
  /**
   * Game.slot and Game.basePath must be set before construction, since the tracked player is
   * players[slot - 1] and every image path starts with basePath. Both slide factors start at 4096,
   * so the flame begins out of view.
   */
  public Hud(Character[] part)
  {
    players = part;
    player = players[Game.slot - 1];
    barDot = ImageScaler.loadImage(Game.basePath + "ingame/bdot.png");
    bottomBar = ImageScaler.loadImage(Game.basePath + "ingame/bbar.png");
    this.boostIcon = ImageScaler.loadImage(Game.basePath + "ingame/boost.png");
    flame = ImageScaler.loadImage(Game.basePath + "ingame/flame.png");
    cross = ImageScaler.loadImage(Game.basePath + "ingame/cross.png");
    digitsSmall = ImageScaler.loadImage(Game.basePath + "ingame/num3.png");
    arrowBig = ImageScaler.loadScaled(Game.basePath + "ingame/arbig.png");
    arrowSmall = ImageScaler.loadScaled(Game.basePath + "ingame/arsmall.png");
    digitsLarge = ImageScaler.loadImage(Game.basePath + "ingame/num1.png");
    timerBack = ImageScaler.loadImage(Game.basePath + "ingame/timback.png");
    digitAdvance = ((short)Clock.getTextWidth("0"));
    colonAdvance = ((short)Clock.getTextWidth(":"));
    timeWidth = ((short)Clock.getTextWidth("00:00:00"));
    phase = 0;
    lastPlace = 0;
    flameScale = 4096;
    messageScale = 4096;
  }
  
  public final void releaseImages()
  {
    bottomBar = null;
    barDot = null;
    boostIcon = null;
    flame = null;
    cross = null;
    digitsSmall = null;
    arrowBig = null;
    arrowSmall = null;
    digitsLarge = null;
    timerBack = null;
  }
  
  public static boolean isSupported()
  {
    return true;
  }
  
  /**
   * Expects 0..99 (drawPosition caps at 99) and always draws two cells, so 7 shows as 07.
   * digitsLarge is a strip of ten equal cells, digit d taken from x = d * cell. i is first the
   * source x (copied to j), then reused as the destination offset: a tens digit of 1 sits
   * scaledX(7) right of x, any other tens digit scaledX(3), the units digit one cell right of x.
   * With a 12-pixel cell, 47 draws cell 4 from source x 48 at x + scaledX(3) and cell 7 from
   * source x 84 at x + 12.
   */
  private void drawDigits(int value, int x, int y)
  {
    int[] digits = new int[2];
    digits[0] = (value / 10);
    digits[1] = (value % 10);
    for (int pos = 0; pos < 2; pos++)
    {
      int i = digitsLarge.getWidth() / 10 * digits[pos];
      Graphics graphics;
      Image image;
      int j;
      int k;
      int n;
      int i1;
      int m;
      int left;
      if ((digits[pos] == 1) && (pos == 0))
      {
        graphics = Game.graphics;
        image = digitsLarge;
        j = i;
        k = 0;
        n = digitsLarge.getWidth() / 10;
        i1 = digitsLarge.getHeight();
        m = 0;
        left = x + pos * digitsLarge.getWidth() / 10;
        i = ImageScaler.scaledX(7);
      }
      else if (pos == 0)
      {
        graphics = Game.graphics;
        image = digitsLarge;
        j = i;
        k = 0;
        n = digitsLarge.getWidth() / 10;
        i1 = digitsLarge.getHeight();
        m = 0;
        left = x + pos * digitsLarge.getWidth() / 10;
        i = ImageScaler.scaledX(3);
      }
      else
      {
        graphics = Game.graphics;
        image = digitsLarge;
        j = i;
        k = 0;
        n = digitsLarge.getWidth() / 10;
        i1 = digitsLarge.getHeight();
        m = 0;
        left = x;
        i = pos * digitsLarge.getWidth() / 10;
      }
      graphics.drawRegion(image, j, k, n, i1, m, left + i, y, 20);
    }
  }
  
  public final void render(int time, int delta, short minRank)
  {
    // phase wraps around at 4096
    phase += (delta << 3);
    phase &= 0xFFF;
    boostTimer -= delta;
    if (boostTimer < 0) {
      boostTimer = 0;
    }
    // lastPlace still holds last frame's stock here; if stock fell since then, the cross display
    // restarts at 300.
    if (lastPlace > player.stock) {
      boostTimer = 300;
    }
    // Fonts switch between draws: 0 for the speed digits, timer and message, 1 for the boost
    // gauge, 0 again for rank, track and balance; drawBoost leaves font 2 set, which the next
    // setFont overrides.
    Clock.setFont(0);
    drawPosition();
    drawTimer(time);
    drawMessage();
    Clock.setFont(1);
    drawBoost();
    Clock.setFont(0);
    drawRank(minRank);
    drawPlayerBar();
    drawTilt();
    // Picks string 119 on screens under 170 pixels tall and 71 otherwise, drawn at x 5 one pixel
    // above the bottom edge.
    Clock.drawText(Strings.getString(Game.screenHeight < 170 ? 119 : 71), 5, Game.screenHeight - Clock.getFontHeight() - 1);
    // Saved last so the next render compares against this frame's stock.
    lastPlace = player.stock;
  }
  
  private void drawPosition()
  {
    // Halved and capped at 99 so it fits the two cells drawDigits draws; the x leaves two cells
    // (width / 5) plus 3 pixels from the right edge.
    int i = player.currentSpeed() >> 1;
    if (i > 99) {
      i = 99;
    }
    drawDigits(i, Game.screenWidth - digitsLarge.getWidth() / 5 - 3, 2 + Clock.getFontHeight());
    Clock.drawAligned(Strings.getString(70), Game.screenWidth - 5, 1, 18);
  }
  
  private void drawBoost()
  {
    // Gauge length out of 73 pixels: full at stock 4 or more, otherwise the trick points within
    // the current hundred, e.g. 250 points gives 73 * 50 / 100 = 36.
    int i = player.stock >= 4 ? 73 : 73 * (player.trickPoints % 100) / 100;
    AlignDraw.drawAlignedImage(boostIcon, 0, 0, 11182080);
    
    // A dark red 4-pixel strip with a pure red 2-pixel line inside it, both starting 111 pixels
    // left of the right edge.
    Game.graphics.setColor(6947330);
    Game.graphics.fillRect(Game.screenWidth - 111, Game.screenHeight - 9, i, 4);
    Game.graphics.setColor(16711680);
    Game.graphics.fillRect(Game.screenWidth - 111, Game.screenHeight - 9 + 1, i, 2);
    // With stock the flame slides into view in four steps of 1024; without it, it slides out in
    // eight steps of 512.
    if (player.stock > 0)
    {
      flameScale -= 1024;
      if (flameScale < 0) {
        flameScale = 0;
      }
    }
    else
    {
      flameScale += 512;
      if (flameScale > 4096) {
        flameScale = 4096;
      }
    }
    // The flame image is a row of six equal frames; the clip box is one frame wide, centred 15
    // pixels from the right edge, with its bottom 24 pixels above the screen bottom.
    int j = flame.getWidth() / 6;
    int k = flame.getHeight();
    int m = Game.screenWidth - 15 - (j >> 1);
    int n = Game.screenHeight - 24 - k;
    
    // The clip is saved here and restored after the flame so later drawing is not confined to the
    // flame box.
    int i1 = Game.graphics.getClipX();
    int i2 = Game.graphics.getClipY();
    int clipWidth = Game.graphics.getClipWidth();
    int clipHeight = Game.graphics.getClipHeight();
    
    Game.graphics.setClip(m, n, j, k);
    // 682 is roughly 4096 / 6, so the frame step advances about once per sixth of the phase cycle;
    // each step shifts the strip one frame width so a different cell falls inside the clip.
    int i3 = phase / 682;
    i3 = 15 - (flame.getWidth() / 6 >> 1) - i3 * flame.getWidth() / 6;
    
    // i4 falls from 24 toward 24 minus the image height as flameScale grows, moving the image down
    // by up to its full height.
    int i4 = 24 - (flameScale * flame.getHeight() >> 12);
    
    Game.graphics.drawImage(flame, Game.screenWidth - i3 - flame.getWidth() + 1, Game.screenHeight - i4 - flame.getHeight(), 20);
    
    Game.graphics.setClip(i1, i2, clipWidth, clipHeight);
    Clock.setFont(2);
    // The stock number appears only once the flame has fully arrived, centred on the flame box's
    // x; only stock 1 to 4 draws anything.
    if (flameScale == 0) {
      switch (player.stock)
      {
      case 1: 
        Clock.drawText("1", Game.screenWidth - 15 - (Clock.getTextWidth("1") >> 1), Game.screenHeight - 28 - Clock.getFontHeight());
        break;
      case 2: 
        Clock.drawText("2", Game.screenWidth - 15 - (Clock.getTextWidth("2") >> 1), Game.screenHeight - 28 - Clock.getFontHeight());
        break;
      case 3: 
        Clock.drawText("3", Game.screenWidth - 15 - (Clock.getTextWidth("3") >> 1), Game.screenHeight - 28 - Clock.getFontHeight());
        break;
      case 4: 
        Clock.drawText("4", Game.screenWidth - 15 - (Clock.getTextWidth("4") >> 1), Game.screenHeight - 28 - Clock.getFontHeight());
      }
    }
    if (boostTimer > 0) {
      AlignDraw.drawAlignedImage(cross, 0, 0, 11182080);
    }
  }
  
  private void drawMessage()
  {
    String text = null;
    boolean blink = false;
    String label;
    // Maps the player's animation id to a message string; 421 and 481 also pick by playerIndex,
    // 421 the odd strings 85 to 93 and 481 the even strings 86 to 94, and a playerIndex outside
    // 0..4 leaves text null. Blinking is set for 271, 391, 421, 481 and the 671 group.
    switch (player.animId)
    {
    case 196:
      label = Strings.getString(76);
      text = label;
      break;
    case 226:
      label = Strings.getString(77);
      text = label;
      break;
    case 271:
      label = Strings.getString(78);
      text = label;
      blink = true;
      break;
    case 331:
      label = Strings.getString(79);
      text = label;
      break;
    case 361:
      label = Strings.getString(80);
      text = label;
      break;
    case 391:
      label = Strings.getString(81);
      text = label;
      blink = true;
      break;
    case 421:
      {
        int i;
        switch (player.playerIndex)
        {
        case 0:
          i = 85;
          label = Strings.getString(i);
          text = label;
          break;
        case 1:
          i = 87;
          label = Strings.getString(i);
          text = label;
          break;
        case 2:
          i = 89;
          label = Strings.getString(i);
          text = label;
          break;
        case 3:
          i = 91;
          label = Strings.getString(i);
          text = label;
          break;
        case 4:
          i = 93;
          label = Strings.getString(i);
          text = label;
        }
        blink = true;
        break;
      }
    case 481:
      {
        int i;
        switch (player.playerIndex)
        {
        case 0:
          i = 86;
          label = Strings.getString(i);
          text = label;
          break;
        case 1:
          i = 88;
          label = Strings.getString(i);
          text = label;
          break;
        case 2:
          i = 90;
          label = Strings.getString(i);
          text = label;
          break;
        case 3:
          i = 92;
          label = Strings.getString(i);
          text = label;
          break;
        case 4:
          i = 94;
          label = Strings.getString(i);
          text = label;
        }
        blink = true;
        break;
      }
    case 571:
    case 581:
    case 611:
      label = Strings.getString(82);
      text = label;
      break;
    case 621:
    case 631:
    case 661:
      label = Strings.getString(83);
      text = label;
      break;
    case 671:
    case 681:
    case 711:
      label = Strings.getString(84);
      text = label;
      blink = true;
      break;
    default: 
      text = null;
    }
    // A new message slides in over four renders; with none, the last one is kept and slides out
    // over eight, so message is never cleared once set.
    if (text != null)
    {
      messageScale = Math.max(0, messageScale - 1024);
      message = text;
    }
    else
    {
      messageScale = Math.min(4096, messageScale + 512);
    }
    if (message != null)
    {
      // The resting x puts the text's right end 38 pixels from the right edge; the drawn x blends
      // it with the screen width, e.g. resting 100, width 240, messageScale 2048 gives (100 * 2048
      // + 240 * 2048) >> 12 = 170.
      int i = Game.screenWidth - 38 - Clock.getTextWidth(message);
      int j = Game.screenWidth;
      // Blinking messages use font 1 while phase is in 1025..2047 or above 3072, about the second
      // and fourth quarters of the cycle.
      if ((blink) && (((phase > 1024) && (phase < 2048)) || (phase > 3072))) {
        Clock.setFont(1);
      }
      Clock.drawText(message, (i * (4096 - messageScale) + j * messageScale >> 12), Game.screenHeight - (Clock.getFontHeight() << 1));
    }
  }
  
  private void drawTilt()
  {
    if (!player.isGrinding()) {
      return;
    }
    AlignDraw.drawAlignedImage(bottomBar, 0, 40, 7827456);
    
    // balance is scaled by 4096: the dot moves sideways by up to half the bar width and drops by
    // the bar height times |balance| / 4096; e.g. balance 2048 on an 80 by 20 bar gives x 20 and a
    // drop of 10.
    int i = bottomBar.getHeight() * player.balance;
    i = Math.abs(i / 4096);
    int j = bottomBar.getWidth() >> 1;
    j = j * player.balance / 4096;
    AlignDraw.drawAlignedImage(barDot, j, 40 - barDot.getHeight() + i, 7827456);
  }
  
  private void drawTimer(int time)
  {
    // After dividing by 10 the value shows as minutes, seconds and a two-digit remainder: 754320
    // becomes 75432, giving minutes 75432 / 100 / 60 = 12, seconds 754 % 60 = 34 and remainder 32,
    // drawn as 12:34:32.
    time /= 10;
    
    AlignDraw.drawAlignedImage(timerBack, 0, 0, 7827456);
    
    // Centred using the width measured for 00:00:00, then each character is advanced by the fixed
    // widths, so fields stay put whatever digits appear.
    int i = (short)(Game.screenWidth - timeWidth) >> 1;
    
    int j = time / 100 / 60;
    Clock.drawText("" + j / 10, i, 1);
    i += digitAdvance;
    Clock.drawText("" + j % 10, i, 1);
    i += digitAdvance;
    Clock.drawText(":", i, 1);
    i += colonAdvance;
    
    j = time / 100 % 60;
    Clock.drawText("" + j / 10, i, 1);
    i += digitAdvance;
    Clock.drawText("" + j % 10, i, 1);
    i += digitAdvance;
    Clock.drawText(":", i, 1);
    i += colonAdvance;
    
    j = time % 100;
    Clock.drawText("" + j / 10, i, 1);
    i += digitAdvance;
    Clock.drawText("" + j % 10, i, 1);
  }
  
  private void drawRank(short minRank)
  {
    // Rank is raised to at least minRank, then used as a 1-based cell into digitsSmall, a strip of
    // five cells; rank 3 draws cell 2.
    int i = player.rank();
    if (i < minRank) {
      i = minRank;
    }
    int cell = digitsSmall.getWidth() / 5;
    Game.graphics.drawRegion(digitsSmall, cell * (i - 1), 0, cell, digitsSmall.getHeight(), 0, 3, 2 + Clock.getFontHeight(), 20);
    Clock.drawText(Strings.getString(Game.screenHeight < 170 ? 120 : 72), 5, 1);
  }
  
  private void drawPlayerBar()
  {
    // i is the track height: screen height minus two text lines, the rank digit height and 14
    // pixels; j is its top.
    int i = Game.screenHeight - (Clock.getFontHeight() << 1) - 4 - digitsSmall.getHeight() - 10;
    int j = Game.screenHeight - i - Clock.getFontHeight() - 2;
    Game.graphics.setColor(16777215);
    Game.graphics.fillRect(8, j, 3, i);
    Game.graphics.setColor(0);
    Game.graphics.drawRect(8, j, 3, i);
    // j now marks the track bottom.
    j += i;
    int k = 0;
    int m = 0;
    for (int i1 = 0; i1 < 5; i1++) {
      if (players[i1] != null)
      {
        // progressFraction 0 puts an arrow at the top of the track and 4096 at the bottom; e.g.
        // track 100 and fraction 1024 give 75 pixels above the bottom.
        int i2 = j - ((4096 - players[i1].progressFraction()) * i >> 12);
        if (players[i1] == player)
        {
          k = 11;
          m = i2;
        }
        else
        {
          Game.graphics.drawImage(arrowSmall, 11, i2 - (arrowSmall.getHeight() >> 1), 20);
        }
      }
    }
    // The player's own big arrow is drawn after the loop so it sits over the small ones.
    Game.graphics.drawImage(arrowBig, k, m - (arrowBig.getHeight() >> 1), 20);
    // The red segment runs from the player's arrow down to the track bottom, beside the track at x
    // 5.
    i = j - m;
    j = m;
    
    Game.graphics.setColor(16711680);
    Game.graphics.fillRect(5, j, 3, i);
    Game.graphics.setColor(6947330);
    Game.graphics.drawRect(5, j, 3, i);
  }
}
