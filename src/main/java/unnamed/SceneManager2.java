/*
 * Collects entities into numbered NodeLists during a scene-graph pass and renders them list by
 * list. setContext picks the culling node and its topmost owner; attach refreshes transforms and
 * applies a node against that context, filling lists through addItem. flush and update render each
 * list, call updateScene after flagged lists, then clear them.
 */
package unnamed;

public final class SceneManager2 {

  public final void attach(SceneNode node) {
    // Does nothing until setContext has set a context.
    if (node != null && lists != null && context != null) {
      node.setFocus(false);

      if (currentNode != null) {
        currentNode.setFocus(false);
      } else {
        context.setFocus(false);
      }
      node.apply(context, this);
    }
  }

  public final void flush() {
    for (int i = 0; i < lists.length; i++) {
      lists[i].render();
      if (flags[i]) {
        callback.updateScene();
      }
      lists[i].clear();
    }
  }

  public SceneManager2(Scene scene) {
    context = null;
    lists = new NodeList[1];
    lists[0] = new NodeList();
    flags = new boolean[1];
    flags[0] = true;
    callback = scene;
  }

  public final void setContext(CullableNode node) {
    context = node;

    // walk up to the topmost owner
    SceneNode item = context;
    // Stops at the first node without an owner; a null context throws.
    while (true) {
      currentNode = item;
      if (currentNode.owner == null) {
        break;
      }
      item = currentNode.owner;
    }
  }
  private CullableNode context;

  public final void update(long time) {
    for (int i = 0; i < lists.length; i++) {
      lists[i].update(time);
      lists[i].render();
      if (flags[i]) {
        callback.updateScene();
      }
      lists[i].clear();
    }
  }

  /**
   * The new list gets the next index; flag decides whether updateScene follows its rendering.
   */
  public final void addList(boolean flag) {
    NodeList tmp[] = new NodeList[lists.length + 1];
    System.arraycopy(lists, 0, tmp, 0, lists.length);
    tmp[lists.length] = new NodeList();
    lists = tmp;

    boolean tmpFlags[] = new boolean[flags.length + 1];
    System.arraycopy(flags, 0, tmpFlags, 0, flags.length);
    tmpFlags[flags.length] = flag;
    flags = tmpFlags;
  }
  private NodeList lists[];
  private boolean flags[];
  private Scene callback;

  public final void addItem(int index, SceneEntity node) {
    lists[index].add(node);
  }
  private SceneNode currentNode;
}
