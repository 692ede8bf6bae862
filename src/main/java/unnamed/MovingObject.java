/*
 * Steps one object through a tiled level using position-based motion. Each move call extrapolates
 * from the current and previous positions, adds gravity and climb, steers and caps the horizontal
 * step, wraps the coordinates into the neighbouring tile, then tests that tile's anchors and bones
 * for collisions. Positions are kept relative to the current tile's centre, so cx and cz stay near
 * ±2048 and the tile indices carry the rest. The collision tests share static scratch vectors, so
 * calls must not overlap.
 */
package unnamed;

public final class MovingObject {

	public static Vector3D tmp = new Vector3D();

	/**
	 * Current position relative to the centre of tile (actTileX, actTileZ); prevX to prevZ hold
	 * the last position, and the difference between them is the velocity.
	 */
	public int cx;
	public int cy;
	public int cz;

	public int prevX;
	public int prevY;
	public int prevZ;

	public short actTileX;
	public short actTileZ;

	public short prevTileX;
	public short prevTileZ;

	/**
	 * Shift applied to both positions by the last tile wrap, or 0 when no wrap happened.
	 */
	public short tileOffsetX;
	public short tileOffsetZ;
	public int angle;
	public int offset;
	public int climb;
	public boolean collided;
	public int stepLimit;
	public int hitPartA;
	public int hitPartB;
	public short hitTileX;
	public int hitY;
	public short hitTileZ;

	public boolean smallRadius;

	public MovingObject(int x, int y, int z, short actTileX, short actTileZ,
			int a) {

		prevX = cx = x;
		prevY = cy = y;
		prevZ = cz = z;

		this.actTileX = actTileX;
		this.actTileZ = actTileZ;

		prevTileX = actTileX;
		prevTileZ = actTileZ;

		tileOffsetX = 0;
		tileOffsetZ = 0;

		this.angle = (1024) + a;
		this.climb = 0;
		this.offset = 0;
		this.collided = false;
		this.stepLimit = 0;
		this.hitPartA = 0;
		this.hitPartB = 0;
		this.smallRadius = true;
	}

	/**
	 * Performs the same field reset as the constructor, so an existing object can be reused.
	 */
	public final void reset(int x, int y, int z, short actTileX, short actTileZ,
			int a) {

		prevX = cx = x;
		prevY = cy = y;
		prevZ = cz = z;

		this.actTileX = actTileX;
		this.actTileZ = actTileZ;

		prevTileX = actTileX;
		prevTileZ = actTileZ;

		tileOffsetX = 0;
		tileOffsetZ = 0;

		this.angle = (1024) + a;
		this.climb = 0;
		this.offset = 0;
		this.collided = false;
		this.stepLimit = 0;
		this.hitPartA = 0;
		this.hitPartB = 0;
		this.smallRadius = true;
	}

	public final void move(final MapLevel level) {
		final int tempX = this.prevX;
		final int tempY = this.prevY;
		final int tempZ = this.prevZ;

		this.prevX = cx;
		this.prevY = cy;
		this.prevZ = cz;
		// Verlet step: new = current + (current - previous), with 12 taken from y as gravity; a
		// resting cy of 100 becomes 88.
		cx += cx - tempX + 0;

		cy += cy - tempY - 12;

		cz += cz - tempZ + 0;

		// While stepLimit is below 64, the horizontal motion is re-aimed along the heading. Its
		// length goes forward plus offset, or backward minus offset, depending on the sign of its
		// projection onto the heading.
		if ((this.stepLimit < 64)) {
			double x = this.cx - this.prevX;
			double z = this.cz - this.prevZ;
			final double m = Math.sin(this.angle * 0.001533980787f);
			final double n = Math.cos(this.angle * 0.001533980787f);

			double dl = Math.sqrt(x * x + z * z);
			double dlv = 0;
			if ((x * m + z * n) < 0) {
				dlv = dl - this.offset;
				this.cx = this.prevX - (int) (dlv * m);
				this.cz = this.prevZ - (int) (dlv * n);
			} else {
				dlv = dl + this.offset;
				this.cx = this.prevX + (int) (dlv * m);
				this.cz = this.prevZ + (int) (dlv * n);
			}

		}

		this.cy += this.climb;

		// limit of the squared horizontal step length
		int dst = 12100;
		if (!this.smallRadius) {
			dst = 36100;
		}

		double x = this.cx - this.prevX;
		double z = this.cz - this.prevZ;
		int dl = (int) (x * x + z * z);

		// The step is scaled by dst/dl: a step of (200, 0) with the small radius gives dl 40000,
		// so cx = prevX + 200*12100/40000 = prevX + 60.
		if (dst < dl) {
			this.cx = (int) (this.prevX + x * dst / dl);
			this.cz = (int) (this.prevZ + z * dst / dl);
		}

		this.tileOffsetX = 0;
		this.tileOffsetZ = 0;

		// wrap the position into the neighbouring tile
		if (this.cx > 2048) {
			this.prevTileX = this.actTileX;
			this.prevTileZ = this.actTileZ;
			this.actTileX++;
			// prevX shifts too, so the velocity survives the wrap; cx 2100 becomes -1996 in the
			// next tile.
			this.cx -= 4096;
			this.prevX -= 4096;
			this.tileOffsetX = -4096;
		}

		if (this.cx < -2048) {
			this.prevTileX = this.actTileX;
			this.prevTileZ = this.actTileZ;
			this.actTileX--;
			this.cx += 4096;
			this.prevX += 4096;
			this.tileOffsetX = 4096;
		}

		if (this.cz > 2048) {
			this.prevTileZ = this.actTileZ;
			this.prevTileX = this.actTileX;

			this.actTileZ++;
			this.cz -= 4096;
			this.prevZ -= 4096;
			this.tileOffsetZ = -4096;
		}

		if (this.cz < -2048) {
			this.prevTileZ = this.actTileZ;
			this.prevTileX = this.actTileX;

			this.actTileZ--;
			this.cz += 4096;
			this.prevZ += 4096;
			this.tileOffsetZ = 4096;
		}

		this.collided = false;
		// Only the tile the object ends up in is tested; a missing tile leaves collided false.
		final MapLevel.Tile tile = level.tileAt(this.actTileX, this.actTileZ);
		if (tile != null) {
			this.collided = checkCollisions(level, tile, this);
		}

		// A rise over 64 that also exceeds stepLimit during a collision cancels the horizontal
		// step and sets the object only 3 above its previous height.
		if ((cy - this.prevY) > 64) {
			if ((cy - this.prevY) > this.stepLimit) {
				if (this.collided) {
					this.cx = this.prevX;
					this.cz = this.prevZ;
					this.cy = this.prevY + 3;
				}
			}
		}

	}

