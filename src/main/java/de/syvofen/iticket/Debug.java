/*
 * Gives implementing classes a constant debug flag, fixed at false.
 */
package de.syvofen.iticket;

public interface Debug {

    boolean debug = false;
}
