/*
 * Simulates one rider: its stats, animation clip, movement body, rail grinding, trick scoring,
 * shoves against other riders and reactions to level events. The owner calls create, then reset,
 * then tick(input) once per frame; tick dispatches on phase (0 ground via handleInput, 1 via
 * update, 2 rail via stepFollow, 3 via updateIdle, 4 nothing), then poses the model and turns
 * trick points into stock. Most steps feed the body's climb and offset, call body.move, and pass
 * its hitPartA/hitPartB codes to checkEvents. Game.scratchA and Game.scratchB are shared scratch
 * vectors, and the static rivalSide is shared by every rider.
 */
package unnamed;

public final class Character {

	/**
	 * Receives setup through notify; for remote riders checkEvents writes pendingCommand and
	 * firstFrame into it.
	 */
	public Event sequence;
	public MapLevel world;
	public TimedEntity model;
	public MovingObject body;
	/**
	 * 0 ground, 1 after the body rises above 64 in handleInput, 2 on a rail, 3 stumbling or
	 * bailed, 4 finished; tick dispatches on it.
	 */
	public byte phase;
	public short strength;
	public short agility;
	public byte weight;
	/**
	 * Counts down each rail step; at zero it resets to 20 and grindSpeed grows by strength/4.
	 */
	public int accelCountdown;
	/**
	 * Set to 50 on a respawn and decremented each tick; while positive takeHit does nothing and
	 * drawShadow blinks the model.
	 */
	public int cooldown;
	public byte rivalIndex;
	/**
	 * Chain window for a second trick input: setState opens it at 200, and update takes 8 per
	 * call, so it lasts 25 calls.
	 */
	public int moveDelay;
	public int savedAngle;
	/**
	 * Highest stepLimit since leaving the ground; a drop of more than 400 from it picks the harder
	 * landing clip.
	 */
	public int maxHeight;
	// Repeat counters per (state, input) trick pair; repeated tricks score less.
	public int repeatsThreeFive;
	public int repeatsFiveFour;
	public int repeatsFourFive;
	public int repeatsThreeThree;
	public int repeatsFiveFive;
	public int repeatsFourFour;
	/**
	 * Capped at 400 in tick; every 100 points is one stock, and a boost costs 100.
	 */
	public int trickPoints;
	public boolean nearTarget;
	public byte power;
	public byte speed;
	public byte range;
	public int recoverTimer;
	/**
	 * First trick input, chosen by setState; input holds the second one that update combines with
	 * it.
	 */
	public int state;
	public int input;
	/**
	 * Points added to trickPoints on every tick while performingTrick is set.
	 */
	public int damage;
	/**
	 * baseX, baseZ and baseAngle hold the position and heading at the moment a rail was caught,
	 * for the blend onto the rail.
	 */
	public int baseX;
	public int baseZ;
	public int baseAngle;
	/**
	 * Distance moved along the rail per step, at least 15 when applied and capped at 130.
	 */
	public int grindSpeed;
	/**
	 * Heading reference that non-steering rail balance drifts against.
	 */
	public int progress;
	public int trackIndex;
	public int segmentIndex;
	public int segmentLength;
	/**
	 * Distance along segment segmentIndex of marker trackIndex, in the same units as
	 * segmentLength.
	 */
	public int segmentPos;
	/**
	 * With lastEvent and lastParam, suppresses repeats of the same event pair in checkEvents.
	 */
	public int hitCount;
	public int lastEvent;
	public int lastParam;
	public boolean finished;
	/**
	 * Rail balance; beyond plus or minus 4096 the rider bails.
	 */
	public int balance;
	public boolean performingTrick;
	/**
	 * First frame of the current clip; used as the animation state key throughout.
	 */
	public int animId;
	public int playerIndex;
	public int boostTimer;
	public int stock;
	/**
	 * Checkpoint written by event 11 and by reset, restored by event 13.
	 */
	public short savedX;
	public int savedY;
	public short savedZ;
	public short savedTileX;
	public short savedTileZ;
	/**
	 * Hits gathered in takeHit; passing hitTolerance(speed) knocks the rider down and clears it.
	 */
	public short hitCharge;
	/**
	 * Weight of the take-off pose in the rail blend: 4096 when a rail is caught, minus 512 per
	 * step, so it reaches 0 after 8 steps.
	 */
	public int railBlend;
	public byte reach;
	/**
	 * When set: no sounds, lower strength and agility, a wider view cone in canSee, scripted
	 * events 50 to 54 honoured, and no automatic rail balance drift.
	 */
	public boolean remote;
	/**
	 * Picks between the two clips of each sound pair; playToggleSound flips it.
	 */
	public boolean altSound;

	/**
	 * Shared by every rider: canSee writes which side the last seen rider was on, and findRival
	 * compares it right after calling canSee.
	 */
	private static boolean rivalSide = false;

	/**
	 * Jump strength from power, e.g. power 10 gives recoverTimer 42.
	 */
	private static int launchBoost(int i1) {
		return 32 + i1;
	}

	private static int quarterOf(int i1) {
		return i1 >> 2;
	}

	/**
	 * Manual balance change on a rail, e.g. reach 10 gives 140 per step.
	 */
	private static int steerStep(int i1) {
		return 100 + (4 * i1);
	}

	private static int driftStep(int i1) {
		return 100 - i1;
	}

	/**
	 * The number of hit points a rider absorbs before a knock-down equals its speed stat.
	 */
	private static int hitTolerance(int i1) {
		return i1;
	}

