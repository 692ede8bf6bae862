/*
 * Collision helpers in 16.16 fixed point, where 65536 is 1.0. resolveMovement settles a point
 * against a ShadowMesh. It first looks for a triangle whose XZ footprint holds the point, and
 * either pushes the point out along the triangle's plane normal or records its height above that
 * plane. Only if no triangle holds the point does it fall back to the nearest mesh edge and lift
 * the point onto it. raycast tests a segment against an Actor's box with fitsBounds, then against
 * each MeshFace with fitsLocalBounds before a plane and barycentric test. resolveMovement writes
 * its results into the passed position and MovingObject, while raycast only reads.
 */
package unnamed;

public final class Collider {
    /**
     * Multiplies two 16.16 values: each input is shifted right by 2 before the 64-bit product, and
     * the product by 12, a net shift of 16 that drops the low two bits of each input. Example:
     * 65536 * 65536 gives (16384*16384)>>12 = 65536, so 1.0*1.0 stays 1.0.
     */
    private static int fixedMul(int a, int b) {
        return (int) (((long) a >> 2) * ((long) b >> 2) >> 12);
    }
    
    /**
     * Divides two 16.16 values as ((a<<12)/b)<<4, which approximates a*65536/b with the low four
     * bits zero. Example: fixedDiv(65536, 131072) = (268435456/131072)<<4 = 2048<<4 = 32768, i.e.
     * 0.5. a<<12 fits an int only while |a| is below 524288 (8.0).
     */
    private static int fixedDiv(int a, int b) {
        int result;
        // A zero divisor gives a doubled a instead of throwing.
        if (b == 0) {
            result = a << 1;
        } else {
            result = (a << 12) / b << 4;
        }
        return result;
    }
    
