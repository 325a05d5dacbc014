/*
 * Exposes one static no-argument register method whose body does nothing.
 */
package callazo.util;

public class RegisterFonts {

 public static final void register(){

 }
}
