/*
 * Builds collision and shadow geometry from an xyz vertex array and a triangle index array. Each
 * triangle gets an x/z bounding box padded by 64 and a unit face plane in 16.16 fixed point. It
 * also gets two x/z edge planes, each with the signed distance of the opposite vertex. The whole
 * mesh gets a padded x/z box. On request, it also collects the outline edges that no neighbouring
 * triangle shares, together with their 2D line normals. clear drops all arrays.
 */
package unnamed;

public final class ShadowMesh {
    public int minX;
    public int maxX;
    public int minZ;
    public int maxZ;
    public TriangleRecord[] triangles;
    public short triangleCount;
    public short[] edges;
    public short[] edgeNormals;
    public short edgeCount;

    public ShadowMesh(short[] vertices, short[] indices, boolean buildEdges) {
        // Indices come in threes, and any leftover index is ignored.
        this.triangleCount = (short) (indices.length / 3);
        this.triangles = new TriangleRecord[this.triangleCount];

        for (int i = 0; i < this.triangleCount; ++i) {
            // These defaults stay in place only where a setter leaves a field unset, such as the
            // edge lengths of a degenerate edge.
            this.triangles[i] = new TriangleRecord() {
                {
                    this.planeOffset = 0;
                    this.normalZ = 0;
                    this.normalX = 0;
                    this.normalY = 4096;
                    this.edgeUOffset = 0;
                    this.edgeUX = 0;
                    this.edgeUZ = 4096;
                    this.edgeVOffset = 0;
                    this.edgeVX = 0;
                    this.edgeVZ = 4096;
                    this.edgeVLength = 0;
                    this.edgeULength = 0;
                }
            };
        }

        int index;
        // This scratch array holds three xyz vertices for the face. The first six slots are reused
        // as x/z pairs for the edge planes.
        int[] verts = new int[9];

        for (index = 0; index < this.triangleCount; ++index) {
            verts[0] = vertices[3 * indices[3 * index + 0] + 0];
            verts[1] = vertices[3 * indices[3 * index + 0] + 1];
            verts[2] = vertices[3 * indices[3 * index + 0] + 2];
            verts[3] = vertices[3 * indices[3 * index + 1] + 0];
            verts[4] = vertices[3 * indices[3 * index + 1] + 1];
            verts[5] = vertices[3 * indices[3 * index + 1] + 2];
            verts[6] = vertices[3 * indices[3 * index + 2] + 0];
            verts[7] = vertices[3 * indices[3 * index + 2] + 1];
            verts[8] = vertices[3 * indices[3 * index + 2] + 2];
            setBounds(verts, this.triangles[index]);
            setFacePlane(verts, this.triangles[index]);
            // Edge 0 runs from vertex 1 to vertex 2 in x/z, with vertex 0 as the opposite point.
            verts[0] = vertices[3 * indices[3 * index + 1] + 0];
            verts[1] = vertices[3 * indices[3 * index + 1] + 2];
            verts[2] = vertices[3 * indices[3 * index + 2] + 0];
            verts[3] = vertices[3 * indices[3 * index + 2] + 2];
            verts[4] = vertices[3 * indices[3 * index + 0] + 0];
            verts[5] = vertices[3 * indices[3 * index + 0] + 2];
            setEdgePlane(verts, this.triangles[index], 0);
            // Edge 1 runs from vertex 2 to vertex 0, with vertex 1 as the opposite point.
            verts[0] = vertices[3 * indices[3 * index + 2] + 0];
            verts[1] = vertices[3 * indices[3 * index + 2] + 2];
            verts[2] = vertices[3 * indices[3 * index + 0] + 0];
            verts[3] = vertices[3 * indices[3 * index + 0] + 2];
            verts[4] = vertices[3 * indices[3 * index + 1] + 0];
            verts[5] = vertices[3 * indices[3 * index + 1] + 2];
            setEdgePlane(verts, this.triangles[index], 1);
        }

        // Starting at the extremes lets the first vertex set all four bounds. With no vertices,
        // the padded box ends up inverted (min greater than max).
        this.maxZ = this.maxX = Integer.MIN_VALUE;
        this.minX = this.minZ = Integer.MAX_VALUE;

        // Only x and z are scanned, and y plays no part in the mesh box.
        for (index = 0; index < vertices.length; index += 3) {
            if (this.maxX < vertices[index + 0]) {
                this.maxX = vertices[index + 0];
            }

            if (this.maxZ < vertices[index + 2]) {
                this.maxZ = vertices[index + 2];
            }

            if (this.minX > vertices[index + 0]) {
                this.minX = vertices[index + 0];
            }

            if (this.minZ > vertices[index + 2]) {
                this.minZ = vertices[index + 2];
            }
        }

        this.maxX += 64;
        this.minX -= 64;
        this.maxZ += 64;
        this.minZ -= 64;
        // The edge arrays start empty because addEdge appends to them.
        this.edges = null;
        this.edgeNormals = null;
        this.edgeCount = 0;
        if (buildEdges) {
            findSilhouetteEdges(vertices, indices);
        }
    }

