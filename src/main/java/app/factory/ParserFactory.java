/*
 * Supplies the shared default FrameworkPackageUserState, from TIRAMISU on, to the parser's
 * generate methods.
 */
package app.factory;

import android.content.pm.pkg.FrameworkPackageUserState;

/**
 * From TIRAMISU, the per-user package state that the parser's generate methods take.
 */
public class ParserFactory {
    public static final ParserFactory instance = new ParserFactory();

    public Object create() {
        // Every call returns the same platform constant; no new state object is made.
        return FrameworkPackageUserState.DEFAULT;
    }
}
