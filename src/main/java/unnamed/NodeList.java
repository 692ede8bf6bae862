/*
 * Growable array of entities, filled from index 0, that advances or renders its first count
 * entries in order.
 */
package unnamed;

public final class NodeList
{
  public final void add(SceneEntity node)
  {
    if(items == null)
    {
      items = new SceneEntity[1];
      items[0] = node;
      count = 1;
      return;
    }
    // A full array grows by exactly one slot, copying every entry each time.
    if(count == items.length)
    {
      SceneEntity tmp[] = new SceneEntity[items.length + 1];
      System.arraycopy(items, 0, tmp, 0, items.length);
      tmp[items.length] = node;
      items = tmp;
      count++;
      return;
    } else
    {
      items[count] = node;
      count++;
      return;
    }
  }

  public final void clear()
  {
    // Keeps the array and its references; later adds overwrite from slot 0.
    count = 0;
  }

  public final void update(long time)
  {
    for(int i = 0; i < count; i++){
      items[i].advance(time);
    }
  }
  public final void render()
  {
    for(int i = 0; i < count; i++){
      items[i].tick();
    }
  }

  public NodeList()
  {
    items = null;
    count = 0;
  }

  public SceneEntity items[];
  public int count;
}
