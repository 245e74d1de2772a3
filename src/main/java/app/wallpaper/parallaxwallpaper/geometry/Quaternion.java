/*
 * Quaternion stored in the inherited Vector4 array, with x, y and z in values 0 to 2 and w in
 * values 3. New instances start as the identity rotation (0, 0, 0, 1). multiply composes two
 * rotations into a result the caller supplies, and uses a private temp vector when the operand and
 * the result are the same object.
 */
package app.wallpaper.parallaxwallpaper.geometry;

public class Quaternion extends Vector4 {

    private boolean dirty = false;
    private Matrix4 matrix;
    private Vector4 temp;

    public Quaternion() {
        super();
        this.matrix = new Matrix4();
        this.temp = new Vector4();
        this.setIdentity();
    }

    public void setIdentity() {
        dirty = true;
        this.setX(0);
        this.setY(0);
        this.setZ(0);
        this.setW(1);
    }

    public void setFromQuaternion(Quaternion q) {
        dirty = true;
        this.set(q);
    }

    /**
     * Writes the Hamilton product this * q into result; for example, the identity times q gives q
     * component by component.
     */
    public void multiply(Quaternion q, Quaternion result) {
        if (q != result) {
            result.values[3] = this.values[3] * q.values[3] - this.values[0] * q.values[0] - this.values[1] * q.values[1] - this.values[2] * q.values[2];
            result.values[0] = this.values[3] * q.values[0] + this.values[0] * q.values[3] + this.values[1] * q.values[2] - this.values[2] * q.values[1];
            result.values[1] = this.values[3] * q.values[1] + this.values[1] * q.values[3] + this.values[2] * q.values[0] - this.values[0] * q.values[2];
            result.values[2] = this.values[3] * q.values[2] + this.values[2] * q.values[3] + this.values[0] * q.values[1] - this.values[1] * q.values[0];
        } else {
            // q is result, so its components are copied first; otherwise writing result.values[3]
            // would overwrite q's w before the x, y and z terms read it.
            temp.values[0] = q.values[0];
            temp.values[1] = q.values[1];
            temp.values[2] = q.values[2];
            temp.values[3] = q.values[3];

            result.values[3] = this.values[3] * temp.values[3] - this.values[0] * temp.values[0] - this.values[1] * temp.values[1] - this.values[2] * temp.values[2];
            result.values[0] = this.values[3] * temp.values[0] + this.values[0] * temp.values[3] + this.values[1] * temp.values[2] - this.values[2] * temp.values[1];
            result.values[1] = this.values[3] * temp.values[1] + this.values[1] * temp.values[3] + this.values[2] * temp.values[0] - this.values[0] * temp.values[2];
            result.values[2] = this.values[3] * temp.values[2] + this.values[2] * temp.values[3] + this.values[0] * temp.values[1] - this.values[1] * temp.values[0];
        }
    }

    @Override
    public String toString() {
        return "{X: " + this.getX() + ", Y:" + this.getY() + ", Z:" + this.getZ() + ", W:" + this.getW() + "}";
    }
}
