/*
 * InputMethodStub subclass that adds only a constructor taking an int and inherits all handling
 * unchanged.
 */
package app.inputmethod;

public class InputMethodStubProxy extends InputMethodStub {

    public InputMethodStubProxy(int i) {
    }
}
