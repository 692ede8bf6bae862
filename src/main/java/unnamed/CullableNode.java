/*
 * Models a view volume as six planes, each a normal vector plus a fixed-point offset, and
 * classifies spheres against it. configure derives the four side normals and focal lengths from an
 * opening angle. setFocus runs when the node is marked modified or is forced: it rebuilds the
 * world bounds, rotates the local normals into worldVerts and recomputes planeDists. classify
 * tests against those cached values, so it reflects only the last setFocus. The static scratch
 * vectors are shared by every instance.
 */
package unnamed;

public abstract class CullableNode extends TransformNode {
	public int size;// Winkelweite der Sicht in Grad 0 - 4096
	public int angleY;
	public int angleZ;
	/**
	 * Plane normals in node space: entries 0 and 1 point along -Z and +Z, and entries 2 to 5 are
	 * the side normals that configure fills.
	 */
	public Vector3D[] localVerts;
	public Vector3D[] worldVerts;
	/**
	 * Per-plane offsets matching worldVerts by index; they are valid only after setFocus has run.
	 */
	public int[] planeDists;
	/**
	 * Shared scratch for setFocus; because they are static, two nodes must not run setFocus at the
	 * same time.
	 */
	public static Vector3D tmpVec1 = new Vector3D();
	public static Vector3D tmpVec2 = new Vector3D();
	public static Vector3D tmpVec3 = new Vector3D();
	public int screenW;
	public int screenH;
	/**
	 * Horizontal and vertical focal lengths in 12-bit fixed point, set by configure.
	 */
	public int focalX;
	public int focalY;

	public CullableNode(int screenW, int screenH, int size, int angleY,
			int angleZ) {
		this.localVerts = new Vector3D[6];
		this.worldVerts = new Vector3D[6];

		int i2;
		for (i2 = worldVerts.length - 1; i2 >= 0; i2--) {
			this.worldVerts[i2] = new Vector3D();
		}

		planeDists = new int[6];
		this.localVerts[0] = new Vector3D(0, 0, -4096); // Zielpunkt als origin
		this.localVerts[1] = new Vector3D(0, 0, 4096);
		localVerts[2] = new Vector3D(); // leere Vects für bounds
		localVerts[3] = new Vector3D();
		localVerts[4] = new Vector3D();
		localVerts[5] = new Vector3D();

		this.screenW = screenW; // für den Aspekt
		this.screenH = screenH;

		configure(size, angleY, angleZ);

	}

	/**
	 * Deep copy: the vectors and plane offsets get new storage, so moving one node never shifts
	 * the other's planes.
	 */
	public CullableNode(CullableNode other) {
		super(other);
		this.size = other.size;
		this.angleY = other.angleY;
		this.angleZ = other.angleZ;
		this.worldVerts = new Vector3D[other.worldVerts.length];
		for (int i = 0; i < other.worldVerts.length; i++) {
			this.worldVerts[i] = new Vector3D(other.worldVerts[i].x, other.worldVerts[i].y, other.worldVerts[i].z);
		}
		this.localVerts = new Vector3D[other.localVerts.length];
		for (int i = 0; i < other.localVerts.length; i++) {
			this.localVerts[i] = new Vector3D(other.localVerts[i].x, other.localVerts[i].y, other.localVerts[i].z);
		}
		this.planeDists = new int[other.planeDists.length];
		System.arraycopy(other.planeDists, 0, this.planeDists, 0,
				other.planeDists.length);

		this.focalX = other.focalX;
		this.focalY = other.focalY;
		this.screenW = other.screenW;
		this.screenH = other.screenH;
	}

