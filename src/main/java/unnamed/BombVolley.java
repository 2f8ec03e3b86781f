/*
 * Builds twelve Bomb objects that stay idle until dropAll sets each one falling; after that,
 * updateAll calls Bomb.fall on the falling ones, and drawAll draws the falling ones and animates
 * any that Bomb.isImpacted reports.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BombVolley
{  
  private Bomb[] cells;
  private int cellCount = 12;

  // The first argument is not used
  public BombVolley(int finY, int x, int iniY)
  {
    cells = new Bomb[cellCount];
    for (int i=0; i<cells.length; i++)
    {
      // Cells 0–5 step right and up from x, and cells 6–11 mirror them to the left: i=0 sits at
      // x+32, iniY; i=5 at x+192, iniY-320; i=6 at x-32, iniY.
      if (i < (cells.length>>1))
      {
        cells[i] = new Bomb(this,x + (32*(i+1)),iniY - (i*64)); 
        Bomb.setFalling(cells[i], false);
      }
      else
      {
        cells[i] = new Bomb(this,x - (32*(i -cellCount/2+1)),iniY - (i -cellCount/2)*64);
        Bomb.setFalling(cells[i], false);
      }
    }
  }
  
 
  
  public final void updateAll()
  {
    for (int i=0; i<cellCount; i++)
      {
        if(cells[i].isFalling())
          Bomb.fall(cells[i]);
      }  
  }
  
  public final void drawAll(Graphics g) 
  {
    for (int i=0; i<cells.length; i++)
    {
      if(cells[i].isFalling())
        Bomb.drawIcon(cells[i], g);
      if(Bomb.isImpacted(cells[i]))
        Bomb.animate(cells[i], g);
    } 
  }
  
  public final void dropAll()
    {
      for (int i=0; i<cells.length; i++)
        Bomb.setFalling(cells[i], true); 
      
    }
}
