package services;

/**
 * One argument of a binder call, as a handler reads or rewrites it.
 */
public class ArgumentSpec {
}
