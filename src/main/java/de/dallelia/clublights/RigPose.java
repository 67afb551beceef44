/*
 * Fits one rigid tilt to leaf support points and maps between rig-local and world space. solve
 * takes the centroid and mean drop, then fits drop as a plane over x and z by least squares. It
 * turns that plane's slope into a rotation about a horizontal axis and rejects tilts over the
 * limit and supports more than 0.08 off the fitted height. point rotates around the pivot and then
 * lowers by drop, and inverse undoes both. intersects and bounds build on point and direction for
 * collision tests and enclosing boxes.
 */
package de.dallelia.clublights;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One rigid pose fitted to the supported leaves. Leaves that deviate too far from the fitted plane
 * make the rig unmountable.
 */
public record RigPose(Vec3 pivot, double drop, Quaternionf rotation) {
  /** A leaf support point and the local geometry below it. */
  public record Support(Vec3 point, double drop) {}

  /**
   * Zero pivot, zero drop and no rotation, so point returns its input unchanged.
   */
  public static final RigPose IDENTITY = new RigPose(Vec3.ZERO, 0, new Quaternionf());

  /** Solves with a default tilt limit of 45 degrees. */
  public static RigPose solve(List<Support> points) {
    return solve(points, 45);
  }

  public static RigPose solve(List<Support> points, double maximumTiltDegrees) {
    // With no supports there is nothing to fit.
    if (points.isEmpty()) return IDENTITY;
    Vec3 c = Vec3.ZERO;
    double average = 0;
    for (var s : points) {
      c = c.add(s.point);
      average += s.drop;
    }
    // Example: supports at x = -1 and x = 1 with drops -0.5 and 0.5 give centroid x 0 and average
    // drop 0.
    c = c.scale(1.0 / points.size());
    average /= points.size();
    // These are centered sums for the normal equations of d = sx*x + sz*z.
    double xx = 0, zz = 0, xz = 0, xd = 0, zd = 0;
    for (var s : points) {
      double x = s.point.x - c.x, z = s.point.z - c.z, d = s.drop - average;
      xx += x * x;
      zz += z * z;
      xz += x * z;
      xd += x * d;
      zd += z * d;
    }
    double sx = 0, sz = 0, determinant = xx * zz - xz * xz;
    // Cramer's rule solves the 2x2 system when the supports span an area.
    if (determinant > 1e-8) {
      sx = (xd * zz - zd * xz) / determinant;
      sz = (zd * xx - xd * xz) / determinant;
    } else if (xx + zz > 1e-8) {
      sx = xd / (xx + zz);
      sz = zd / (xx + zz);
    }
    double slope = Math.hypot(sx, sz);
    // The slope stands for the sine of the tilt, so 45 degrees allows up to about 0.707. A slope
    // of 0.5 is a 30 degree tilt and passes.
    if (slope > Math.sin(Math.toRadians(maximumTiltDegrees)) + 1e-6)
      throw new IllegalArgumentException("rig.error.angle");
    // The axis (sz, 0, -sx) / slope is horizontal and perpendicular to the slope. For sx = 0.5 it
    // is (0, 0, -1) with an angle of asin 0.5, or 30 degrees.
    var q =
        slope < 1e-8
            ? new Quaternionf()
            : new Quaternionf()
                .rotationAxis((float) Math.asin(slope), (float) (sz / slope), 0f, (float) (-sx / slope));
    var pose = new RigPose(c, average, q);
    // Each support's mapped height must land within 0.08 of its point's y minus its own drop, or
    // the supports do not share one plane.
    for (var s : points)
      if (Math.abs(pose.point(s.point).y - (s.point.y - s.drop)) > 0.08)
        throw new IllegalArgumentException("rig.error.supports");
    return pose;
  }

  /** Rig-local direction to world direction. */
  public Vec3 direction(Vec3 v) {
    var n = rotation.transform(new Vector3f((float) v.x, (float) v.y, (float) v.z));
    return new Vec3(n.x, n.y, n.z);
  }

  /** Rig-local support point to world position. */
  public Vec3 point(Vec3 v) {
    // The offset from the pivot is rotated, added back, and then lowered by drop. The pivot itself
    // maps to pivot minus drop in y.
    return pivot.add(direction(v.subtract(pivot))).add(0, -drop, 0);
  }

  /** World position to rig-local support point; the inverse of {@link #point}. */
  public Vec3 inverse(Vec3 v) {
    // Drop is added back first, then the conjugate rotation undoes the unit quaternion.
    var n =
        new Quaternionf(rotation)
            .conjugate()
            .transform(
                new Vector3f(
                    (float) (v.x - pivot.x), (float) (v.y - pivot.y + drop), (float) (v.z - pivot.z)));
    return pivot.add(n.x, n.y, n.z);
  }

  /** Separating-axis test between a rotated rig box and an axis-aligned world box. */
  public boolean intersects(AABB local, AABB obstacle) {
    var rig = new Vec3[] {
        direction(new Vec3(1, 0, 0)), direction(new Vec3(0, 1, 0)), direction(new Vec3(0, 0, 1))
    };
    var world = new Vec3[] {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
    double[] localHalf = {
        (local.maxX - local.minX) / 2, (local.maxY - local.minY) / 2, (local.maxZ - local.minZ) / 2
    };
    double[] obstacleHalf = {
        (obstacle.maxX - obstacle.minX) / 2,
        (obstacle.maxY - obstacle.minY) / 2,
        (obstacle.maxZ - obstacle.minZ) / 2
    };
    // The rig box center is mapped into world space before the two centers are compared.
    var delta = obstacle.getCenter().subtract(point(local.getCenter()));
    // There are fifteen candidate axes: three rig axes, three world axes and their nine cross
    // products.
    var axes = new ArrayList<Vec3>();
    axes.addAll(List.of(rig));
    axes.addAll(List.of(world));
    for (var r : rig)
      for (var w : world) axes.add(r.cross(w));
    for (var axis : axes) {
      // Cross products of parallel axes are near zero and carry no direction, so they are skipped.
      if (axis.lengthSqr() < 1e-12) continue;
      double radius = 0;
      for (int i = 0; i < 3; i++)
        radius += localHalf[i] * Math.abs(rig[i].dot(axis))
            + obstacleHalf[i] * Math.abs(world[i].dot(axis));
      // The epsilon is scaled by axis length because cross products are not unit vectors. Boxes
      // that only touch count as separated.
      if (Math.abs(delta.dot(axis)) >= radius - 1e-6 * Math.sqrt(axis.lengthSqr()))
        return false;
    }
    return true;
  }

  /**
   * All eight corners are transformed and their minimum and maximum taken, so the result encloses
   * the rotated box, and it can be larger.
   */
  public AABB bounds(AABB box) {
    var min = new Vec3(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    var max = new Vec3(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
    for (double x : new double[] {box.minX, box.maxX})
      for (double y : new double[] {box.minY, box.maxY})
        for (double z : new double[] {box.minZ, box.maxZ}) {
          var p = point(new Vec3(x, y, z));
          min = new Vec3(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
          max = new Vec3(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
        }
    return new AABB(min, max);
  }
}
