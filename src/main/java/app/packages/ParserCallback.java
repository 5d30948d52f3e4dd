/*
 * A hook called with each ParsedPackage once its parse is complete.
 */
package app.packages;

import parser.ParsedPackage;

public interface ParserCallback {
    void onPackageParsed(ParsedPackage parsedPackage);
}
