package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

/*
 * The camera: a CullableNode that carries the renderer's FigureLayout, centred on the screen and
 * given the same field of view (size) and near and far distances (angleY, angleZ) as the culling.
 */
public final class FigureSprite extends CullableNode {
	public FigureLayout layout;

	public FigureSprite(int screenW, int screenH, int size, int angleY, int angleZ) {
		super(screenW, screenH, size, angleY, angleZ);
		this.layout = new FigureLayout();
		this.layout.setCenter(screenW / 2, screenH / 2);
		this.layout.setPerspective(angleY, angleZ, size);
	}

	private FigureSprite(FigureSprite other) {
		super(other);
		this.layout = new FigureLayout();
		this.layout.setCenter(this.screenW / 2, this.screenH / 2);
		this.layout.setPerspective(this.angleY, this.angleZ, this.size);
	}

	@Override
	public final SceneNode copy() {
		return new FigureSprite(this);
	}

	// First called from the CullableNode constructor, before the layout exists.
	@Override
	public final void configure(int size, int angleY, int angleZ) {
		super.configure(size, angleY, angleZ);
		if (this.layout != null) {
			this.layout.setPerspective(angleY, angleZ, size);
		}
	}
}
