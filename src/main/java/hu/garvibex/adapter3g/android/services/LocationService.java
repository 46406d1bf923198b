/*
 * Declares an empty class with no fields or methods.
 */
package hu.garvibex.adapter3g.android.services;

public class LocationService {
}
