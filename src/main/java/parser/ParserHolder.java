/*
 * Holds the platform parser, its raw result, a parser compat object chosen by API level and the
 * calling user id, so that ParsedPackage can have platform ApplicationInfo objects built for that
 * user. ParsedPackage assigns parser and parsedPackage after construction, and
 * generateApplicationInfo needs parsedPackage to be set first.
 */
package parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.os.u39fperationCompat;

import hiddenapi.UserHandleHooks;

import app.compat.PackageParserHooks;
import app.compat.ParserCompatHooks;
import app.factory.ParserFactory;
import app.reflect.ReflectConstructor;

public class ParserHolder {
    public final Object parserCompat;
    public final int userId;
    public Context context;
    public Object parsedPackage;
    public Object parser;

    static {
        u39fperationCompat.init0(34);
    }

    public ParserHolder(Context context) {
        this.context = context;
        // From Tiramisu on, the compat object comes from the factory; before that, it comes from a
        // reflected constructor, and stays null when that hook is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.parserCompat = ParserFactory.instance.create();
        } else {
            ReflectConstructor<Object> constructor = ParserCompatHooks.constructor;
            this.parserCompat = constructor != null ? constructor.instantiate(null) : null;
        }
        // The user id is captured once, at construction, and used for every later ApplicationInfo
        // built by this holder.
        userId = UserHandleHooks.getCallingUserId();
    }

    /**
     * The parsed package's ApplicationInfo for the calling user.
     */
    public ApplicationInfo generateApplicationInfo(int flags) {
        // Passes the raw package, the flags, the compat object and the stored user id to the
        // static platform hook.
        return PackageParserHooks.generateApplicationInfo.invokeStatic(new Object[]{parsedPackage, flags, parserCompat, userId});
    }
}
