/*
 * Declares an empty package-private class with no members.
 */
package nortania;

class UnusedHolder {

}