    private static void setBounds(int[] v, TriangleRecord t) {
        // The nested ternary picks the slot of the smallest of the three x values. For x = 5, 2, 9
        // it selects slot 3, so minX becomes 2 before padding.
        t.minX = v[(v[0] < v[3] ? (v[0] < v[6] ? 0 : 6) : (v[3] < v[6] ? 3 : 6))];
        t.minZ = v[(v[2] < v[5] ? (v[2] < v[8] ? 2 : 8) : (v[5] < v[8] ? 5 : 8))];
        t.maxX = v[(v[0] > v[3] ? (v[0] > v[6] ? 0 : 6) : (v[3] > v[6] ? 3 : 6))];
        t.maxZ = v[(v[2] > v[5] ? (v[2] > v[8] ? 2 : 8) : (v[5] > v[8] ? 5 : 8))];
        t.minX -= 64;
        t.maxX += 64;
        t.minZ -= 64;
        t.maxZ += 64;
    }

    private static void setFacePlane(int[] v, TriangleRecord t) {
        // The normal is (p0 - p1) × (p1 - p2). For p0 = (0,0,0), p1 = (4,0,0) and p2 = (4,0,4) it
        // is (0,-16,0), which gives normalY = -65536, so winding sets the sign.
        double ux = (double) v[0] - (double) v[3];
        double uy = (double) v[1] - (double) v[4];
        double uz = (double) v[2] - (double) v[5];
        double vx = (double) v[3] - (double) v[6];
        double vy = (double) v[4] - (double) v[7];
        double vz = (double) v[5] - (double) v[8];
        double nx = uy * vz - uz * vy;
        double ny = uz * vx - ux * vz;
        double nz = ux * vy - uy * vx;
        double invLength = 1.0 / Math.sqrt(nx * nx + ny * ny + nz * nz);
        nx *= invLength;
        ny *= invLength;
        nz *= invLength;
        // A zero-area triangle makes the length 0 and invLength infinite. It falls back to a level
        // plane at p0's height.
        if (Double.isInfinite(invLength)) {
            t.normalX = 0;
            t.normalY = 65536;
            t.normalZ = 0;
            t.planeOffset = v[1];
        } else {
            t.normalX = (int) (65536.0 * nx);
            t.normalY = (int) (65536.0 * ny);
            t.normalZ = (int) (65536.0 * nz);
            // The offset is n·p0 in world units, not scaled by 65536.
            t.planeOffset = (int) (nx * (double) v[0] + ny * (double) v[1] + nz * (double) v[2]);
        }

    }

