/*
 * Holds compile-time constants: one boolean flag, one int version code and two long size values.
 */
package cc.dorleno.jsfb.obb;

public class ObbConstant {
    public final static boolean IS_OBB_PKG = true;
    public final static int OBB_VERSION_CODE = 10228;
    public final static long OBB_FILE_SIZE_MAIN = 1681658003;
    public final static long OBB_FILE_SIZE_PATCH = 904909742;
}
