package app.packages;

/**
 * A package's signing details, as PackageComponents keeps them.
 */
public class ParceledSettings {
}