    /**
     * Returns 1 after a push-out from a triangle, or whenever the edge pass finds an edge with the
     * point on its non-positive side. Returns 0 when a triangle holds the point at or above its
     * plane, or when nothing is found. The first triangle that contains the point ends the search,
     * so overlapping triangles are resolved by array order.
     */
    public static byte resolveMovement(Vector3D position, MovingObject movingObj, ShadowMesh shadowMesh) {
        short triIdx = 0;
        
        // First pass: check triangle collisions
        while (triIdx < shadowMesh.triangleCount) {
            // Cheap strict box test on the triangle's XZ bounds; a point lying exactly on the box
            // edge is skipped.
            if (isInsideBox(position.x, position.z, 
                          shadowMesh.triangles[triIdx].maxX, shadowMesh.triangles[triIdx].minX, 
                          shadowMesh.triangles[triIdx].maxZ, shadowMesh.triangles[triIdx].minZ)) {
                
                // u coordinate: the point's distance along the triangle's U edge direction in the
                // XZ plane, which must lie within 0..edgeULength.
                int textureDist = fixedMul(position.x, shadowMesh.triangles[triIdx].edgeUX) + 
                                fixedMul(position.z, shadowMesh.triangles[triIdx].edgeUZ) - 
                                shadowMesh.triangles[triIdx].edgeUOffset;
                
                if (textureDist >= 0 && textureDist <= shadowMesh.triangles[triIdx].edgeULength) {
                    int edgeDist = fixedMul(position.x, shadowMesh.triangles[triIdx].edgeVX) + 
                                 fixedMul(position.z, shadowMesh.triangles[triIdx].edgeVZ) - 
                                 shadowMesh.triangles[triIdx].edgeVOffset;
                    
                    if (edgeDist >= 0) {
                        // t stays -1 for a triangle with a zero edge length, so such a triangle is
                        // skipped rather than measured through fixedDiv's zero-divisor fallback.
                        int t = -1;
                        if (shadowMesh.triangles[triIdx].edgeULength != 0 && 
                            shadowMesh.triangles[triIdx].edgeVLength != 0) {
                            
                            // t = 1.0 - u/uLen - v/vLen is the third barycentric weight; with all
                            // three non-negative the point is over the triangle. Example: u at a
                            // quarter and v at half their lengths give 65536-16384-32768 = 16384,
                            // so the point is inside.
                            t = 65536 - 
                               fixedDiv(textureDist, shadowMesh.triangles[triIdx].edgeULength) - 
                               fixedDiv(edgeDist, shadowMesh.triangles[triIdx].edgeVLength);
                        }
                        
                        if (t >= 0) {
                            // Signed distance of the full 3D point from the triangle plane; a
                            // negative value means the point is below it.
                            int planeDist = fixedMul(position.x, shadowMesh.triangles[triIdx].normalX) + 
                                          fixedMul(position.y, shadowMesh.triangles[triIdx].normalY) + 
                                          fixedMul(position.z, shadowMesh.triangles[triIdx].normalZ) - 
                                          shadowMesh.triangles[triIdx].planeOffset;
                            
                            if (planeDist < 0) {
                                // planeDist is negative, so subtracting planeDist times the normal
                                // moves the point along +normal onto the plane. Example with
                                // normal (0, 65536, 0) and planeDist -8192: offsetY is
                                // (-2048*16384)>>12 = -8192, so y rises by 8192.
                                int offsetX = fixedMul(planeDist, shadowMesh.triangles[triIdx].normalX);
                                int offsetY = fixedMul(planeDist, shadowMesh.triangles[triIdx].normalY);
                                int offsetZ = fixedMul(planeDist, shadowMesh.triangles[triIdx].normalZ);
                                
                                position.x -= offsetX;
                                position.y -= offsetY;
                                position.z -= offsetZ;
                                
                                movingObj.stepLimit = 0;
                                return 1;
                            }
                            
                            // The point is over this triangle but on or above its plane: report
                            // the gap and stop without moving it.
                            movingObj.stepLimit = planeDist;
                            return 0;
                        }
                    }
                }
            }
            triIdx++;
        }

        // Second pass: if no collisions found, check edge collisions
        if (shadowMesh.edges != null) {
            // Edge pass, reached only when no triangle covered the point. edges holds six shorts
            // per edge (start x,y,z then end x,y,z) and edgeNormals three per edge, so edgeIdx
            // steps by 6 and edgeIdx>>1 steps by 3. Points on the positive side of an edge feed
            // distToBelow; the rest feed distToAbove and remember that edge.
            int distToBelow = Integer.MAX_VALUE;
            int distToAbove = Integer.MAX_VALUE;
            short nearestEdge = 0;
            short edgeIdx = 0;
            boolean foundAbove = false;
            
            // Check all edges for horizontal collisions
            for (short i = 0; i < shadowMesh.edgeCount; i++) {
                // Squared XZ distance from the point to the edge, with the position truncated to
                // short.
                int edgeDist = distanceSquaredToSegment(
                    shadowMesh.edges[edgeIdx + 0],
                    shadowMesh.edges[edgeIdx + 2],
                    shadowMesh.edges[edgeIdx + 3],
                    shadowMesh.edges[edgeIdx + 5],
                    (short)position.x,
                    (short)position.z);
                
                // isAboveLine takes the two normal components first, then the offset, then the
                // point.
                if (isAboveLine(
                    shadowMesh.edgeNormals[(edgeIdx >> 1) + 0],
                    shadowMesh.edgeNormals[(edgeIdx >> 1) + 1],
                    shadowMesh.edgeNormals[(edgeIdx >> 1) + 2],
                    (short)position.x, 
                    (short)position.z)) {
                    if (distToBelow > edgeDist) distToBelow = edgeDist;
                } else {
                    if (distToAbove > edgeDist) {
                        distToAbove = edgeDist;
                        nearestEdge = edgeIdx;
                        foundAbove = true;
                    }
                }
                
                edgeIdx += 6;
            }
            
            // The point lay on the positive side of every edge, so there is nothing to snap to.
            if (!foundAbove) return 0;
            
            // Snaps only when the nearest non-positive-side edge is strictly closer than every
            // positive-side edge; otherwise the method still returns 1 without touching position
            // or stepLimit.
            if (distToAbove < distToBelow) {
                int currentY = position.y;
                // projectOntoSegment moves position.x and position.z onto the edge and returns the
                // edge height at that spot.
                int newY = projectOntoSegment(
                    shadowMesh.edges[nearestEdge + 0],
                    shadowMesh.edges[nearestEdge + 1],
                    shadowMesh.edges[nearestEdge + 2],
                    shadowMesh.edges[nearestEdge + 3],
                    shadowMesh.edges[nearestEdge + 4],
                    shadowMesh.edges[nearestEdge + 5],
                    position, 
                    currentY);
                
                // Lifts the point to the edge if it is below it; otherwise records the gap above.
                if (position.y < newY) {
                    position.y = newY;
                    movingObj.stepLimit = 0;
                } else {
                    movingObj.stepLimit = position.y - newY;
                }
            }
            return 1;
        }
        
        return 0;
    }

