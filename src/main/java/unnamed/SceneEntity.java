/*
 * Base for drawable scene nodes: during traversal each visible one is re-expressed relative to the
 * culling node and queued in a list under its slot.
 */
package unnamed;

public abstract class SceneEntity extends TransformNode {
	public int slot;
	public Matrix transform2 = new Matrix();
	public boolean visible2;

	public SceneEntity() {
		this.slot = 0;
	}

	public SceneEntity(SceneEntity otherExtra) {
		super(otherExtra);
		this.slot = otherExtra.slot;
	}

	/**
	 * The entity is queued only when classify returns 1 or 2, meaning partly or fully inside.
	 * transform2 is rebuilt from the inverse of the view bounds combined with this node's bounds.
	 */
	@Override
	public void apply(CullableNode ctx, SceneManager2 list) {
		byte result = 0;
		if (this.visible == true
				&& ((result = ctx.classify(this.style)) == 2 || result == 1)) {
			this.transform2 = ctx.bounds.invertTo(this.transform2);
			this.transform2.multiply(this.bounds);
			list.addItem(this.slot, this);
		}
	}

	/**
	 * Queues the same way as apply but with no view test, so every visible entity is added.
	 */
	@Override
	public void undo(CullableNode ctx, SceneManager2 list) {

		if (super.visible == true) {
			this.transform2 = ctx.bounds.invertTo(this.transform2);
			this.transform2.multiply(this.bounds);
			list.addItem(this.slot, this);
		}
	}

	public abstract void draw(Disposable parent);

	public abstract void tick();

	public abstract void dispose();

	public static SceneEntity createTimed(String path, int timing) {
		return new TimedEntity(path, timing);
	}

	public static SceneEntity createFromFile(String path) {
		return new MeshFigure(path);
	}

	public void advance(long time) {
	}

	/**
	 * Sets visible2, a flag separate from the visible field that apply and undo read.
	 */
	public final void activate() {
		this.visible2 = true;
	}
}