    private void addEdge(short x0, short y0, short z0, short x1, short y1, short z1) {
        // edges running along the far map border on one axis are skipped
        if ((x0 != x1 || x0 < 2048 && x0 > -2048) && (z0 != z1 || z0 < 2048 && z0 > -2048)) {
            // This point is reached unless the edge is axis-aligned (x0 == x1 or z0 == z1) at a
            // coordinate of magnitude 2048 or more.
            short dx = (short) (x1 - x0);
            short dz = (short) (z1 - z0);
            // This scales the direction to length 4096. For dx = 3 and dz = 4 the unit is (2457,
            // 3276). A zero-length edge yields NaN, which the casts turn into 0.
            double scale = 4096.0 / Math.sqrt((double) dx * (double) dx + (double) dz * (double) dz);
            short unitX = (short) ((double) dx * scale);
            short unitZ = (short) ((double) dz * scale);
            // With the normal (unitZ, -unitX), this equals normal·start / 4096, the line's offset
            // in world units.
            short offset = (short) ((double) x0 * (double) unitZ / 4096.0 - (double) z0 * (double) unitX / 4096.0);
            short[] newEdges;
            short[] newNormals;
            // Each call copies both arrays and appends one edge: six shorts of endpoints and three
            // shorts of normal x, normal z and offset.
            if (this.edges != null) {
                newEdges = new short[this.edges.length + 6];
                System.arraycopy(this.edges, 0, newEdges, 0, this.edges.length);
                newEdges[this.edges.length + 0] = x0;
                newEdges[this.edges.length + 1] = y0;
                newEdges[this.edges.length + 2] = z0;
                newEdges[this.edges.length + 3] = x1;
                newEdges[this.edges.length + 4] = y1;
                newEdges[this.edges.length + 5] = z1;
                this.edges = newEdges;
                newNormals = new short[this.edgeNormals.length + 3];
                System.arraycopy(this.edgeNormals, 0, newNormals, 0, this.edgeNormals.length);
                newNormals[this.edgeNormals.length + 0] = unitZ;
                newNormals[this.edgeNormals.length + 1] = (short) (-unitX);
                newNormals[this.edgeNormals.length + 2] = offset;
                this.edgeNormals = newNormals;
            } else {
                newEdges = new short[6];
                newEdges[0] = x0;
                newEdges[1] = y0;
                newEdges[2] = z0;
                newEdges[3] = x1;
                newEdges[4] = y1;
                newEdges[5] = z1;
                this.edges = newEdges;
                newNormals = new short[3];
                newNormals[0] = unitZ;
                newNormals[1] = (short) (-unitX);
                newNormals[2] = offset;
                this.edgeNormals = newNormals;
            }

            // edgeCount always equals edges.length / 6 and edgeNormals.length / 3.
            ++this.edgeCount;
        }
    }