    /**
     * Strict inequalities, so a point exactly on a bound counts as outside; note that each max
     * argument comes before its min.
     */
    private static boolean isInsideBox(int x, int z, int maxX, int minX, int maxZ, int minZ) {
        return x > minX && x < maxX && z > minZ && z < maxZ;
    }

    /**
     * Early rejection of a ray against the Actor's axis-aligned box. On each axis, a direction
     * component below 200 in magnitude is treated as parallel, so the start must already lie
     * within that axis's range. Otherwise the nearer of the two slab distances raises t0, and the
     * ray is rejected once t0 passes maxDist; t1 stays maxDist. Example: start 0, dirX 65536 and
     * minX 131072 give dirRecip 65536 and distMin 131072, so a ray with maxDist under 131072
     * fails.
     */
    private static boolean fitsBounds(int startX, int startY, int startZ, 
                                    int dirX, int dirY, int dirZ, 
                                    int maxDist, Actor bounds) {
        int t0 = 0;
        int t1 = maxDist;
        
        // Check X axis
        if (dirX < 0 ? -dirX < 200 : dirX < 200) {
            if (startX < bounds.minX || startX > bounds.maxX) return false;
        } else {
            int dirRecip = fixedDiv(65536, dirX);
            int distMin = fixedMul(bounds.minX - startX, dirRecip);
            int distMax = fixedMul(bounds.maxX - startX, dirRecip);
            // Keeps whichever slab the ray reaches first, which for a negative direction is the
            // max side.
            if (distMin > distMax) {
                distMin = distMax;
            }
            if (distMin > t0) t0 = distMin;
            if (t0 > t1) return false;
        }
        
        // Check Y axis
        if (dirY < 0 ? -dirY < 200 : dirY < 200) {
            if (startY < bounds.minY || startY > bounds.maxY) return false;
        } else {
            int dirRecip = fixedDiv(65536, dirY);
            int distMin = fixedMul(bounds.minY - startY, dirRecip);
            int distMax = fixedMul(bounds.maxY - startY, dirRecip);
            if (distMin > distMax) {
                distMin = distMax;
            }
            if (distMin > t0) t0 = distMin;
            if (t0 > t1) return false;
        }
        
        // Check Z axis
        if (dirZ < 0 ? -dirZ < 200 : dirZ < 200) {
            if (startZ < bounds.minZ || startZ > bounds.maxZ) return false;
        } else {
            int dirRecip = fixedDiv(65536, dirZ);
            int distMin = fixedMul(bounds.minZ - startZ, dirRecip);
            int distMax = fixedMul(bounds.maxZ - startZ, dirRecip);
            if (distMin > distMax) {
                distMin = distMax;
            }
            if (distMin > t0) t0 = distMin;
            if (t0 > t1) return false;
        }
        
        return true;
    }
    
    /**
     * Same test as fitsBounds, run against the bounds stored on one MeshFace.
     */
    private static boolean fitsLocalBounds(int startX, int startY, int startZ,
                                         int dirX, int dirY, int dirZ,
                                         int maxDist, MeshFace bounds) {
        int t0 = 0;
        int t1 = maxDist;
        
        // Check X axis
        if (dirX < 0 ? -dirX < 200 : dirX < 200) {
            if (startX < bounds.minX || startX > bounds.maxX) return false;
        } else {
            int dirRecip = fixedDiv(65536, dirX);
            int distMin = fixedMul(bounds.minX - startX, dirRecip);
            int distMax = fixedMul(bounds.maxX - startX, dirRecip);
            if (distMin > distMax) {
                distMin = distMax;
            }
            if (distMin > t0) t0 = distMin;
            if (t0 > t1) return false;
        }
        
        // Check Y axis
        if (dirY < 0 ? -dirY < 200 : dirY < 200) {
            if (startY < bounds.minY || startY > bounds.maxY) return false;
        } else {
            int dirRecip = fixedDiv(65536, dirY);
            int distMin = fixedMul(bounds.minY - startY, dirRecip);
            int distMax = fixedMul(bounds.maxY - startY, dirRecip);
            if (distMin > distMax) {
                distMin = distMax;
            }
            if (distMin > t0) t0 = distMin;
            if (t0 > t1) return false;
        }
        
        // Check Z axis
        if (dirZ < 0 ? -dirZ < 200 : dirZ < 200) {
            if (startZ < bounds.minZ || startZ > bounds.maxZ) return false;
        } else {
            int dirRecip = fixedDiv(65536, dirZ);
            int distMin = fixedMul(bounds.minZ - startZ, dirRecip);
            int distMax = fixedMul(bounds.maxZ - startZ, dirRecip);
            if (distMin > distMax) {
                distMin = distMax;
            }
            if (distMin > t0) t0 = distMin;
            if (t0 > t1) return false;
        }
        
        return true;
    }