	/**
	 * Anchors: both endpoints of the step are moved into each anchor's local space and raycast
	 * against its actor, and the first hit records its part indices and the anchor's translation.
	 * Bones: the current point, in each bone's space, goes to resolveMovement. On result 1 the
	 * corrected point is mapped back, becomes the position, and the method returns true without
	 * checking later bones.
	 */
	private boolean checkCollisions(final MapLevel level, final MapLevel.Tile tile,
			MovingObject obj) {
		this.hitPartA = 0;
		this.hitPartB = 0;

		int state;
		for (int i = 0; i < tile.anchorCount; i++) {
			Game.scratchA.x = obj.cx;
			Game.scratchA.y = obj.cy;
			Game.scratchA.z = obj.cz;

			Game.scratchB.x = obj.prevX;
			Game.scratchB.y = obj.prevY;
			Game.scratchB.z = obj.prevZ;

			applyTo(Game.scratchA, tile.anchors[i].transform);
			applyTo(Game.scratchB, tile.anchors[i].transform);
			final Actor actor = level.actors[tile.anchors[i].id];
			if (Collider.raycast(Game.scratchB.x, Game.scratchB.y,
					Game.scratchB.z, Game.scratchA.x, Game.scratchA.y,
					Game.scratchA.z, actor)) {
				obj.hitPartA = tile.anchors[i].indexA;
				obj.hitPartB = tile.anchors[i].indexB;
				obj.hitTileX = (short) tile.anchors[i].transform.translateX;
				obj.hitY = tile.anchors[i].transform.translateY;
				obj.hitTileZ = (short) tile.anchors[i].transform.translateZ;
				break;
			}
		}

		int j = 0;
		while (j < tile.boneCount) {

			tmp.x = obj.cx;
			tmp.y = obj.cy;
			tmp.z = obj.cz;

			applyTo(tmp, tile.bones[j].transform);
			final ShadowMesh sm = level.rows[tile.bones[j].id];
			state = Collider.resolveMovement(tmp, obj, sm);
			if (state == 1) {

				applyInverse(tmp, tile.bones[j].transform);
				obj.cx = tmp.x;
				obj.cy = tmp.y;
				obj.cz = tmp.z;
				return true;
			}
			j++;
		}

		return false;
	}

	/**
	 * Maps a point into the matrix's local space through its inverse; applyInverse maps it back
	 * out.
	 */
	public static void applyTo(Vector3D vec, Matrix matrix) {
		matrix.inverseTransformPoint(vec);
	}

	private static void applyInverse(Vector3D vec, Matrix matrix) {
		matrix.transformPoint(vec);

	}

	@Override
	public final String toString() {
		return "actTileX: " + this.actTileX + "" + "actTileZ: " + this.actTileZ
				+ "" + "cx: " + this.cx + "" + "  cy: " + this.cy
				+ "" + "   cz: " + this.cz;
	}

}
