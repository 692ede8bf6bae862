/*
 * Base of scene nodes: each holds a transform matrix, bounds and a style, and subclasses supply
 * apply, undo, copy and describe. Every transform mutator changes the matrix, sets modified, and
 * calls markDirty, which flags this node and each owner above it.
 */
package unnamed;

public abstract class SceneNode
{
  public byte kind = 32;
  public GroupNode owner = null;
  public SceneNode parent;
  public boolean visible;
  public boolean modified;
  public boolean dirty;
  public Matrix transform;
  public Matrix bounds;
  public ViewFrustum style;
  
  public SceneNode()
  {
    visible = true;
    transform = new Matrix();
    bounds = new Matrix();
    style = new ViewFrustum();
    modified = true;
    dirty = true;
  }
  
  /**
   * Copies visibility, transform and style, but starts with empty bounds and no owner or parent,
   * and marks itself modified and dirty.
   */
  public SceneNode(SceneNode source)
  {
    visible = source.visible;
    transform = new Matrix(source.transform);
    bounds = new Matrix();
    style = new ViewFrustum(source.style);
    modified = true;
    dirty = true;
  }
  
  public abstract void apply(CullableNode node, SceneManager2 manager);
  
  public abstract void undo(CullableNode node, SceneManager2 manager);
  
  public abstract void setFocus(boolean focused);
  
  public abstract SceneNode copy();
  
  public void onStateChange(byte state) {}
  
  /**
   * Recursion stops at the first node whose owner is null, so one call flags the whole owner
   * chain.
   */
  public final void markDirty()
  {
    dirty = true;
    if (owner != null) {
      owner.markDirty();
    }
  }
  
  public void onLayout(int x, int y) {}
  
  public void onReset() {}
  
  /**
   * Describes from the root with an empty indent and depth 0.
   */
  public String toString()
  {
    return describe("", 0);
  }
  
  public abstract String describe(String indent, int depth);
  
  public final void translate(int x, int y, int z)
  {
    transform.translate(x, y, z);
    modified = true;
    markDirty();
  }
  
  public final void rotate(int x, int y, int z)
  {
    transform.setRotation(x, y, z);
    modified = true;
    markDirty();
  }
  
  public boolean isInteractive()
  {
    return false;
  }
  
  public final Vector3D mapPoint(Vector3D point)
  {
    return transform.getAxisZ(point);
  }
  
  public final Vector3D unmapPoint(Vector3D point)
  {
    return transform.inverseTransformPoint(point);
  }
  
  public final void scale(int x, int y, int z)
  {
    transform.setScale(x, y, z);
    modified = true;
    markDirty();
  }
  
  public final void skew(int x, int y, int z)
  {
    transform.setTranslation(x, y, z);
    modified = true;
    markDirty();
  }
  
  public final void transform(Vector3D first, Vector3D second, Vector3D third)
  {
    transform.setAxes(first, second, third);
    modified = true;
    markDirty();
  }
}
