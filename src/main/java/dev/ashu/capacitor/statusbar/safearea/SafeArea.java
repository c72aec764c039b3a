/*
 * Empty class with no fields or methods, so it adds no behaviour.
 */
package dev.ashu.capacitor.statusbar.safearea;

public class SafeArea {

}