    // Adds every triangle edge that no other triangle shares in reverse direction (x/z only).
    private void findSilhouetteEdges(short[] vertices, short[] indices) {
        // Every triangle is compared with every other, so the cost grows with the square of the
        // triangle count.
        for (short i = 0; i < indices.length / 3; ++i) {
            short ax = vertices[3 * indices[3 * i + 0] + 0];
            short ay = vertices[3 * indices[3 * i + 0] + 1];
            short az = vertices[3 * indices[3 * i + 0] + 2];
            short bx = vertices[3 * indices[3 * i + 1] + 0];
            short by = vertices[3 * indices[3 * i + 1] + 1];
            short bz = vertices[3 * indices[3 * i + 1] + 2];
            short cx = vertices[3 * indices[3 * i + 2] + 0];
            short cy = vertices[3 * indices[3 * i + 2] + 1];
            short cz = vertices[3 * indices[3 * i + 2] + 2];
            // Bit 1 marks a→b, bit 2 marks b→c and bit 4 marks c→a. A bit is set when another
            // triangle has the same x/z edge in the opposite direction.
            byte sharedEdges = 0;

            short ox0;
            short oz0;
            short ox1;
            short oz1;
            short ox2;
            short oz2;
            for (short other = 0; other < indices.length / 3; ++other) {
                if (other != i) {
                    ox0 = vertices[3 * indices[3 * other + 0] + 0];
                    oz0 = vertices[3 * indices[3 * other + 0] + 2];
                    ox1 = vertices[3 * indices[3 * other + 1] + 0];
                    oz1 = vertices[3 * indices[3 * other + 1] + 2];
                    ox2 = vertices[3 * indices[3 * other + 2] + 0];
                    oz2 = vertices[3 * indices[3 * other + 2] + 2];
                    // The other triangle's edges are tested reversed: o1→o0, o2→o1 and o0→o2.
                    if (az == oz1 && ax == ox1 && bz == oz0 && bx == ox0 || az == oz2 && ax == ox2 && bz == oz1 && bx == ox1 || az == oz0 && ax == ox0 && bz == oz2 && bx == ox2) {
                        sharedEdges = (byte) (sharedEdges | 1);
                    }

                    if (bz == oz1 && bx == ox1 && cx == ox0 && cz == oz0 || bz == oz2 && bx == ox2 && cx == ox1 && cz == oz1 || bz == oz0 && bx == ox0 && cx == ox2 && cz == oz2) {
                        sharedEdges = (byte) (sharedEdges | 2);
                    }

                    if (cx == ox1 && cz == oz1 && ax == ox0 && az == oz0 || cx == ox2 && cz == oz2 && ax == ox1 && az == oz1 || cx == ox0 && cz == oz0 && ax == ox2 && az == oz2) {
                        sharedEdges = (byte) (sharedEdges | 4);
                    }

                    // The scan stops once all three edges are known to be shared.
                    if (sharedEdges == 7) {
                        break;
                    }
                }
            }

            // Unshared edges are appended in this triangle's winding order.
            if ((sharedEdges & 1) == 0) {
                addEdge(ax, ay, az, bx, by, bz);
            }

            if ((sharedEdges & 2) == 0) {
                addEdge(bx, by, bz, cx, cy, cz);
            }

            if ((sharedEdges & 4) == 0) {
                addEdge(cx, cy, cz, ax, ay, az);
            }
        }

    }

    /**
     * v holds the start (x, z) in slots 0–1, the end in slots 2–3 and the opposite vertex in slots
     * 4–5. For start (0,0), end (10,0) and opposite (5,6), the normal is (0,-65536), the offset is
     * 0 and the length is -6. A zero-length edge keeps its default length and uses the start z as
     * the offset.
     */
    private static void setEdgePlane(int[] v, TriangleRecord t, int edge) {

        int dx = v[2] - v[0];
        int dz = v[3] - v[1];
        double nx = dz;
        double nz = -(double) dx;
        double invLength = 1.0 / Math.sqrt(nx * nx + nz * nz);
        nx *= invLength;
        nz *= invLength;
        if (edge == 0) {
            if (Double.isInfinite(invLength)) {
                t.edgeUX = 0;
                t.edgeUZ = 65536;
                t.edgeUOffset = v[1];
            } else {
                t.edgeUX = (int) (65536.0 * nx);
                t.edgeUZ = (int) (65536.0 * nz);
                t.edgeUOffset = (int) (nx * (double) v[0] + nz * (double) v[1]);
                t.edgeULength = (int) (nx * (double) v[4] + nz * (double) v[5] - (double) t.edgeUOffset);
            }
        } else if (Double.isInfinite(invLength)) {
            t.edgeVX = 0;
            t.edgeVZ = 65536;
            t.edgeVOffset = v[1];
        } else {
            t.edgeVX = (int) (65536.0 * nx);
            t.edgeVZ = (int) (65536.0 * nz);
            t.edgeVOffset = (int) (nx * (double) v[0] + nz * (double) v[1]);
            t.edgeVLength = (int) (nx * (double) v[4] + nz * (double) v[5] - (double) t.edgeVOffset);
        }

    }

    /**
     * Counts become -1 rather than 0, which sets a cleared mesh apart from one built with no
     * triangles or edges.
     */
    public final void clear() {
        this.triangles = null;
        this.triangleCount = -1;
        this.edges = null;
        this.edgeNormals = null;
        this.edgeCount = -1;
    }
}
