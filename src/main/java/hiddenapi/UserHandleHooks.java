/*
 * Exposes the platform's hidden UserHandle.getCallingUserId through a reflected handle that the
 * static initializer binds when the class loads.
 */
package hiddenapi;

import app.reflect.ReflectStaticMethod;
import app.reflect.ReflectedClassSpec;
import util.InterfaceCollector;

public class UserHandleHooks {

    static {
        InterfaceCollector.bind(UserHandleHooks.class, "android.os.UserHandle");
    }

    /**
     * No parameter types, so the handle targets the overload without arguments; it stays null
     * where binding fails.
     */
    @ReflectedClassSpec(name = "getCallingUserId", value = {})
    public static ReflectStaticMethod<Integer> callingUserId;

    /**
     * The user of the calling process; 0 where the platform lacks the method.
     */
    public static int getCallingUserId() {
        Integer userId = callingUserId != null ? callingUserId.invokeStatic(null) : null;
        return userId != null ? userId : 0;
    }
}