	@Override
	public final void setFocus(boolean force) {

		if (super.modified || force) {

			// setzt die Bounds
			if (owner != null) // falls ein Elter existiert
			{
				bounds = owner.bounds.multiplyInto(transform, bounds);
			} else {
				bounds.copyFrom(transform);
			}
			// transform bounds mit worldVERTS und bounds.vector
			// nicht Kopie sonder wird vom transform besetzt

			this.worldVerts = bounds.rotateVectors(this.localVerts,
					this.worldVerts);

			// The far and near planes pass through points pushed back from the node's position
			// along its Z axis by angleY and angleZ; the four side planes pass through the
			// position itself.
			tmpVec1 = bounds.getTranslation(tmpVec1);
			tmpVec2 = bounds.getAxisZ(tmpVec2);
			tmpVec3.copyFrom(tmpVec2); // monoskopisch, view ~ ownspace

			tmpVec2.scale(-this.angleY);
			tmpVec3.scale(-this.angleZ);

			tmpVec2.add(tmpVec1);
			tmpVec3.add(tmpVec1);

			planeDists[0] = tmpVec2.dot(worldVerts[0]); // far
			planeDists[1] = tmpVec3.dot(worldVerts[1]); // near

			planeDists[2] = tmpVec1.dot(worldVerts[2]); // L
			planeDists[3] = tmpVec1.dot(worldVerts[3]); // R
			planeDists[4] = tmpVec1.dot(worldVerts[4]); // bottom
			planeDists[5] = tmpVec1.dot(worldVerts[5]); // top

			// Clearing both flags lets later calls skip the work until the node is modified again.
			super.modified = false;
			super.dirty = false;
		}
	}

	public void configure(int size, int angleY, int angleZ) {
		this.size = size;
		this.angleY = angleY;
		this.angleZ = angleZ;
		// 4096 Umrechnung mit Faktor 2 ^12

		int cos1 = MathUtil.cos(size >> 1);
		int sin1 = MathUtil.sin(size >> 1);

		// Each side normal leans by half the opening angle away from -Z; when sin1 equals cos1 the
		// left normal (sin1, 0, -cos1) is tilted 45 degrees.
		localVerts[2].set(sin1, 0, -cos1);
		localVerts[3].set(-sin1, 0, -cos1);
		localVerts[4].set(0, -sin1, -cos1);
		localVerts[5].set(0, sin1, -cos1);

		// Cosine over sine of the half angle, scaled by 4096: cos1 equal to sin1 gives 4096. A
		// half angle whose sine is 0 makes this division throw ArithmeticException.
		this.focalX = (cos1 << 12) / sin1;

		// Aspect is width over height in fixed point: 240 by 320 gives (240<<12)/320 = 3072, so
		// focalY becomes three quarters of focalX.
		int aspekt = (this.screenW << 12) / this.screenH;
		this.focalY = (this.focalX * aspekt) >> 12;
	}

	public final void setSize(int newSize) {
		this.configure(newSize, angleY, angleZ);
	}

	/**
	 * Both traversal hooks are empty and final, so subclasses cannot add behaviour to them.
	 */
	@Override
	public final void apply(CullableNode ctx, SceneManager2 list) {
	}

	@Override
	public final void undo(CullableNode ctx, SceneManager2 list) {
	}

	/**
	 * Returns 0 as soon as the sphere lies wholly behind one plane (signed distance below minus
	 * its radius), 1 if it straddles any plane, and otherwise 2. Planes are scanned from 5 down to
	 * 0.
	 */
	public final byte classify(ViewFrustum viewfrustum) {
		// 0: außerhalb, 1: schneidet eine Ebene, 2: innerhalb
		byte result = 2;
		for (int i1 = 5; i1 >= 0; i1--) {
			int dist;
			if ((dist = viewfrustum.position.dot(worldVerts[i1]) - planeDists[i1]) < -viewfrustum.distance) {
				return 0;
			} else if (MathUtil.abs(dist) < viewfrustum.distance) {
				result = 1;
			}
		}
		return result;

	}

	/**
	 * Factory that returns the FigureSprite subclass.
	 */
	public static CullableNode create(int screenW, int screenH, int size, int angleY,
			int angleZ) {
		return new FigureSprite(screenW, screenH, size, angleY, angleZ);
	}

}
