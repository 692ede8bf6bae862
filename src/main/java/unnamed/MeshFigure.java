/*
 * Wraps a Micro3D Figure, loaded from the resource id plus ".mbac", as a scene entity. apply
 * captures the inverse of the culling node's bounds, queues this entity in its slot list on the
 * manager and borrows that node's FigureLayout; tick later renders with them. Copies share the
 * same Figure.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class MeshFigure
  extends SceneEntity
{

  public final SceneNode copy(){
    return new MeshFigure(this);
  }

  public final void apply(CullableNode node, SceneManager2 sums)
  {
    if(visible)
    {
      transform2 = node.bounds.invertTo(transform2);
      sums.addItem(this.slot, this);
      // The node must be a FigureSprite, or this cast throws.
      this.layout = ((FigureSprite)node).layout;
    }

  }
  public final void undo(CullableNode node, SceneManager2 sums)
  {
    apply(node, sums);
  }

  public final void tick(){

      transform2.toIntArray(matrixBuffer);

      affineTrans.set(matrixBuffer);

      // translation is left to the layout
      affineTrans.m03 = affineTrans.m13 = affineTrans.m23 = 0;
      layout.setAffineTrans(affineTrans);
      Renderer.graphics3D.renderFigure(figure, 0, 0, layout, effect);
  }


  public final void draw(Disposable obj)
  {
    // obj must be a TextureSet.
    figure.setTexture(((TextureSet)obj).textures);
  }

  public final void dispose()
  {
    if(figure != null)figure.dispose();
    figure = null;
  }


  public MeshFigure(String id){
    this.scale = 0;

    try
    {
      figure = new Figure(id + ".mbac");
      if(ResourceCache.enabled)System.out.println("loading V3-mesh: " + id + ".mbac");
    } catch (Exception ex)
    {
      // A failed load leaves figure null rather than throwing.
      figure = null;
    }

    this.layout = null;
  }

  /**
   * Shares the source's Figure and slot; the layout stays null until apply runs.
   */
  private MeshFigure(MeshFigure main){
    this.scale = 0;
    this.figure = main.figure;
    this.slot = main.slot;
    this.layout = null;
    this.visible = main.visible;
  }

  private Figure figure;
  private FigureLayout layout;
  public static Effect3D effect = new Effect3D();
  private static AffineTrans affineTrans = new AffineTrans();
  private static int[] matrixBuffer = new int[12];
}