    /**
     * Returns true when the segment from start to end crosses some face of the Actor from its
     * front side, within 200 units of slack on the plane and barycentric tests, and stops at the
     * first such face.
     */
    public static boolean raycast(int startX, int startY, int startZ, 
                                int endX, int endY, int endZ, 
                                Actor bounds) {
        int dirX = endX - startX;
        int dirY = endY - startY;
        int dirZ = endZ - startZ;
        
        // Length of the direction; MathUtil.sqrt receives the sum of the 16.16 squares.
        int dirLength = MathUtil.sqrt(fixedMul(dirX, dirX) + 
                                    fixedMul(dirY, dirY) + 
                                    fixedMul(dirZ, dirZ));
        
        int normX, normY, normZ, maxDist;
        
        if (dirLength != 0) {
            // Builds the unit direction by multiplying each component by 1/length instead of
            // dividing each one.
            int dirRecip = fixedDiv(65536, dirLength);
            normX = fixedMul(dirX, dirRecip);
            normY = fixedMul(dirY, dirRecip);
            normZ = fixedMul(dirZ, dirRecip);
            maxDist = dirLength;
        } else {
            // A zero-length segment is probed straight down, (0, -65536, 0), over a distance of
            // 200.
            normX = 0;
            normY = -65536;
            normZ = 0;
            maxDist = 200;
        }
        
        // Global bounds check
        if (!fitsBounds(startX, startY, startZ, normX, normY, normZ, maxDist, bounds)) {
            return false;
        }
        
        // Check each face
        short faceIdx = 0;
        // Faces are tried in array order, and the first hit returns.
        while (faceIdx < bounds.faces.length) {
            if (fitsLocalBounds(startX, startY, startZ, normX, normY, normZ, maxDist, 
                              bounds.faces[faceIdx])) {
                
                int startDist = fixedMul(startX, bounds.faces[faceIdx].normalX) + 
                               fixedMul(startY, bounds.faces[faceIdx].normalY) + 
                               fixedMul(startZ, bounds.faces[faceIdx].normalZ) - 
                               bounds.faces[faceIdx].planeOffset;
                
                // The start may lie up to 200 behind the plane and still count as in front of it.
                if (startDist >= -200) {
                    int endDist = fixedMul(endX, bounds.faces[faceIdx].normalX) + 
                                fixedMul(endY, bounds.faces[faceIdx].normalY) + 
                                fixedMul(endZ, bounds.faces[faceIdx].normalZ) - 
                                bounds.faces[faceIdx].planeOffset;
                    
                    if (endDist < 0) {
                        // denom is 0 when both distances are equal negatives within the slack,
                        // e.g. -100 and -100, hence the substitute 1.
                        int denom = startDist - endDist;
                        if (denom == 0) denom = 1;
                        
                        // t = startDist/(startDist-endDist) is the fraction of the way to the
                        // crossing. Example: 65536 and -196608 give fixedDiv(65536, 262144) =
                        // 1024<<4 = 16384, a quarter of the way.
                        int t = fixedDiv(startDist, denom);
                        int hitX = startX + fixedMul(t, endX - startX);
                        int hitY = startY + fixedMul(t, endY - startY);
                        int hitZ = startZ + fixedMul(t, endZ - startZ);
                        
                        // Same u, v and barycentric containment as resolveMovement, but in 3D and
                        // with 200 of slack on each test.
                        int distFromEdge = fixedMul(hitX, bounds.faces[faceIdx].edgeUX) + 
                                         fixedMul(hitY, bounds.faces[faceIdx].edgeUY) + 
                                         fixedMul(hitZ, bounds.faces[faceIdx].edgeUZ) - 
                                         bounds.faces[faceIdx].edgeUOffset;
                        
                        if (distFromEdge >= -200 && 
                            distFromEdge <= bounds.faces[faceIdx].edgeULength + 200) {
                            
                            int distFromEdge2 = fixedMul(hitX, bounds.faces[faceIdx].edgeVX) + 
                                              fixedMul(hitY, bounds.faces[faceIdx].edgeVY) + 
                                              fixedMul(hitZ, bounds.faces[faceIdx].edgeVZ) - 
                                              bounds.faces[faceIdx].edgeVOffset;
                            
                            if (distFromEdge2 >= -200) {
                                int distFromEdge3 = 65536 - 
                                                  fixedDiv(distFromEdge, bounds.faces[faceIdx].edgeULength) - 
                                                  fixedDiv(distFromEdge2, bounds.faces[faceIdx].edgeVLength);
                                
                                if (distFromEdge3 >= -200) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            faceIdx++;
        }
        
        return false;
    }
    
    /**
     * Squared XZ distance from a point to a segment, in plain short units. Before the start (dot
     * <= 0) it is the distance to the start, and past the end (dot >= lenSq) the distance to the
     * end. Otherwise it is |b|^2 minus dot^2/lenSq, computed in 64 bits as ((dot>>6)^2<<12)/lenSq.
     * Example: segment (0,0)-(1000,0) with point (400,300) has dot 400000 and lenSq 1000000, and
     * (6250^2<<12)/1000000 = 160000, so 250000-160000 = 90000 = 300^2.
     */
    private static int distanceSquaredToSegment(short startX, short startZ, 
                                              short endX, short endZ, 
                                              short pointX, short pointZ) {
        short ax = (short)(endX - startX);
        short az = (short)(endZ - startZ);
        short bx = (short)(pointX - startX);
        short bz = (short)(pointZ - startZ);
        short cx = (short)(pointX - endX);
        short cz = (short)(pointZ - endZ);
        
        int dot = ax * bx + az * bz;
        if (dot <= 0) {
            return bx * bx + bz * bz;
        }
        
        int lenSq = ax * ax + az * az;
        if (dot >= lenSq) {
            return cx * cx + cz * cz;
        }
        
        return (bx * bx + bz * bz) - 
               (int) ((((long) dot >> 6) * ((long) dot >> 6) << 12) / lenSq);
    }
    
    /**
     * Tests whether the point (the last two arguments) lies on the positive side of a line given
     * by two normal components scaled so 4096 is 1.0 and an offset c. Each product is shifted
     * right by 12 before subtracting c.
     */
    private static boolean isAboveLine(short x, short z, 
                                     short c, short nx, short ny) {
        return ((x * nx) >> 12) + ((z * ny) >> 12) - c > 0;
    }
    
    /**
     * Projects the point onto the segment in XZ as a fraction where 4096 is 1.0, writes the
     * projected x and z back into point and returns the interpolated y. Example: start (0,0,0),
     * end (8192,2048,0) and point x 2048, z 500 give numerator 4096<<12 and denominator 16384, so
     * the fraction is 1024, x becomes 2048, z becomes 0 and 512 is returned. An edge with no XZ
     * extent makes the denominator 0, and the division throws ArithmeticException.
     */
    private static int projectOntoSegment(short startX, short startY, 
                                         short startZ, short endX, 
                                         short endY, short endZ, 
                                         Vector3D point, int t) {
        short dx = (short)(endX - startX);
        short dy = (short)(endY - startY);
        short dz = (short)(endZ - startZ);
        
        int projection = (((short)(point.x - startX) * dx >> 12) + 
                         ((short)(point.z - startZ) * dz >> 12) << 12) / 
                         ((dx * dx >> 12) + (dz * dz >> 12));
        
        // Clamps the fraction so the result stays on the segment rather than on its extension.
        if (projection < 0) projection = 0;
        if (projection > 4096) projection = 4096;
        
        point.x = startX + ((projection * dx) >> 12);
        int projectedY = startY + ((projection * dy) >> 12);
        point.z = startZ + ((projection * dz) >> 12);
        
        return projectedY;
    }
}