	/**
	 * Sets stats by slot 0 to 3 (any other slot gets the last set), registers and fetches that
	 * slot's model, and spawns the body at the level start. Non-remote riders get speed scaled by
	 * difficulty band and then raised by 7, e.g. slot 0 at difficulty 2: 2*4+7 = 15; difficulties
	 * outside 1 to 9 skip the scaling. Remote riders lose 30 strength and agility, e.g. slot 0
	 * ends at 60 and 10.
	 */
	public static Character create(int playerIndex, int param, MapLevel world, boolean isRemote) {
		Character ch = new Character();
		ch.remote = isRemote;

		int archetype;
		switch (playerIndex) {
		case 0:
			ch.reach = 10;
			ch.speed = 2;
			ch.range = 1;
			ch.power = 10;
			ch.strength = 90;
			ch.agility = 40;
			ch.weight = 10;
			archetype = 3000;
			ResourceCache.register(3000, "/data/3d/misc/tony", 2000, param);
			break;

		case 1:
			ch.reach = 4;
			ch.speed = 3;
			ch.range = 4;
			ch.power = 7;
			ch.strength = 80;
			ch.agility = 40;
			ch.weight = 4;
			archetype = 3004;
			ResourceCache.register(3004, "/data/3d/misc/mackenzie", 2000, param);
			break;
			
		case 2:
			ch.reach = 3;
			ch.speed = 2;
			ch.range = 3;
			ch.power = 10;
			ch.strength = 85;
			ch.agility = 40;
			ch.weight = 3;
			archetype = 3007;
			ResourceCache.register(3007, "/data/3d/misc/ammon", 2000, param);
			break;

		case 3:
			ch.reach = 5;
			ch.speed = 3;
			ch.range = 5;
			ch.power = 6;
			ch.strength = 80;
			ch.agility = 40;
			ch.weight = 2;
			archetype = 3003;
			ResourceCache.register(3003, "/data/3d/misc/gunnar", 2000, param);
			break;
			
		default:
			ch.reach = 6;
			ch.speed = 2;
			ch.range = 2;
			ch.power = 8;
			ch.strength = 80;
			ch.agility = 40;
			ch.weight = 6;
			archetype = 3006;
			ResourceCache.register(3006, "/data/3d/misc/kyla", 2000, param);
			break;
		}

		// The fetch uses the same id that was just registered, so the model matches the slot.
		ch.model = (TimedEntity) ResourceCache.get(archetype);
		ch.model.stop();
		ch.altSound = true;

		ch.sequence = new Event();

		ch.playerIndex = playerIndex;

		ch.world = world;

		ch.cooldown = 0;

		ch.body = new MovingObject(world.spawn.originX, world.spawn.originY, world.spawn.originZ,
				world.spawn.startX, world.spawn.startY,
				world.spawn.heading);

		if (!isRemote) {
			switch (Game.difficulty) {
			default:
				break;
			case 1:
			case 2:
			case 3:
				ch.speed = (byte)(ch.speed * 4);
				break;
			case 4:
			case 5:
			case 6:
				ch.speed = (byte)(ch.speed * 3);
				break;
			case 7:
			case 8:
			case 9:
				ch.speed = (byte)(ch.speed * 2);
				break;
			}
			ch.strength += 10;
			ch.agility += 30;
			ch.speed += 7;
		} else {
			ch.strength -= 30;
			ch.agility -= 30;
		}

		return ch;
	}

	/**
	 * Starts the first trick of a chain and opens the 200 window. States 1 and 2 never start a
	 * clip: the window stays open only when either HUD flag is set, so update can chain input 5;
	 * otherwise it closes. States 3 and 5 start scoring clips, 4 starts the rail-ready clip 571,
	 * and unknown inputs close the window.
	 */
	private void setState(int input) {
		if (input == 0)
			return;

		state = input;
		performingTrick = true;

		moveDelay = 200;

		switch (state) {
		case 1:
		case 2:
			if (Game.isHudFlag(true)) {
				performingTrick = false;
				break;
			}
			if (Game.isHudFlag(false)) {
				performingTrick = false;
				break;
			}
			performingTrick = false;
			moveDelay = 0;
			break;

		case 3:
			this.animId = 196;
			this.model.setFrameRange(196, 225);
			this.damage = 1;
			if (!this.remote) {
				Game.sound.playClip(14);
			}
			break;

		case 4:
			this.animId = 571;
			this.model.setFrameRange(571, 580);
			this.damage = 0;
			break;

		case 5:
			this.animId = 331;
			this.model.setFrameRange(331, 360);
			this.damage = 1;
			if (!this.remote) {
				Game.sound.playClip(16);
			}
			break;
		default:
			performingTrick = false;
			moveDelay = 0;
			break;
		}

		// Play-once mode; update later polls isPlaying to leave these clips.
		if (performingTrick) {
			this.model.setLoopMode((byte)1);
		}
	}

	/**
	 * Breaks all links; the instance can't be ticked or reset afterwards.
	 */
	public final void release() {
		sequence.reset();
		sequence = null;
		model.dispose();
		model = null;
		world = null;
		body = null;
	}

	/**
	 * Clears scores and counters, places model and body at the spawn, and makes the spawn the
	 * checkpoint, so an event 13 before any event 11 returns the rider there.
	 */
	public final void reset() {
		repeatsFourFive = 0;
		repeatsFiveFour = 0;
		repeatsThreeFive = 0;
		repeatsThreeThree = 0;
		repeatsFiveFive = 0;
		repeatsFourFour = 0;
		recoverTimer = 0;
		trickPoints = 0;
		stock = 0;
		boostTimer = 0;

		nearTarget = false;
		hitCharge = 0;
		phase = 0;
		this.model.skew(world.spawn.originX, world.spawn.originY, world.spawn.originZ);
		this.model.rotate(world.spawn.pitch, world.spawn.heading, world.spawn.roll);

		this.animId = 91;
		this.model.setFrameRange(91, 120);
		this.model.setLoopMode((byte)2);

		savedX = (short) world.spawn.originX;
		savedY = world.spawn.originY;
		savedZ = (short) world.spawn.originZ;
		savedAngle = world.spawn.heading;
		savedTileX = world.spawn.startX;
		savedTileZ = world.spawn.startY;

		body.reset(world.spawn.originX, world.spawn.originY, world.spawn.originZ,
				world.spawn.startX, world.spawn.startY,
				world.spawn.heading);
	}

	/**
	 * Fills facing through the model's mapPoint; canSee uses the same call as the forward
	 * direction.
	 */
	public final void getFacing(Vector3D facing) {
		this.model.mapPoint(facing);
	}

	public final boolean isBoosting() {
		if (boostTimer > 0) {
			return true;
		}
		return false;
	}

	public final boolean isFinished() {
		if (phase == 4) {
			return true;
		}
		return false;
	}

	public final boolean isGrinding() {
		if (phase == 2) {
			return true;
		}
		return false;
	}

