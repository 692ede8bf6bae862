/*
 * Adds a uniform scale to a scene node and turns its combined world bounds into a centre and size
 * stored in style.
 */
package unnamed;

public abstract class TransformNode extends SceneNode {
	public int scale;

	public TransformNode() {
		this.scale = 0;
	}

	public TransformNode(TransformNode other) {
		super(other);
		this.scale = other.scale;
	}

	@Override
	public void setFocus(boolean force) {
		if (this.modified || force) {
			if (this.owner != null) {
				this.bounds = this.owner.bounds.multiplyInto(this.transform,
						this.bounds);
			} else {
				this.bounds.copyFrom(this.transform);
			}
			// The size is the largest absolute scale entry times scale in 12-bit fixed point:
			// entries 4096, -8192 and 2048 with scale 100 give 8192*100>>12 = 200.
			int max = MathUtil.max(MathUtil.max(
					MathUtil.abs(this.bounds.scaleX),
					MathUtil.abs(this.bounds.scaleY)),
					MathUtil.abs(this.bounds.scaleZ));
			int scale = (max * this.scale) >> 12;
			this.style.set(this.bounds.translateX, this.bounds.translateY, this.bounds.translateZ,
					scale);
			this.modified = false;
			this.dirty = false;
		}
	}

	@Override
	public final String describe(String line, int indent) {
		for (int j = 0; j < indent; j++) {
			line += "  ";
		}
		return line + "\n";

	}
}
