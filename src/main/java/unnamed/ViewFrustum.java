package unnamed;

/*
 * A node's bounding sphere in world space (not a view frustum): centre position and radius
 * distance. CullableNode.classify tests it against the camera's six planes.
 */
public final class ViewFrustum {
	public Vector3D position;
	public int distance;

	public ViewFrustum() {
		this.position = new Vector3D();
		this.distance = 0;
	}

	public ViewFrustum(ViewFrustum src) {
		this.position = new Vector3D(src.position.x, src.position.y, src.position.z);
		this.distance = src.distance;
	}

	public final void set(int x, int y, int z, int radius) {
		this.position.set(x, y, z);
		this.distance = radius;
	}

	/**
	 * Keeps the centre and grows the radius until the other sphere lies inside. The distance is
	 * taken in long and double, because squares of world coordinates overflow an int.
	 */
	public final void combine(ViewFrustum other) {
		long dx = (long) other.position.x - this.position.x;
		long dy = (long) other.position.y - this.position.y;
		long dz = (long) other.position.z - this.position.z;
		int reach = (int) Math.ceil(Math.sqrt((double) (dx * dx + dy * dy + dz * dz))) + other.distance;
		if (reach > this.distance) {
			this.distance = reach;
		}
	}
}