	/**
	 * With false, leaves the rail or ends a finished track: phase 1, the grind clip swapped for
	 * its exit clip (571/581 to 611, 621/631 to 661, 671/681 to 711), and maxHeight restarted.
	 * With true, the caller has already set the phase. Either way the body moves once with
	 * recoverTimer as climb.
	 */
	private void enterPhase(boolean flag) {
		if (!flag) {
			this.damage = 0;
			this.phase = 1;

			moveDelay = 0;
			switch (this.animId) {
			case 571:
			case 581:
				this.animId = 611;
				this.model.setFrameRange(611, 620);
				break;
			case 621:
			case 631:
				this.animId = 661;
				this.model.setFrameRange(661, 670);
				break;
			case 671:
			case 681:
				this.animId = 711;
				this.model.setFrameRange(711, 720);
				break;
			default:
				break;
			}

			this.model.setLoopMode((byte)1);
			maxHeight = body.stepLimit;
		}

		decayTimer();
		body.move(world);
	}

	/**
	 * One rail step. Coordinates are local to a 4096-wide tile centred on 0, so crossing ±2048
	 * moves to the next tile, and tileOffset carries the old prev position into the new frame. The
	 * position is interpolated on the current segment and blended with the take-off point. Then
	 * speed, collisions, segment overflow and balance are handled, and a bail or jump may leave
	 * the rail.
	 */
	private void stepFollow(int param) {
		boostTimer = 0;
		switch (this.animId) {
		case 621:
			if (!this.model.isPlaying()) {
				this.animId = 631;
				this.model.setFrameRange(631, 660);
				this.model.setLoopMode((byte)2);
			}
			break;
		case 671:
			if (!this.model.isPlaying()) {
				this.animId = 681;
				this.model.setFrameRange(681, 710);
				this.model.setLoopMode((byte)2);
			}
			break;
		default:
			break;
		}

		// Walking off the end of this marker's points ends the grind in the overflow loop below.
		MapLevel.Marker mesh = world.markers[trackIndex];
		railBlend -= 512;
		if (railBlend < 0) {
			railBlend = 0;
		}

		body.tileOffsetX = 0;
		body.tileOffsetZ = 0;

		if (body.cx > 2048) {
			body.actTileX++;
			body.tileOffsetX = -4096;
		}
		if (body.cx < -2048) {
			body.actTileX--;
			body.tileOffsetX = 4096;
		}
		if (body.cz > 2048) {
			body.actTileZ++;
			body.tileOffsetZ = -4096;
		}
		if (body.cz < -2048) {
			body.actTileZ--;
			body.tileOffsetZ = 4096;
		}

		body.prevX = body.cx + body.tileOffsetX;
		body.prevY = body.cy;
		body.prevZ = body.cz + body.tileOffsetZ;

		// Example: segmentLength 400 and segmentPos 100 give d = 0.25 and d2 = 0.75, so the target
		// is a quarter of the way from point 1 to point 2.
		double d = (double) segmentPos / segmentLength;
		double d2 = (double) (segmentLength - segmentPos) / segmentLength;

		short x1 = (short) (mesh.points[(segmentIndex * 3) + 0] - (body.actTileX * 4096) - 2048);
		int y1 = mesh.points[(segmentIndex * 3) + 1];
		short z1 = (short) (mesh.points[(segmentIndex * 3) + 2] - (body.actTileZ * 4096) - 2048);

		short x2 = (short) (mesh.points[(segmentIndex * 3) + 3] - (body.actTileX * 4096) - 2048);
		int y2 = mesh.points[(segmentIndex * 3) + 4];
		short z2 = (short) (mesh.points[(segmentIndex * 3) + 5] - (body.actTileZ * 4096) - 2048);

		Vector3D vec1 = Game.scratchA;
		vec1.x = x2 - x1;
		vec1.y = 0;
		vec1.z = z2 - z1;

		Vector3D vec2 = Game.scratchB;
		vec2.x = 0;
		vec2.y = 0;
		vec2.z = 4096;

		// The sign is read before normalizing, because the dot with +z gives only the size of the
		// angle, not its side.
		boolean flag = vec1.x < 0;
		vec1.normalize();

		int angle = MathUtil.angleOf(vec1.dot(vec2));
		if (flag) {
			angle = -angle;
		}

		// Blend from the take-off position onto the segment as railBlend decays.
		body.cx = ((int) ((x2 * d) + (x1 * d2)) * (4096 - railBlend) + ((baseX + body.tileOffsetX) * railBlend)) >> 12;
		// Height is interpolated in integers without the blend, so it follows the rail at once.
		body.cy = ((y2 * segmentPos) + (y1 * (segmentLength - segmentPos))) / segmentLength;
		body.cz = ((int) ((z2 * d) + (z1 * d2)) * (4096 - railBlend) + ((baseZ + body.tileOffsetZ) * railBlend)) >> 12;

		// Moves baseAngle a full 4096 turn when it trails the segment heading by more than half a
		// turn, so the blend below covers the short way round.
		if (baseAngle + 2048 < angle) {
			baseAngle += 4096;
		}

		body.angle = ((angle * (4096 - railBlend)) + (baseAngle * railBlend)) >> 12;

		int step = grindSpeed;

		if (step < 15) {
			step = 15;
		}

		segmentPos += step;

		if (accelCountdown <= 0) {
			accelCountdown = 20;
			grindSpeed += (strength >> 2);
		}

		if (grindSpeed > 130) {
			this.grindSpeed = 130;
		}

		accelCountdown--;
		body.hitPartA = 0;
		body.hitPartB = 0;

		// Each anchor's transform puts the previous and current positions into that actor's frame;
		// the first segment that hits records the event pair for checkEvents.
		MapLevel.Tile tile = world.tileAt(body.actTileX, body.actTileZ);

		int j = 0;
		while (j < tile.anchorCount) {
			Game.scratchA.x = body.cx;
			Game.scratchA.y = body.cy;
			Game.scratchA.z = body.cz;
			
			Game.scratchB.x = body.prevX;
			Game.scratchB.y = body.prevY;
			Game.scratchB.z = body.prevZ;
			
			MovingObject.applyTo(Game.scratchA, tile.anchors[j].transform);
			MovingObject.applyTo(Game.scratchB, tile.anchors[j].transform);
			
			Actor bnds = world.actors[tile.anchors[j].id];
			
			if (Collider.raycast(
					Game.scratchB.x,
					Game.scratchB.y,
					Game.scratchB.z,
					Game.scratchA.x,
					Game.scratchA.y,
					Game.scratchA.z,
					bnds)) {
				body.hitPartA = tile.anchors[j].indexA;
				body.hitPartB = tile.anchors[j].indexB;
				break;
			}
			
			j++;
		}

		checkEvents();

		// A step longer than the rest of the segment carries over into the next one; progress
		// takes the current heading on each change.
		while (segmentPos >= segmentLength) {
			segmentPos -= segmentLength;
			segmentIndex++;

			// After the last segment: recoverTimer 20 leaves the rail with a small climb, and the
			// balance check is skipped.
			if (segmentIndex >= mesh.pointCount - 1) {
				recoverTimer = 20;
				finished = true;

				enterPhase(false);

				return;
			}

			int dx = mesh.points[(segmentIndex * 3) + 0] - mesh.points[(segmentIndex * 3) + 3];
			int dy = mesh.points[(segmentIndex * 3) + 1] - mesh.points[(segmentIndex * 3) + 4];
			int dz = mesh.points[(segmentIndex * 3) + 2] - mesh.points[(segmentIndex * 3) + 5];

			segmentLength = (int) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
			progress = angle & 0xFFF;
		}

		if (param == 1) {
			this.balance -= steerStep(this.reach);
		} else if (param == 2) {
			this.balance += steerStep(this.reach);
		} else if (!this.remote) {
			if (progress < (angle & 0xFFF))
				this.balance += (100 - this.reach);
			else {
				this.balance -= (100 - this.reach);
			}
		}

		if (this.balance < -4096 || this.balance > 4096) {
			this.phase = 3;
			this.animId = 841;
			this.model.setFrameRange(841, 885);
			this.model.setLoopMode((byte)1);
			if (!this.remote) {
				Game.sound.playClip(1);
			}
			enterPhase(true);
		} else if (param == 5) {
			recoverTimer = 40;
			enterPhase(false);
		}
	}

