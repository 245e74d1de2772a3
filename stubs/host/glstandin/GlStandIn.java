package glstandin;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's OpenGL ES 2.0, which nothing here runs (no GL under Robolectric, none
 * in libGDX's headless backend): it hands out handles, reports every shader compiled and every
 * program linked, answers 16 texture units and draws nothing, keeping what reaches it: the draw
 * calls, the shader sources, the sizes of the textures uploaded and the count of those deleted.
 */
public class GlStandIn implements InvocationHandler {

    public int draws;
    public int deletedTextures;
    public final List<String> shaderSources = new ArrayList<>();
    public final List<String> textureSizes = new ArrayList<>();
    private int handles;

    public static GL20 create(GlStandIn standIn) {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, standIn);
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.startsWith("glGen") && args != null && args.length == 2) {
            IntBuffer ids = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                ids.put(ids.position() + i, ++handles);
            }
        } else if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            return ++handles;
        } else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int status = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS ? 1 : 0);
        } else if (name.equals("glGetIntegerv")) {
            ((IntBuffer) args[1]).put(0, (Integer) args[0] == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0);
        } else if (name.equals("glShaderSource")) {
            shaderSources.add((String) args[1]);
        } else if (name.equals("glTexImage2D")) {
            textureSizes.add(args[3] + "x" + args[4]);
        } else if (name.equals("glDeleteTexture")) {
            deletedTextures++;
        } else if (name.startsWith("glDraw")) {
            draws++;
        }
        Class<?> type = method.getReturnType();
        if (type == String.class) {
            return "";
        } else if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        }
        // Any other call that returns a value gets 0, false, an empty string or null instead of a
        // driver's answer, so, unlike a device's GL, shader and program info logs come back empty.
        return type == float.class ? (Object) 0f : null;
    }
}
