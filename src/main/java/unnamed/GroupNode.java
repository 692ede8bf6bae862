/*
 * Holds child nodes as a singly linked list that runs from firstChild through each child's parent
 * field, and forwards traversal, layout, state and reset calls to every child in list order.
 * setFocus pushes world bounds down from the owner, then widens this group's style to cover its
 * children.
 */
package unnamed;

public final class GroupNode extends SceneNode
{

  public GroupNode()
  {
    firstChild = null;
  }

  private GroupNode(GroupNode group)
  {
    super(group);
    // Children are prepended, so the copy lists deep copies in reverse order; null copies are
    // skipped.
    for(SceneNode item = group.firstChild; item != null; item = item.parent)
    {
      this.addChild(item.copy());
    }
  }

  public final SceneNode copy()
  {
    return new GroupNode(this);
  }

  private void addChild(SceneNode child){
    if(child != null)
    {
      child.owner = this;
      child.parent = firstChild;
      firstChild = child;
    }
  }

  public final void apply(CullableNode culler, SceneManager2 sums){
    if(visible){
    // Result 1 applies the children, 2 undoes them, and anything else skips the subtree.
    switch(culler.classify(style))
    {
    case 1:
      for(SceneNode child = firstChild; child != null; child = child.parent)
      {
        child.apply(culler, sums);
      }
      break;
    case 2:
      for(SceneNode child = firstChild; child != null; child = child.parent)
      {
        child.undo(culler, sums);
      }
      break;
    }
    }
  }

  public final void undo(CullableNode culler, SceneManager2 sums)
  {
    if(visible){
    for(SceneNode child = firstChild; child != null; child = child.parent)
    {
      child.undo(culler, sums);
    }
    }
  }


  public final void setFocus(boolean flag){
    if(dirty || flag)
    {
      // Bounds are recomputed only when changed or forced by the parent; a root just takes its own
      // transform.
      if(modified || flag)
      {
        if(owner != null)
        {
          bounds = owner.bounds.multiplyInto(transform, bounds);
        } else
        {
          bounds.copyFrom(transform);
        }
      }

      // Children update first so their styles are current for the merge below.
      for(SceneNode child = firstChild; child != null; child = child.parent)
      {
        child.setFocus(modified || flag);
      }

      style.set(bounds.translateX, bounds.translateY, bounds.translateZ, 0);

      for(SceneNode child = firstChild; child != null; child = child.parent)
      {
        style.combine(child.style);
      }

      dirty = false;
      modified = false;
    }
  }

  /**
   * Two spaces of indent per depth; children are described one level deeper.
   */
  public final String describe(String prefix, int indent){
    for(int i = 0; i < indent; i++)prefix += "  ";
    prefix += " |\t";
    prefix += style.position.x + "\t\t";
    prefix += style.position.y + "\t\t";
    prefix += style.position.z + "\t\t";
    prefix += style.distance + "\n";
    indent++;
    for(SceneNode child = firstChild; child != null; child = child.parent){
      prefix = child.describe(prefix, indent);
    }
    return prefix;
  }

  public final void onLayout(int size, int origin)
  {
    for(SceneNode child = firstChild; child != null; child = child.parent)
    {
      child.onLayout(size, origin);
    }

  }

  public final void onStateChange(byte state){
    for(SceneNode child = firstChild; child != null; child = child.parent)
    {
      child.onStateChange(state);
    }
  }

  public final void onReset(){
    for(SceneNode child = firstChild; child != null; child = child.parent)
    {
      child.onReset();
    }
  }

  /**
   * The |= visits every child; the result is false when there are none.
   */
  public final boolean isInteractive(){
    boolean res = false;
    for(SceneNode child = firstChild; child != null; child = child.parent)
    {
      res |= child.isInteractive();
    }
    return res;
  }

  /**
   * Head of the child list; null when the group is empty.
   */
  public SceneNode firstChild;
}