	// Squared distance from point (px, py, pz) to the segment; also sets segmentLength and segmentPos.
	private int distanceToSegmentSquared(int x1, int y1, int z1, int x2, int y2, int z2, int px, int py, int pz) {
		int lenSq = 0;
		segmentPos = 0;
		int segX = x2 - x1;
		int segY = y2 - y1;
		int segZ = z2 - z1;

		int relX = px - x1;
		int relY = py - y1;
		int relZ = pz - z1;

		int endX = px - x2;
		int endY = py - y2;
		int endZ = pz - z2;

		int dot = (segX * relX) + (segY * relY) + (segZ * relZ);

		lenSq = (segX * segX) + (segY * segY) + (segZ * segZ);
		
		// A zero-length segment uses 1, so the division and segmentLength stay defined.
		if (lenSq == 0) {
			lenSq = 1;
		}
		
		segmentLength = (int) Math.sqrt(lenSq);

		int perpSq = (relX * relX) + (relY * relY) + (relZ * relZ);
		int endSq = (endX * endX) + (endY * endY) + (endZ * endZ);
		
		int projSq = (int) ((((long) dot >> 6) * ((long) dot >> 6) << 12) / (long) lenSq);
		perpSq -= projSq;
		
		segmentPos = (int) Math.sqrt(Math.abs(
				(relX * relX) + (relY * relY) + (relZ * relZ) -
				(perpSq)));
		
		if (dot <= 0) {
			return (relX * relX) + (relY * relY) + (relZ * relZ);
		}
		
		if (dot >= lenSq) {
			return endSq;
		}
		
		return perpSq;
	}

	/**
	 * Scans the rails of the rider's tile and takes the first segment within 450 units (450^2 =
	 * 202500). Segments with both ends past the same tile edge are skipped. On a match,
	 * segmentLength and segmentPos are left as set by distanceToSegmentSquared for that segment.
	 */
	private boolean findHit() {
		trackIndex = -1;
		segmentIndex = -1;
		segmentPos = 0;

		MapLevel.Tile triggerMesh;
		MapLevel.Marker shadow;
		triggerMesh = world.tileAt(body.actTileX, body.actTileZ);

		if (triggerMesh != null && triggerMesh.sectorCount > 0) {
			for (int idx = 0; idx < triggerMesh.sectorCount; idx++) {
				shadow = world.markers[triggerMesh.sectorIds[idx]];

				int len = shadow.pointCount;
				len--;

				for (int s = 0; s < len; s++) {
					int x1 = shadow.points[(s * 3) + 0] - (body.actTileX * 4096) - 2048;
					int y1 = shadow.points[(s * 3) + 1];
					int z1 = shadow.points[(s * 3) + 2] - (body.actTileZ * 4096) - 2048;

					int x2 = shadow.points[((s + 1) * 3) + 0] - (body.actTileX * 4096) - 2048;
					int y2 = shadow.points[((s + 1) * 3) + 1];
					int z2 = shadow.points[((s + 1) * 3) + 2] - (body.actTileZ * 4096) - 2048;

					if (((Math.abs(x1) > 2048) && (Math.abs(x2) > 2049))
							|| ((Math.abs(z1) > 2048) && (Math.abs(z2) > 2049))) {
						continue;
					}

					int len2 = distanceToSegmentSquared(x1, y1, z1, x2, y2, z2, body.cx, body.cy, body.cz);

					if (len2 < 202500) {
						trackIndex = triggerMesh.sectorIds[idx];
						segmentIndex = s;
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Called each update while a rail-ready clip plays. When findHit succeeds it scores the grind
	 * and starts phase 2. For 621/631 the damage is 3 minus half the repeat count, e.g. 3 on the
	 * first grind and 1 after four in a row. For 671/681 it is 5 minus the count. Each grind
	 * lowers the two related counters, so varied grinds score higher.
	 */
	private void applyHit() {
		if (!findHit())
			return;

		switch (this.animId) {
		case 581:
			this.damage = 1;
			break;
		case 621:
		case 631:
			repeatsFourFour = Math.min(4, repeatsFourFour + 1);
			repeatsFiveFive = Math.max(0, repeatsFiveFive - 1);
			repeatsThreeThree = Math.max(0, repeatsThreeThree - 1);
			this.damage = Math.max(0, 3 - (repeatsFourFour >> 1));
			break;
		case 671:
		case 681:
			repeatsFourFive = Math.min(4, repeatsFourFive + 1);
			repeatsThreeFive = Math.max(0, repeatsThreeFive - 1);
			repeatsFiveFour = Math.max(0, repeatsFiveFour - 1);
			this.damage = Math.max(0, 5 - repeatsFourFive);
			break;
		}

		if (!this.remote) {
			Game.sound.playClip(15);
		}

		// Entry speed is the last step's displacement; stepFollow raises it to at least 15.
		this.grindSpeed = currentSpeed();
		this.balance = 0;
		railBlend = 4096;
		baseX = body.cx;
		baseZ = body.cz;
		baseAngle = body.angle & 0xFFF;

		// Maps the heading from 0..4095 to -2047..2048 so the blend starts from a signed angle.
		if (Math.abs(baseAngle) > 2048) {
			baseAngle -= 4096;
		}

		progress = baseAngle;
		phase = 2;
	}

	/**
	 * Phase 1 step. Start and exit clips take a fresh first trick once the window is closed. In
	 * all other cases a nonzero input while the window is open combines with state. Each combo
	 * changes its own repeat counter, capped at 4, and lowers two others, e.g. three 5-then-4
	 * tricks in a row score 5-3 = 2. Afterwards clips move on, rails are searched and landing is
	 * checked.
	 */
	private void update(int input) {
		if ((animId == 151) && !this.model.isPlaying()) {
			this.animId = 166;
			this.model.setFrameRange(166, 195);
			this.model.setLoopMode((byte)1);
		}

		switch (this.animId) {
		case 151:
		case 166:
		case 611:
		case 661:
		case 711:
			// With the window still open there is no break, so control falls into the combo branch
			// below.
			if (moveDelay <= 0) {
				setState(input);
				break;
			}
		default:
			if (moveDelay > 0 && input != 0) {
				int previousAnim = this.animId;
				this.input = input;
				moveDelay = 0;

				switch (this.state) {
				case 1:
					switch (this.input) {
					case 5:
						if (Game.isHudFlag(true)) {
							this.animId = 421;
							this.model.setFrameRange(421, 480);
							this.damage = 5;
							performingTrick = true;
							// Combos 1-5 and 2-5 need the same HUD flag that kept setState's
							// window open; otherwise they restart the chain.
							if (!this.remote && !this.remote) {
								Game.sound.playClip(12);
							}
							break;
						}
					default:
						setState(input);
						break;
					}
					break;
				case 2:
					switch (this.input) {
					case 5:
						if (Game.isHudFlag(false)) {
							this.animId = 481;
							this.model.setFrameRange(481, 570);
							this.damage = 6;
							performingTrick = true;
							if (!this.remote && !this.remote) {
								Game.sound.playClip(11);
							}
							break;
						}
					default:
						setState(input);
						break;
					}
					break;

				case 3:
					switch (this.input) {
					case 5:
						this.animId = 271;
						this.model.setFrameRange(271, 330);
						repeatsThreeFive = Math.min(4, repeatsThreeFive + 1);
						repeatsFiveFour = Math.max(0, repeatsFiveFour - 1);
						repeatsFourFive = Math.max(0, repeatsFourFive - 1);
						this.damage = Math.max(0, 5 - repeatsThreeFive);
						break;
					case 3:
						this.animId = 226;
						this.model.setFrameRange(226, 270);
						repeatsThreeThree = Math.min(4, repeatsThreeThree + 1);
						repeatsFiveFive = Math.max(0, repeatsFiveFive - 1);
						repeatsFourFour = Math.max(0, repeatsFourFour - 1);
						this.damage = Math.max(0, 3 - (repeatsThreeThree >> 1));
						break;
					}
					break;

				case 4:
					switch (this.input) {
					case 5:
						this.animId = 671;
						this.model.setFrameRange(671, 680);
						this.damage = 0;
						break;
					case 4:
						this.animId = 621;
						this.model.setFrameRange(621, 630);
						this.damage = 0;
						break;
					}
					break;
				case 5:
					switch (this.input) {
					case 4:
						this.animId = 391;
						this.model.setFrameRange(391, 420);
						repeatsFiveFour = Math.min(4, repeatsFiveFour + 1);
						repeatsThreeFive = Math.max(0, repeatsThreeFive - 1);
						repeatsFourFive = Math.max(0, repeatsFourFive - 1);
						this.damage = Math.max(0, 5 - repeatsFiveFour);
						break;
					case 5:
						this.animId = 361;
						this.model.setFrameRange(361, 390);
						repeatsFiveFive = Math.min(4, repeatsFiveFive + 1);
						repeatsThreeThree = Math.max(0, repeatsThreeThree - 1);
						repeatsFourFour = Math.max(0, repeatsFourFour - 1);
						this.damage = Math.max(0, 3 - (repeatsFiveFive >> 1));
						break;
					}
					break;

				default:
					if (input != 0)
						performingTrick = false;
					break;
				}
				if (performingTrick && previousAnim != this.animId) {
					this.model.setLoopMode((byte)1);
				}
			}
			break;
		}

		// Runs on every call, whatever branch ran, so the window always closes after 25 calls.
		moveDelay -= 8;

		if (moveDelay < 0) {
			moveDelay = 0;
		}

		switch (this.animId) {
		case 581:
		case 631:
		case 681:
			// applyHit can set phase 2 here, and then the phase-1 movement below is skipped this
			// tick.
			applyHit();
			break;

		case 611:
		case 661:
		case 711:
			if (!this.model.isPlaying()) {
				this.animId = 166;
				this.model.setFrameRange(166, 195);
				this.model.setLoopMode((byte)2);
			}
			break;

		case 621:
			if (!this.model.isPlaying()) {
				this.animId = 631;
				this.model.setFrameRange(631, 660);
				this.model.setLoopMode((byte)2);
			}
			applyHit();
			break;

		case 671:
			if (!this.model.isPlaying()) {
				this.animId = 681;
				this.model.setFrameRange(681, 710);
				this.model.setLoopMode((byte)2);
			}
			applyHit();
			break;

		case 571:
			if (!this.model.isPlaying()) {
				this.animId = 581;
				this.model.setFrameRange(581, 610);
				this.model.setLoopMode((byte)1);
			}
			break;
		default:

			// A finished trick clip is worth 10 points, on top of the per-tick damage.
			if (!this.model.isPlaying() && performingTrick) {
				trickPoints += 10;
				this.animId = 166;
				this.model.setFrameRange(166, 195);
				this.model.setLoopMode((byte)2);
			}
			break;
		}

		if (phase == 1) {
			checkEvents();

			decayTimer();
			body.move(world);

			if (maxHeight < body.stepLimit) {
				maxHeight = body.stepLimit;
			}

			// Landing: after a trick, or a drop of more than 400 from maxHeight in the neutral
			// clip 166, the 751 clip plays, else 721. Example: maxHeight 900 and stepLimit 60 give
			// a drop of 840, so 751.
			if (body.stepLimit <= 64) {
				switch (this.animId) {
				case 166:
					if (maxHeight - body.stepLimit > 400) {
						this.animId = 751;
						this.model.setFrameRange(751, 780);
					} else {
						this.animId = 721;
						this.model.setFrameRange(721, 750);
					}
					break;
				default:
					if (performingTrick) {
						this.animId = 751;
						this.model.setFrameRange(751, 780);
					} else {
						this.animId = 721;
						this.model.setFrameRange(721, 750);
					}

					break;
				}
				this.model.setLoopMode((byte)1);
				this.damage = 0;
				recoverTimer = 0;
				this.phase = 0;
				playToggleSound();
				performingTrick = false;
				moveDelay = 0;
			}
		}
	}

	/**
	 * Phase 3 step. The phase returns to 0 once the current clip ends. Stumble 781 keeps moving
	 * and is slowed by offset -5 while faster than 5. Bail 841 keeps moving, without climb, until
	 * the body collides. Otherwise the rider stays in place.
	 */
	private void updateIdle() {
		performingTrick = false;
		if (!this.model.isPlaying()) {
			this.phase = 0;
		}

		switch (this.animId) {
		case 781:
			if (currentSpeed() > 5) {
				this.body.offset = -5;
			}
			checkEvents();
			decayTimer();
			this.body.move(world);
			return;
		case 841:
			if (!this.body.collided) {
				checkEvents();
				this.body.move(world);
				return;
			}
			break;
		default:
			break;
		}

		body.tileOffsetZ = 0;
		body.tileOffsetX = 0;
	}

	public final void notify(Character first, HandlerTable table, Character second, WeightedTable weights) {
		sequence.setup(first, table, second, weights);
	}

	/**
	 * Length of the last step, from the previous to the current position; used as speed
	 * throughout.
	 */
	public final int currentSpeed() {
		int dx = body.cx - body.prevX;
		int dy = body.cy - body.prevY;
		int dz = body.cz - body.prevZ;
		return (int) Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
	}

	/**
	 * Maps height into 0..4096 between the overlay's limits: minY gives 4096 and maxY gives 0.
	 * Example: limits 0 and 8192 and cy 2048 give 4096 - 0.5*2048 = 3072.
	 */
	public final int progressFraction() {
		int minY = world.overlay.getMinValue();
		int maxY = world.overlay.getMaxValue();
		int leftY = body.cy - minY;
		int bounds = maxY - minY;

		double d = leftY;
		double d2 = -4096.0 / bounds;
		double d3 = 4096.0;

		int i1 = (int) (d3 + (d2 * d));

		if (i1 > 4096) {
			i1 = 4096;
		} else if (i1 < 0) {
			i1 = 0;
		}

		return i1;
	}

	/**
	 * 1 plus the number of other riders whose cy - stepLimit is lower than this rider's; slots are
	 * matched by playerIndex.
	 */
	public final short rank() {
		short idx = 1;
		int i;
		for (i = 0; i < 5; i++) {
			if (world.skaters[i] == null || world.skaters[i].playerIndex == playerIndex) {
				continue;
			}

			if (world.skaters[i].body.cy - world.skaters[i].body.stepLimit < body.cy - body.stepLimit) {
				idx++;
			}
		}

		return idx;
	}

	/**
	 * Picks the first slot, in index order, whose rider canSee accepts on the asked side and who
	 * is not in the bail clip. The && order matters: canSee updates rivalSide before it is
	 * compared.
	 */
	private boolean findRival(boolean side) {
		rivalIndex = -1;

		for (int idx = 0; idx < 5; idx++) {
			if (idx == playerIndex) {
				continue;
			}
			if (world.skaters[idx] == null) {
				continue;
			}
			if (canSee(world.skaters[idx]) && (rivalSide == side)
					&& world.skaters[idx].animId != 841) {
				rivalIndex = (byte) idx;
				return true;
			}
		}

		return false;
	}

	/**
	 * Ignored while boosting, during the respawn cooldown or while already bailed. Hits add up in
	 * hitCharge; above the tolerance (the speed stat) the rider bails and the charge restarts,
	 * below it a stumble clip plays. Example: speed 15 and range-1 hits need 16 hits.
	 */
	private void takeHit(int amount) {
		if (isBoosting()) {
			return;
		}

		boostTimer = 0;

		if (cooldown > 0) {
			return;
		}

		if (phase == 3 && this.animId == 841) {
			return;
		}

		hitCharge += (byte) amount;
		if (hitCharge > hitTolerance(speed)) {
			hitCharge = 0;
			phase = 3;
			this.animId = 841;
			this.model.setFrameRange(841, 885);
			this.model.setLoopMode((byte)1);

			if (!this.remote) {
				Game.sound.playClip(1);
			}
		} else {
			this.animId = 781;
			this.model.setFrameRange(781, 800);
			this.model.setLoopMode((byte)1);
		}
	}

	// True when the other rider is close and ahead; records on which side it is.
	private boolean canSee(Character other) {
		Vector3D toOther = Game.scratchA;
		Vector3D facing = Game.scratchB;
		this.model.mapPoint(facing);
		// Subtraction binds tighter than <<, so this is the tile difference times 4096, moving the
		// other position into this tile's frame.
		int tileDx = other.body.actTileX - body.actTileX << 12;
		int tileDz = other.body.actTileZ - body.actTileZ << 12;
		toOther.x = other.body.cx + tileDx - body.cx;
		toOther.y = other.body.cy - body.cy;
		toOther.z = other.body.cz + tileDz - body.cz;
		if (Math.abs(toOther.x) <= 1024 && Math.abs(toOther.y) <= 1024 && Math.abs(toOther.z) <= 1024) {
			int distSq = toOther.x * toOther.x + toOther.y * toOther.y + toOther.z * toOther.z;
			toOther.normalize();
			facing.normalize();
			int dot = toOther.dot(facing);
			int threshold = 2896;
			if (remote) {
				threshold = 1400;
			}
			if (dot > threshold && distSq < 40000) {
				int crossX = (facing.y * toOther.z >> 12) - (facing.z * toOther.y >> 12);
				int crossY = Math.abs((facing.z * toOther.x >> 12) - (facing.x * toOther.z >> 12));
				int crossZ = (facing.x * toOther.y >> 12) - (facing.y * toOther.x >> 12);
				int sideX = (facing.y * crossZ >> 12) - (facing.z * crossY >> 12);
				int sideY = (facing.z * crossX >> 12) - (facing.x * crossZ >> 12);
				int sideZ = (facing.x * crossY >> 12) - (facing.y * crossX >> 12);
				rivalSide = (toOther.x * sideX >> 12) + (toOther.y * sideY >> 12) + (toOther.z * sideZ >> 12) < 0;
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Shoves the first rival seen on the left side by range. It returns true even when no hit
	 * lands, which stops handleInput from also turning. While boosting the boost clip is kept.
	 * Clip 9 plays when the target's charge is 0 afterwards (knocked down, or hit ignored with no
	 * charge), clip 14 otherwise.
	 */
	private boolean tryLeftPunch() {
		if (remote && Game.difficulty <= 3)
			return false;

		switch (this.animId) {
		case 801:
		case 821:
			return false;
		default:
			if (findRival(true)) {
				if (!isBoosting()) {
					this.animId = 801;
					this.model.setFrameRange(801, 820);
					this.model.setLoopMode((byte)1);
				}

				if (rivalIndex >= 0 && rivalIndex < 5) {
					if (world.skaters[rivalIndex] != null) {
						Character c = world.skaters[rivalIndex];
						c.takeHit(range);
						if (c.hitCharge == 0) {
							if (remote)
								return true;
							Game.sound.playClip(9);
						} else {
							if (remote)
								return true;
							Game.sound.playClip(14);
						}
					}
				}
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Mirror of tryLeftPunch for the other side, with clip 821.
	 */
	private boolean tryRightPunch() {
		if (remote && Game.difficulty <= 3)
			return false;

		switch (this.animId) {
		case 801:
		case 821:
			return false;
		default:
			if (findRival(false)) {
				if (!isBoosting()) {
					this.animId = 821;
					this.model.setFrameRange(821, 840);
					this.model.setLoopMode((byte)1);
				}

				if (rivalIndex >= 0 && rivalIndex < 5) {
					if (world.skaters[rivalIndex] != null) {
						Character c = world.skaters[rivalIndex];
						c.takeHit(range);
						if (c.hitCharge == 0) {
							if (remote)
								return true;
							Game.sound.playClip(9);
						} else {
							if (remote)
								return true;
							Game.sound.playClip(14);
						}
					}
				}
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Hands the climb to the body before each move, then decays it by 6, e.g. a jump of 42 lasts 7
	 * moves.
	 */
	private void decayTimer() {
		body.climb = recoverTimer;
		recoverTimer -= 6;
		if (recoverTimer <= 0) {
			recoverTimer = 0;
		}
	}

	/**
	 * Phase 0 step. Boosting shoves both sides automatically each tick. Inputs 1 and 2 turn by
	 * weight+35 unless a shove landed, 5 jumps, and 3 spends 100 points on a 24-tick boost. The
	 * body then moves, and rising above 64 enters phase 1.
	 */
	private void handleInput(int input) {
		--this.boostTimer;
		if (this.boostTimer < 0) {
			this.boostTimer = 0;
		}

		if (this.boostTimer > 0) {
			tryLeftPunch();
			tryRightPunch();
		}

		if ((input == 1) && (!tryLeftPunch())) {
			body.angle += weight + 35;
		}

		if ((input == 2) && (!tryRightPunch())) {
			body.angle -= weight + 35;
		}

		if ((input == 5) && (body.stepLimit < 64)) {
			recoverTimer = launchBoost(power);
			this.animId = 151;
			this.model.setFrameRange(151, 165);
			this.model.setLoopMode((byte)1);
			playSound();
		} else if ((input == 3) && (body.stepLimit < 64) && stock > 0 && !isBoosting()) {
			trickPoints -= 100;
			boostTimer += 24;
			if (!this.remote) {
				Game.sound.playClip(0);
			}
			if (this.animId != 31) {
				this.animId = 31;
				this.model.setFrameRange(31, 60);
				this.model.setLoopMode((byte)1);
			}
		}
		if (body.stepLimit < 64) {
			int dist = currentSpeed();

			// Hysteresis: the push starts below agility speed and stops at strength speed, e.g. 70
			// and 100 for a non-remote slot 0 rider.
			if (nearTarget) {
				if (dist < strength) {
					body.offset = 5;
				} else {
					nearTarget = false;
				}
			} else if (dist < agility) {
				nearTarget = true;
			}

			if (boostTimer > 0) {
				body.offset += 40;
			}

			switch (this.animId) {
			case 31:
				if (!this.model.isPlaying()) {
					this.animId = 61;
					this.model.setFrameRange(61, 90);
					this.model.setLoopMode((byte)1);
				}
				break;
			case 61:
			case 721:
			case 751:
				if (!this.model.isPlaying()) {
					this.animId = 1;
					this.model.setFrameRange(1, 30);
					this.model.setLoopMode((byte)2);
				}
				break;
			case 801:
			case 821:
				break;
			case 151:
				if (this.model.isPlaying()) {
					break;
				}
			default:
				if (nearTarget) {
					if (this.animId != 91 && this.animId != 121) {
						this.animId = 91;
						this.model.setFrameRange(91, 120);
						this.model.setLoopMode((byte)2);
					}
				} else {
					if (this.animId == 91) {
						this.animId = 121;
						this.model.setFrameRange(121, 150);
						this.model.setLoopMode((byte)1);
					}

					if (!this.model.isPlaying()) {
						this.animId = 1;
						this.model.setFrameRange(1, 30);
						this.model.setLoopMode((byte)2);
					}
				}
				break;
			}
		}

		checkEvents();
		decayTimer();
		body.move(world);

		if (body.stepLimit > 64) {
			moveDelay = 0;
			this.phase = 1;
			maxHeight = body.stepLimit;
		}
	}

	/**
	 * Climb and offset are zeroed first because the phase handlers only add to them.
	 */
	public final void tick(int input) {
		body.climb = 0;
		body.offset = 0;

		switch (this.phase) {
		case 1:
			update(input);
			break;
		case 2:
			stepFollow(input);
			break;
		case 3:
			updateIdle();
			break;
		case 4:
			break;
		default:
			handleInput(input);
			break;
		}

		this.model.rotate(0, body.angle, 0);
		this.model.skew(body.cx, body.cy, body.cz);
		// Animation time advances 80 units per global tick count, whatever the phase.
		this.model.advance(80L * Game.tickCount);

		if (performingTrick) {
			trickPoints += this.damage;
			if (trickPoints >= 400) {
				trickPoints = 400;
			}
		}

		// Derived each tick, e.g. 250 points give 2 stock; handleInput only boosts with at least
		// 1.
		stock = trickPoints / 100;

		if (stock >= 4) {
			stock = 4;
		}

		this.body.smallRadius = (boostTimer <= 0);

		--cooldown;

		if (cooldown <= 0) {
			cooldown = 0;
		}
	}

	/**
	 * Acts on the body's last event pair. The same pair right after it is ignored up to 5 more
	 * times, then handled again. Codes: 1 reveal, 3 finish, 10 launch (non-remote only), 50 to 54
	 * scripted commands (remote only), 666 stumble, 11 save checkpoint, 13 respawn, 14 push, 4
	 * camera height.
	 */
	private void checkEvents() {
		if (phase == 4) {
			return;
		}

		if (hitCount > 0) {
			if (body.hitPartA == lastEvent && body.hitPartB == lastParam) {
				hitCount--;
				return;
			}
		}

		hitCount = 5;
		lastEvent = body.hitPartA;
		lastParam = body.hitPartB;

		if (body.hitPartA == 1) {
			world.markRevealed(body.hitPartB);
		}

		if (body.hitPartA == 3) {
			phase = 4;
			return;
		}

		if (body.hitPartA == 10) {
			if (!this.remote) {
				this.animId = 151;
				this.model.setFrameRange(151, 165);
				this.model.setLoopMode((byte)1);
				maxHeight = body.stepLimit;
				recoverTimer = 45;
			}
		}

		if (this.remote) {
			switch (body.hitPartA) {
			case 50:
				switch (body.hitPartB) {
				case 0:
					this.sequence.pendingCommand = 571;
					break;
				case 1:
					this.sequence.pendingCommand = 621;
					break;
				case 2:
					this.sequence.pendingCommand = 671;
					break;
				}
				break;
			case 51:
				switch (body.hitPartB) {
				case 0:
					this.sequence.pendingCommand = 196;
					break;
				case 1:
					this.sequence.pendingCommand = 226;
					break;
				case 2:
					this.sequence.pendingCommand = 271;
					break;
				}
				break;
			case 52:
				switch (body.hitPartB) {
				case 0:
					this.sequence.pendingCommand = 331;
					break;
				case 1:
					this.sequence.pendingCommand = 361;
					break;
				case 2:
					this.sequence.pendingCommand = 391;
					break;
				}
				break;
			case 53:
				this.sequence.firstFrame = true;
				break;
			case 54:
				body.angle = body.hitPartB;
				break;
			}
		}

		if (body.hitPartA == 666) {
			this.animId = 781;
			this.model.setFrameRange(781, 800);
			this.model.setLoopMode((byte)1);
			this.phase = 3;
		}

		if (body.hitPartA == 11)
		{
			this.savedX = body.hitTileX;
			this.savedY = body.hitY;
			this.savedZ = body.hitTileZ;
			this.savedAngle = body.hitPartB;
			this.savedTileX = body.actTileX;
			this.savedTileZ = body.actTileZ;
		}

		// Respawn is skipped on a rail; prev is set too, so currentSpeed reads 0 after the jump
		// back.
		if (body.hitPartA == 13 && this.phase != 2)
		{
			cooldown = 50;
			body.cx = body.prevX = this.savedX;
			body.cy = body.prevY = this.savedY;
			body.cz = body.prevZ = this.savedZ;
			body.angle = this.savedAngle;
			body.actTileX = this.savedTileX;
			body.actTileZ = this.savedTileZ;
			Game.cameraRig.reset();
			Game.cameraRig.update(0);
		}
		if (body.hitPartA == 14) {
			body.offset += 50;
		}
		if (body.hitPartA == 4) {
			Game.cameraRig.targetOffsetY = (short) body.hitPartB;
		}
	}

	/**
	 * Queues the model for drawing. During the cooldown it is hidden 4 of every 8 ticks, and
	 * finished remote riders are not drawn.
	 */
	public final void drawShadow() {
		if ((cooldown & 7) >= 4) {
			return;
		}

		if (phase == 4 && this.remote) {
			return;
		}

		Game.renderQueue.attach(this.model);
	}

	/**
	 * Alternates between clips 4 and 5 on each landing.
	 */
	private void playToggleSound() {
		if (this.remote) {
			return;
		}
		if (this.altSound) {
			Game.sound.playClip(4);
		} else {
			Game.sound.playClip(5);
		}
		this.altSound = !this.altSound;
	}

	/**
	 * Uses the same flag as playToggleSound without flipping it, so the jump clip follows the last
	 * landing clip.
	 */
	private void playSound() {
		if (this.remote) {
			return;
		}
		if (this.altSound) {
			Game.sound.playClip(2);
		} else {
			Game.sound.playClip(3);
		}
	}

}
